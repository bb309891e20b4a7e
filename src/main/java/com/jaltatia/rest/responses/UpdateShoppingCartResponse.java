/*
 * Cart count read from the JSON key numproductos, which is lowercase, unlike
 * CheckSessionResponse's numProductos.
 */
package com.jaltatia.rest.responses;

import com.google.gson.annotations.SerializedName;

public class UpdateShoppingCartResponse {

	@SerializedName("numproductos") public int itemsInShoppingCart;

	public int getItemsInShoppingCart() { return itemsInShoppingCart; }
}
