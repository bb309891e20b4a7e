/*
 * Adapts a list of drawer items to a ListView, and each row's view is built by the item itself.
 */
package com.jaltatia.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltatia.models.DrawerItem;
import com.jaltatia.models.SeparatorDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the drawer; each item builds its own view, and separators cannot be clicked.
 */
public class DrawerAdapter extends BaseAdapter {

	private final ArrayList<DrawerItem> items;

	public DrawerAdapter(ArrayList<DrawerItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DrawerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separators report themselves as disabled, so the ListView neither clicks nor highlights
		// them.
		return !(items.get(position) instanceof SeparatorDrawerItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not passed on; each item builds its row from only its position and the
		// parent.
		return items.get(position).getView(position, parent);
	}
}
