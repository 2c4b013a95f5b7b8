package com.garrevio.whitelabel.fragments;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public final class ImageLoaderHelper {
    private ImageLoaderHelper() {
    }

    /** Shows the placeholder until the image is loaded, and for good when there is no image. */
    public static void loadImage(Picasso picasso, ImageView imageView, String url, Drawable placeholder) {
        picasso.load(url == null || url.isEmpty() ? null : url).placeholder(placeholder).into(imageView);
    }
}
