/*
 * Connects a SearchUserInfoResult instance to its layout. bind looks up each required view by id,
 * casts it into the matching target field, and routes clicks on btn_send to the target's onClick
 * through a debouncing listener; unbind clears the fields.
 */
package com.talvorix.videochat.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talvorix.videochat.R;

public class SearchUserInfoResult$$ViewBinder<T extends com.talvorix.videochat.activity.SearchUserInfoResult> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'idToolBar'");
    target.idToolBar = finder.castView(view, R.id.toolbar, "field 'idToolBar'");
    view = finder.findRequiredView(source, R.id.iv_head, "field 'ivHead'");
    target.ivHead = finder.castView(view, R.id.iv_head, "field 'ivHead'");
    view = finder.findRequiredView(source, R.id.tv_usernum, "field 'tvUsernum'");
    target.tvUsernum = finder.castView(view, R.id.tv_usernum, "field 'tvUsernum'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.btn_send, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the view fields are cleared; the click listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.idToolBar = null;
    target.ivHead = null;
    target.tvUsernum = null;
    target.tvName = null;
    target.rootLayout = null;
  }
}
