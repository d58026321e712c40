/*
 * Static helpers that build and show Material Dialogs for common cases: a blocking progress
 * spinner, a plain tip, a one-button info box, a two-button confirmation, and a list picker. Each
 * helper configures a MaterialDialog.Builder and shows it at once. The confirmation overloads fill
 * in default texts and then delegate step by step to the fullest overload. Button presses go back
 * to the caller through the callback passed in.
 */
package com.talvorix.videochat.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvorix.videochat.R;

public class DialogUtil {

    /**
     * Uses the shared progress_common string as the message text.
     */
    public static MaterialDialog showWaitingDialog(Context context) {
        return showWaitingDialog(context, context.getResources()
                .getString(R.string.progress_common));
    }

    /**
     * Shows an indeterminate progress dialog that the user cannot dismiss. The dialog is returned
     * because the caller must keep it and dismiss it when the work ends.
     */
    public static MaterialDialog showWaitingDialog(Context context,
                                                   String content) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(content).cancelable(false).progress(true, 0)
                .widgetColorRes(R.color.blue);
        MaterialDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }


    /**
     * Uses the builder's default cancelable behaviour and registers no callback, so it only
     * displays text.
     */
    public static void showTipsDialog(Context context, String content) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(content);
        builder.show();
    }

    /**
     * Not cancelable, so the only way out is the single button. onAny routes that press to the
     * callback.
     */
    public static void showInfoDialog(Context context, String title, String content
            , String button,
                                      MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveColorRes(R.color.red)
                .positiveText(button)
                .cancelable(false)
                .onAny(callback);
        builder.show();
    }

    /**
     * Fills both button labels from string resources and then delegates.
     */
    public static void showConfirmDialog(Context context, String content,
                                         MaterialDialog.SingleButtonCallback callback) {
        showConfirmDialog(context, content,
                context.getResources().getString(R.string.dialog_btn_confim), context
                        .getResources()
                        .getString(R.string.dialog_btn_cancel), callback);
    }

    /**
     * Defaults to a cancelable dialog. Dismissing it without a button press goes through no button
     * callback.
     */
    public static void showConfirmDialog(Context context, String content,
                                         String positive, String negative,
                                         MaterialDialog.SingleButtonCallback callback) {
        showConfirmDialog(context, content, positive, negative, callback,
                true);
    }

    /**
     * onAny sends both the positive and the negative press to the same callback. The callback
     * tells them apart by its DialogAction argument.
     */
    public static void showConfirmDialog(Context context, String content,
                                         String positive, String negative,
                                         MaterialDialog.SingleButtonCallback callback, boolean cancelable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(positive)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.gray)
                .negativeText(negative)
                .cancelable(cancelable)
                .onAny(callback);
        builder.show();
    }

    /**
     * itemsRes is an array resource id. The callback gets the clicked item, and the dialog shows
     * no buttons.
     */
    public static void showListDialog(Context context, int itemsRes,
                                      MaterialDialog.ListCallback onItemClicked) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .items(itemsRes).itemsCallback(onItemClicked);
        builder.show();
    }

}
