/*
 * Connects SettingsFragment's view fields and its click handler to the views of an inflated layout
 * through ButterKnife's Finder. bind first looks up five views that must exist and casts each into
 * the matching field of the target. It then looks up five clickable views that may be absent and
 * sends their clicks to the target's single onClick, which picks the action by view id. unbind
 * clears the five fields again, but the click listeners stay attached to the views.
 */
package com.talvorix.videochat.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talvorix.videochat.R;
import com.rockerhieu.emojicon.EmojiconTextView;

@SuppressWarnings("CanBeFinal")
public class SettingsFragment$$ViewBinder<T extends com.talvorix.videochat.fragment.SettingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from source, and the quoted field
        // description names the field in that error.
        view = finder.findRequiredView(source, R.id.iv_face, "field 'mIvFace'");
        target.mIvFace = finder.castView(view, R.id.iv_face, "field 'mIvFace'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
        target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
        view = finder.findRequiredView(source, R.id.tv_des, "field 'mTvDes'");
        target.mTvDes = finder.castView(view, R.id.tv_des, "field 'mTvDes'");
        view = finder.findRequiredView(source, R.id.tv_version, "field 'mTvVersion'");
        target.mTvVersion = finder.castView(view, R.id.tv_version, "field 'mTvVersion'");
        view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
        target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
        // This lookup is optional: when the layout lacks the id, no listener is set and no error
        // is raised. The same pattern repeats for the four other clickable ids below.
        view = finder.findOptionalView(source, R.id.layout_edit, null);
        if (view != null) {
            // The debouncing listener ignores repeated clicks that arrive in quick succession and
            // passes the rest to doClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.layout_feedback, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.layout_about, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.layout_update, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.tv_logout, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
    }

    /**
     * Only the five bound fields are nulled. SettingsFragment treats a null rootLayout as the sign
     * that its view is gone.
     */
    @Override public void unbind(T target) {
        target.mIvFace = null;
        target.mTvName = null;
        target.mTvDes = null;
        target.mTvVersion = null;
        target.rootLayout = null;
    }
}
