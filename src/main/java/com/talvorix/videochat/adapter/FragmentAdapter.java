/*
 * Gives a ViewPager the given fragments by position and names each page from a fixed array of
 * three titles.
 */
package com.talvorix.videochat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's pages: recent calls, contacts and settings, with their tab titles.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Titles are matched by index, so the fragment list must follow this order. A fourth fragment
     * would make getPageTitle throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {"最近通话", "联系人", "设置"};

    private final List<Fragment> mFragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
