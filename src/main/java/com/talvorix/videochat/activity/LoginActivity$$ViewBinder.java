/*
 * Attaches the login screen's views to a LoginActivity and sends clicks on its buttons to the
 * activity's UIOnClick. bind looks up each view by id, casts it into the matching target field and
 * attaches click listeners. unbind clears the four fields again.
 */
package com.talvorix.videochat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvorix.videochat.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings are used only in the error raised when a required view is missing from
   * the layout, so a layout without any of these ids fails at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    // castView casts to the field's declared type, here EditText, so a layout whose et_phone is
    // some other widget fails right here.
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
    view = finder.findRequiredView(source, R.id.img_clear, "field 'img_clear' and method 'UIOnClick'");
    target.img_clear = finder.castView(view, R.id.img_clear, "field 'img_clear'");
    // The debouncing listener suppresses rapid repeat taps before they reach UIOnClick, which
    // itself tells the four views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.UIOnClick(p0);
      }
    });
    // The login, register and reset views get a listener but no field.
    view = finder.findRequiredView(source, R.id.btn_login, "method 'UIOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.UIOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_regist, "method 'UIOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.UIOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rest_password, "method 'UIOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.UIOnClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.etPhone = null;
    target.etPassword = null;
    target.mLayoutRoot = null;
    target.img_clear = null;
  }
}
