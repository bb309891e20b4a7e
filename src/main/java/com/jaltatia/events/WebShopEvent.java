/*
 * Immutable event wrapping one ShopEventType value, which subscribers read through the getter. A
 * null value is not rejected.
 */
package com.jaltatia.events;

import com.jaltatia.shop.ShopEventType;

public class WebShopEvent {

	private final ShopEventType shopEventType;

	public WebShopEvent(ShopEventType shopEventType) {
		super();
		this.shopEventType = shopEventType;
	}

	public ShopEventType getShopEventType() {
		return this.shopEventType;
	}
}
