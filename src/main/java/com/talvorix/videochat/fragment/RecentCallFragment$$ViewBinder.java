/*
 * Connects a RecentCallFragment to its inflated layout. bind finds the call list, the connection
 * banner and the root layout by id, casts each one and stores it in the matching field. No click
 * handlers are attached here. unbind nulls all three, and the fragment's server callback tests
 * rootLayout to detect a destroyed view.
 */
package com.talvorix.videochat.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.talvorix.videochat.R;

public class RecentCallFragment$$ViewBinder<T extends com.talvorix.videochat.fragment.RecentCallFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the given view tree, so all three ids must exist
    // in the layout.
    view = finder.findRequiredView(source, R.id.recyclerView_call, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView_call, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.layout_connect, "field 'mLayoutConnect'");
    target.mLayoutConnect = finder.castView(view, R.id.layout_connect, "field 'mLayoutConnect'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mLayoutConnect = null;
    target.rootLayout = null;
  }
}
