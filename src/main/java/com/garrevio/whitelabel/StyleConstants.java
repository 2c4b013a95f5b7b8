/*
 * Holds drawables for styling; the store-logo placeholder is loaded from the context on its first
 * get(), and the same drawable is returned after that.
 */
package com.garrevio.whitelabel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

public class StyleConstants {
    public final Lazy<Drawable> IMAGE_STORE_LOGO_PLACEHOLDER;

    public StyleConstants(Context context) {
        IMAGE_STORE_LOGO_PLACEHOLDER = DoubleCheck.lazy(() -> ContextCompat.getDrawable(context, R.drawable.store_logo_placeholder));
    }
}
