package com.garrevio.whitelabel.models.appstyle;

/** The brand's colours from the business profile; an entry is null where the brand sets none. */
public class AppStyle {
    public final Colour[] colours = new Colour[5];

    public static class Colour {
        public final int color;

        public Colour(int color) {
            this.color = color;
        }
    }
}
