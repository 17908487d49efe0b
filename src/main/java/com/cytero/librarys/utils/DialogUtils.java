/*
 * Builds title-less Dialogs in code: each method stacks views in the padded vertical LinearLayout
 * from column, using the text and button helpers, with sizes converted by dp. createAlertDialog
 * and createProgressDialog return the dialog unshown for the caller to show and dismiss, while
 * showAlertDialogOption shows its own and closes on any row. showIsWifi stands apart as a static
 * call on AlertDialog.Builder. The context given to getInstance is used for every view and for the
 * dialog window, so it has to be one that can show a dialog, such as an Activity.
 */
package com.cytero.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's plain dialogs, built in code. Button listeners get the dialog and decide themselves
 * whether to dismiss it.
 */
public class DialogUtils {

    private final Context context;

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View view);

        void onNegativeClick(Dialog dialog, View view);
    }

    public interface OnAlertDialogOptionListener {
        void onClickOption(int position);
    }

    private DialogUtils(Context context) {
        this.context = context;
    }

    /**
     * No instance is kept; each call wraps the given context afresh.
     */
    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    /**
     * A message with two buttons, not shown yet. A null title hides the title; null button texts
     * mean OK and Cancel.
     */
    public Dialog createAlertDialog(String title, String msg, String positiveText, String negativeText,
                                    final OnAlertDialogListener listener) {
        final Dialog dialog = newDialog();
        LinearLayout root = column();
        // Only the title is optional; a null msg still adds an empty message row.
        if (title != null) {
            TextView titleView = text(title, 18);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView msgView = text(msg, 16);
        msgView.setGravity(Gravity.CENTER);
        root.addView(msgView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel is added first, so it sits on the left and OK on the right.
        Button negative = button(negativeText != null ? negativeText : context.getString(android.R.string.cancel));
        Button positive = button(positiveText != null ? positiveText : context.getString(android.R.string.ok));
        // listener is called on each tap without a null check, and neither button dismisses the
        // dialog itself.
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog, v);
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog, v);
            }
        });
        // Width 0 with weight 1 on both splits the row into equal halves whatever the text
        // lengths.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Shows a choice of two options, with a cancel row when withCancel. The dialog closes on any
     * row; an option is reported by its index.
     */
    public void showAlertDialogOption(String option0, String option1, boolean withCancel,
                                      final OnAlertDialogOptionListener listener) {
        final Dialog dialog = newDialog();
        LinearLayout root = column();
        // An option's index in this array is the position reported: option0 gives 0, option1 gives
        // 1.
        String[] options = new String[]{option0, option1};
        for (int i = 0; i < options.length; i++) {
            final int position = i;
            Button option = button(options[i]);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so the listener may open another dialog
                    // without this one still up.
                    dialog.dismiss();
                    listener.onClickOption(position);
                }
            });
            root.addView(option);
        }
        // Cancel only dismisses; the listener hears nothing of it.
        if (withCancel) {
            Button cancel = button(context.getString(android.R.string.cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            root.addView(cancel);
        }
        dialog.setContentView(root);
        dialog.show();
    }

    /** A spinner, not shown yet (its callers give no message). */
    public Dialog createProgressDialog(String msg) {
        Dialog dialog = newDialog();
        LinearLayout root = column();
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(context));
        dialog.setContentView(root);
        // An outside tap cannot close it; the back key still can, as the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Asks before using mobile data; the listeners get the usual DialogInterface calls. */
    public static void showIsWifi(Context context, String title, String msg,
                                  DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Shown at once and not returned, so the caller cannot dismiss it from code.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }

    private Dialog newDialog() {
        Dialog dialog = new Dialog(context);
        // Requested before setContentView, as a window feature must be.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    private TextView text(String str, int sp) {
        TextView view = new TextView(context);
        view.setText(str);
        view.setTextSize(sp);
        view.setPadding(0, dp(8), 0, dp(8));
        return view;
    }

    private Button button(String str) {
        Button button = new Button(context);
        button.setText(str);
        return button;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 16 dp at density 1.33 is 21.28, plus 0.5 gives 21.78, cast
        // to 21.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
