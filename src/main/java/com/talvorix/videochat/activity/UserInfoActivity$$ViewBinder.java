/*
 * Connects a UserInfoActivity's layout views to its fields. bind looks up each required view by
 * its resource id in the given source and casts it to the field's declared type. unbind sets the
 * same eight fields back to null so the activity stops holding the views. bind needs the layout to
 * be in place already, which is why the activity calls it right after setContentView.
 */
package com.talvorix.videochat.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talvorix.videochat.R;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

public class UserInfoActivity$$ViewBinder<T extends com.talvorix.videochat.activity.UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field, so a view that is missing or has the
   * wrong type is reported by field name. The single view local is reused for every lookup before
   * its cast.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.iv_head, "field 'mIvHead'");
    target.mIvHead = (SimpleDraweeView) finder.castView(view, R.id.iv_head, "field 'mIvHead'");
    view = (View) finder.findRequiredView(source, R.id.tv_usernum, "field 'mTvUsernum'");
    target.mTvUsernum = (TextView) finder.castView(view, R.id.tv_usernum, "field 'mTvUsernum'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = (EmojiconTextView) finder.castView(view, R.id.tv_name, "field 'mTvName'");
    view = (View) finder.findRequiredView(source, R.id.et_nickname, "field 'mEtNickname'");
    target.mEtNickname = (EmojiconEditText) finder.castView(view, R.id.et_nickname, "field 'mEtNickname'");
    view = (View) finder.findRequiredView(source, R.id.tv_des, "field 'mTvDes'");
    target.mTvDes = (EmojiconTextView) finder.castView(view, R.id.tv_des, "field 'mTvDes'");
    view = (View) finder.findRequiredView(source, R.id.btn_call, "field 'mBtnCall'");
    target.mBtnCall = (Button) finder.castView(view, R.id.btn_call, "field 'mBtnCall'");
    view = (View) finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = (LinearLayout) finder.castView(view, R.id.root_layout, "field 'rootLayout'");
  }

  /**
   * Clears exactly the set of fields that bind fills, so any field added to bind needs a matching
   * null assignment here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mIvHead = null;
    target.mTvUsernum = null;
    target.mTvName = null;
    target.mEtNickname = null;
    target.mTvDes = null;
    target.mBtnCall = null;
    target.rootLayout = null;
  }
}
