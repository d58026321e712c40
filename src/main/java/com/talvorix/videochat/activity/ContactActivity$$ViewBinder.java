/*
 * Binds ContactActivity's toolbar, contact list and root layout by id, all three as required
 * views, storing them in the target's package-visible fields.
 */
package com.talvorix.videochat.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.R;

public class ContactActivity$$ViewBinder<T extends ContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView_contacts, "field 'recyclerViewContacts'");
    target.recyclerViewContacts = finder.castView(view, R.id.recyclerView_contacts, "field 'recyclerViewContacts'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
  }

  /**
   * Nulling all three fields drops the activity's references to the views, so bind must run again
   * before any of them is used.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.recyclerViewContacts = null;
    target.rootLayout = null;
  }
}
