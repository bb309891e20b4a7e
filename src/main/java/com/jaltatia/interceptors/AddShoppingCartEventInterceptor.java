/*
 * Interceptor for add-to-cart requests: the base class performs the request, and onResponse
 * ignores the body and posts a NewProductAddedEvent on the bus from the background thread.
 */
package com.jaltatia.interceptors;

import com.jaltatia.events.NewProductAddedEvent;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.Utils;
import com.squareup.otto.Bus;

public class AddShoppingCartEventInterceptor extends BaseEventInterceptor {

    private final Bus bus;

    public AddShoppingCartEventInterceptor(String url, Bus bus) {
        super(url);
        this.bus = bus;

        LogUtil.i("Intercepted add shopping cart event");
    }

    @Override
    public void onResponse(String responseAsString) {
        Utils.postEventFromBackgroundThread(bus, new NewProductAddedEvent());
    }
}
