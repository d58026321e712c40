/*
 * Connects a ContactFragment to its inflated layout. bind finds the contact list and the root
 * layout by id and stores them in the fragment's fields. It also routes taps on the call button to
 * the fragment's Onclick through a debouncing listener. unbind clears both view fields.
 */
package com.talvorix.videochat.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.talvorix.videochat.R;

public class ContactFragment$$ViewBinder<T extends com.talvorix.videochat.fragment.ContactFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView_contact, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView_contact, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.btn_call, "method 'Onclick'");
    // The debouncing listener ignores clicks that come right after an accepted one, so a burst of
    // taps reaches Onclick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.Onclick(
            p0
          );
        }
      });
  }

  @Override
  public void unbind(T target) {
    // The fragment's network callbacks check these fields for null to see that the view is gone.
    target.mRecyclerView = null;
    target.rootLayout = null;
  }
}
