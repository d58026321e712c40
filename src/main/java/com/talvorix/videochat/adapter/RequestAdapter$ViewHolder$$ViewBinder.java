/*
 * Connects a RequestAdapter.ViewHolder to its avatar, name and agree button. bind finds each
 * required view by id in the source, casts it to the field's type and stores it. unbind sets those
 * three fields back to null.
 */
package com.talvorix.videochat.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talvorix.videochat.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class RequestAdapter$ViewHolder$$ViewBinder<T extends RequestAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted field name
    // identifies the field in that error.
    view = (View) finder.findRequiredView(source, R.id.iv_face, "field 'iv_face'");
    target.iv_face = (SimpleDraweeView) finder.castView(view, R.id.iv_face, "field 'iv_face'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = (EmojiconTextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = (View) finder.findRequiredView(source, R.id.btn_agree, "field 'btn_agree'");
    target.btn_agree = (Button) finder.castView(view, R.id.btn_agree, "field 'btn_agree'");
  }

  @Override public void unbind(T target) {
    target.iv_face = null;
    target.tv_name = null;
    target.btn_agree = null;
  }
}
