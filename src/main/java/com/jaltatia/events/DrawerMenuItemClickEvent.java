package com.jaltatia.events;

import android.view.View;

/**
 * A click on a drawer row: its position and its view, whose id names the action.
 */
public class DrawerMenuItemClickEvent {

	private final int position;
	private final View view;

	public DrawerMenuItemClickEvent(int position, View view) {
		this.position = position;
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
