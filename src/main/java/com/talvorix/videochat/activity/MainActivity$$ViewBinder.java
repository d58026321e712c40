/*
 * Binds MainActivity's four layout fields to the views with ids main_content, toolbar, tab and
 * viewpager, and releases them again. bind looks up each id in source with findRequiredView, which
 * needs the view to exist and carries the field name for its error text. It then casts the view to
 * the field's declared type. unbind nulls all four fields so the activity stops holding its views.
 */
package com.talvorix.videochat.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.talvorix.videochat.R;

public class MainActivity$$ViewBinder<T extends com.talvorix.videochat.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.mainContent = finder.castView(view, R.id.main_content, "field 'mainContent'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tab, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.viewpager, "field 'mViewpager'");
  }

  @Override public void unbind(T target) {
    target.mainContent = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewpager = null;
  }
}
