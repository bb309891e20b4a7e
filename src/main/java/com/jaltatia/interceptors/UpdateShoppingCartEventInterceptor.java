/*
 * Interceptor for cart-update requests, chosen for both cart-update actions: onResponse parses the
 * raw body with Gson into an UpdateShoppingCartResponse and posts, from the background thread, an
 * UpdatedShoppingCartEvent carrying its getItemsInShoppingCart value. Unlike the session check,
 * the body is parsed without passing through the callback remover.
 */
package com.jaltatia.interceptors;

import com.jaltatia.events.UpdatedShoppingCartEvent;
import com.jaltatia.rest.responses.UpdateShoppingCartResponse;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.Utils;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

public class UpdateShoppingCartEventInterceptor extends BaseEventInterceptor {

    private final Bus bus;

    public UpdateShoppingCartEventInterceptor(String url, Bus bus) {
        super(url);
        this.bus = bus;

        LogUtil.i("Intercepted update shopping cart event");
    }

    @Override
    public void onResponse(String responseAsString) {
        UpdateShoppingCartResponse updateShoppingCartResponse = new Gson().fromJson(responseAsString, UpdateShoppingCartResponse.class);
        Utils.postEventFromBackgroundThread(bus, new UpdatedShoppingCartEvent(updateShoppingCartResponse.getItemsInShoppingCart()));
    }
}
