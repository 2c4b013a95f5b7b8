/*
 * Makes MaterialDialog builders whose buttons are tinted with the app style's first colour, read
 * from the app component on each call. One such builder makes the titled two-button message
 * dialog.
 */
package com.garrevio.whitelabel.views;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.models.appstyle.AppStyle;

public final class DialogHelper {
    private DialogHelper() {
    }

    /** A dialog builder whose buttons take the brand's first colour. */
    public static MaterialDialog.Builder builderWithAppStyle(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The colours array needs at least one entry; a null first entry leaves the library's
        // default button colours.
        AppStyle.Colour colour = DI.getAppComponent().appStyle.get().colours[0];
        if (colour != null) {
            builder.positiveColor(colour.color).negativeColor(colour.color);
        }
        return builder;
    }

    public static MaterialDialog showInfoDialogWithTwoButtons(Context context, String title, String message,
                                                              String positive, String negative,
                                                              MaterialDialog.ButtonCallback callback) {
        // show() displays the dialog at once; the returned dialog lets the caller dismiss it.
        return builderWithAppStyle(context).title(title).content(message)
                .positiveText(positive).negativeText(negative).callback(callback).show();
    }
}
