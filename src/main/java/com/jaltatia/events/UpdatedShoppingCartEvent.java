/*
 * Immutable event carrying the cart item count as given. No check rejects a negative value.
 */
package com.jaltatia.events;

public class UpdatedShoppingCartEvent {

	private final int itemsInCart;
	
	public UpdatedShoppingCartEvent(int itemsInCart) {
		super();
		this.itemsInCart = itemsInCart;
	}
	public int getItemsInCart() {
		return itemsInCart;
	}
}
