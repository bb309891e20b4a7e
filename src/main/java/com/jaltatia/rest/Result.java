package com.jaltatia.rest;

import com.jaltatia.rest.responses.Item;

/**
 * One match of the cover recognition: the recognised item and its score.
 */
public class Result {

	private int score;
	private Item item;

	public Item getItem() {
		return item;
	}

	public int getScore() {
		return score;
	}
}
