/*
 * Connects a RecentCallAdapter.ViewHolder to its six views. bind finds each required view by id in
 * the source, casts it to the field's type and stores it. unbind sets the same six fields back to
 * null, so the holder stops referencing them.
 */
package com.talvorix.videochat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talvorix.videochat.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class RecentCallAdapter$ViewHolder$$ViewBinder<T extends RecentCallAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when an id is missing from the source, and the quoted field name
    // identifies which field in that error.
    view = (View) finder.findRequiredView(source, R.id.layout_right, "field 'layout_right'");
    target.layout_right = (RelativeLayout) finder.castView(view, R.id.layout_right, "field 'layout_right'");
    view = (View) finder.findRequiredView(source, R.id.iv_face, "field 'iv_face'");
    target.iv_face = (SimpleDraweeView) finder.castView(view, R.id.iv_face, "field 'iv_face'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = (EmojiconTextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = (View) finder.findRequiredView(source, R.id.tv_duration, "field 'mTvDuration'");
    target.mTvDuration = (TextView) finder.castView(view, R.id.tv_duration, "field 'mTvDuration'");
    view = (View) finder.findRequiredView(source, R.id.iv_status, "field 'mIvStatus'");
    target.mIvStatus = (ImageView) finder.castView(view, R.id.iv_status, "field 'mIvStatus'");
    view = (View) finder.findRequiredView(source, R.id.tv_addtime, "field 'mTvAddtime'");
    target.mTvAddtime = (TextView) finder.castView(view, R.id.tv_addtime, "field 'mTvAddtime'");
  }

  /**
   * Clears exactly the fields that bind sets. A field added to one method needs a matching line in
   * the other.
   */
  @Override public void unbind(T target) {
    target.layout_right = null;
    target.iv_face = null;
    target.tv_name = null;
    target.mTvDuration = null;
    target.mIvStatus = null;
    target.mTvAddtime = null;
  }
}
