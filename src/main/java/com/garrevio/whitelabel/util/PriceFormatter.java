package com.garrevio.whitelabel.util;

import com.garrevio.whitelabel.models.business.Store;

import java.util.Locale;

public final class PriceFormatter {
    private PriceFormatter() {
    }

    /** The price in the store's currency, e.g. "£2.50"; "Free" for nothing when freeWhenZero. */
    public static String format(double price, boolean freeWhenZero, Store store) {
        if (freeWhenZero && price == 0) return "Free";
        String symbol = store != null && store.currencySymbol != null ? store.currencySymbol : "";
        return symbol + String.format(Locale.UK, "%.2f", price);
    }
}
