package com.bramerel.lib.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talvorix.videochat.R;

/**
 * Binds ps_iv_photo by id. findRequiredView throws if the cell layout lacks it.
 * unbind clears it.
 */
public class PSPhotoAdapter$ViewHolder$$ViewBinder<T extends PSPhotoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ps_iv_photo, "field 'iv_photo'");
    target.iv_photo = (ImageView) finder.castView(view, R.id.ps_iv_photo, "field 'iv_photo'");
  }

  @Override public void unbind(T target) {
    target.iv_photo = null;
  }
}
