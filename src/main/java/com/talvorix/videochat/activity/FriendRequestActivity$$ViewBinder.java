/*
 * Fills the toolbar, recycler view and root layout fields of a FriendRequestActivity with views
 * looked up by id in the source, and sets them back to null on unbind. Each lookup is followed by
 * a cast to the field's type, with the field name passed along for error messages.
 */
package com.talvorix.videochat.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.R;

public class FriendRequestActivity$$ViewBinder<T extends FriendRequestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The list view comes from the recyclerView_friendrequest id.
    view = finder.findRequiredView(source, R.id.recyclerView_friendrequest, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView_friendrequest, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.rootLayout = null;
  }
}
