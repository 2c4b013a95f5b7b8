package com.garrevio.whitelabel.logic.usecases.basket;

import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketItem;

/** The basket as the server sends it. */
public class JBasket {
    public int menuGroupId;
    public boolean forDelivery;
    public BasketItem[] basketItems;

    /** Makes the app's basket what the server says. */
    JBasket copyTo(Basket basket) {
        basket.basketItemsArray = basketItems;
        basket.menuGroupId = menuGroupId;
        basket.deliveryInformation.isForDelivery = forDelivery;
        return this;
    }
}
