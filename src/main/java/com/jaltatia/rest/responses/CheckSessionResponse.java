/*
 * Session status whose Gson @SerializedName keys numProductos, logado and imagen map to the cart
 * count, the login flag and the avatar URL.
 */
package com.jaltatia.rest.responses;

import com.google.gson.annotations.SerializedName;

public class CheckSessionResponse {

	@SerializedName("numProductos") private int itemsInShoppingCart;
	@SerializedName("logado") private boolean logged;
	@SerializedName("imagen") private String urlAvatar;

	public int getItemsInShoppingCart() {
		return itemsInShoppingCart;
	}

	public String getUrlAvatar() {
		return urlAvatar;
	}

	public boolean isLogged() {
		return logged;
	}

	/**
	 * Leaves the avatar URL out of the text.
	 */
	@Override
	public String toString() {
		return "Logged: " + logged + ". Items: " + itemsInShoppingCart;
	}
}
