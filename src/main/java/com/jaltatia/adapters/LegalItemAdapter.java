/*
 * Shows a list of LegalItem names as plain one-line text rows with dark green text. Odd-numbered
 * rows get a light green background. The adapter resolves both colors once, when it is built, from
 * the given context.
 */
package com.jaltatia.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.fragments.LegalItem;
import com.talrenix.R;

import java.util.List;

public class LegalItemAdapter extends BaseAdapter {
	private final List<LegalItem> legalItems;
	/**
	 * Despite its name, this field holds the resolved color value from getColor, not a resource
	 * id, and is passed straight to setBackgroundColor. The same applies to textColorResourceId.
	 */
	private final int backgroundColorResourceId;
	private final int textColorResourceId;
	private final LayoutInflater layoutInflater;

	public LegalItemAdapter(Context context, List<LegalItem> legalItems) {
		if (context == null) {
			throw new IllegalArgumentException("Context can not be null");
		}

		Resources resources = context.getResources();

		backgroundColorResourceId = resources.getColor(R.color.green_light);
		textColorResourceId = resources.getColor(R.color.green_darker);

		// The list is stored by reference, so later changes to it show up only after the adapter
		// is told to redraw.
		this.legalItems = legalItems;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.legalItems.size();
	}

	@Override
	public LegalItem getItem(int i) {
		return this.legalItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is derived from the item's hashCode, so two items with equal hash codes share an
		// id.
		return this.legalItems.get(i).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed view is ignored. That is why even
		// rows keep the default background without an explicit reset.
		view = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
		((TextView) view.findViewById(android.R.id.text1))
				.setText(getItem(position).name);
		((TextView) view.findViewById(android.R.id.text1))
				.setTextColor(textColorResourceId);

		// Positions 1, 3, 5 and so on get the light background. Positions 0, 2, 4 keep the layout
		// default.
		if (position % 2 != 0) {
			view.setBackgroundColor(backgroundColorResourceId);
		}
		return view;
	}
}
