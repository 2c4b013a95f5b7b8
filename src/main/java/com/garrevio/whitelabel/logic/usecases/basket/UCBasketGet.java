/*
 * Fetches the server's basket and overwrites the shared Basket's items, menu group and delivery
 * flag with it, then returns the fetched copy. A failure throws and leaves the Basket unchanged.
 */
package com.garrevio.whitelabel.logic.usecases.basket;

import com.garrevio.whitelabel.logic.usecases.OrderingApi;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.models.basket.Basket;

public class UCBasketGet extends UseCase<Void, JBasket> {
    private final OrderingApi api;
    private final Basket basket;

    public UCBasketGet(OrderingApi api, Basket basket) {
        this.api = api;
        this.basket = basket;
    }

    @Override
    protected JBasket execute(Void request) throws Exception {
        return body(api.getBasket()).copyTo(basket);
    }
}
