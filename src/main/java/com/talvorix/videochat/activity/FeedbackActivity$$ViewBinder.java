/*
 * Copies the views with ids toolbar, et_content, et_contact and root_layout from the source into
 * the four matching fields of a FeedbackActivity, and sets those fields back to null on unbind.
 * Each view is looked up with findRequiredView and then cast with castView, and the field name is
 * passed along for error messages.
 */
package com.talvorix.videochat.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.talvorix.videochat.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'mEtContent'");
    target.mEtContent = finder.castView(view, R.id.et_content, "field 'mEtContent'");
    // The et_contact view is stored in mEtAddress, so the id and the field name differ.
    view = finder.findRequiredView(source, R.id.et_contact, "field 'mEtAddress'");
    target.mEtAddress = finder.castView(view, R.id.et_contact, "field 'mEtAddress'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.root_layout, "field 'mRootLayout'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mEtContent = null;
    target.mEtAddress = null;
    target.mRootLayout = null;
  }
}
