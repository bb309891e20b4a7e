package com.jaltatia.rest.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A recognised item; its products arrive as a JSON string in the custom field
 * (ProductListTypeAdapter).
 */
public class Item {

	@SerializedName("custom")
	private List<Product> products = new ArrayList<>();

	public List<Product> getProducts() {
		return products;
	}
}
