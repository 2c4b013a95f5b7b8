/*
 * Shows an app-styled dialog with one e-mail input and hands the typed text to a callback when
 * Send is pressed.
 */
package com.garrevio.whitelabel.fragments;

import android.app.Activity;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.views.DialogHelper;

import rx.functions.Action1;

public final class ComingSoonDialogHelper {
    private ComingSoonDialogHelper() {
    }

    /** Asks for an e-mail address; the dialog stays open after Send until the caller closes it. */
    public static MaterialDialog showDialog(Activity activity, String text, Action1<String> emailCallback) {
        // The false argument forbids empty input, so Send stays disabled until something is typed.
        // With autoDismiss off, only Cancel closes the dialog by itself, and the returned dialog
        // is how the caller closes it after Send.
        return DialogHelper.builderWithAppStyle(activity)
                .content(text)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input(activity.getString(R.string.coming_soon_email_hint), "", false,
                        (dialog, input) -> emailCallback.call(input.toString()))
                .positiveText(R.string.coming_soon_send)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }
}
