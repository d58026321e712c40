/*
 * Wires AboutUsActivity's views once its layout is set: the toolbar is a required view stored in
 * the target's field, while the three text links are optional views whose clicks all go to the
 * target's single onClick handler through a debouncing listener.
 */
package com.talvorix.videochat.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvorix.videochat.R;

public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the toolbar id is absent, unlike the optional lookups below,
    // which return null.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findOptionalView(source, R.id.tv_protocol, null);
    // A null result means the layout lacks that link, so no listener is attached and binding
    // carries on.
    if (view != null) {
      ((View) view).setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.tv_privacy, null);
    if (view != null) {
      ((View) view).setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.tv_contact_us, null);
    if (view != null) {
      ((View) view).setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  /**
   * Only mToolbar is cleared because the link views are never stored in fields.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
