/*
 * Renders a drawer section header. It passes icon 0 to DrawerItem and replaces getView with a
 * separator layout that shows only the name and ignores position.
 */
package com.jaltatia.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrenix.R;

public class SeparatorDrawerItem extends DrawerItem {
	
	/**
	 * Own copy because DrawerItem keeps its context private.
	 */
	private final Context context;
	
	/**
	 * Resolves the label from a string resource at construction time.
	 */
	public SeparatorDrawerItem(final Context context, final int nameStringResources) {
		super(context, context.getString(nameStringResources), 0);
		this.context = context;
	}
	
	public SeparatorDrawerItem(final Context context, final String name) {
		super(context, name, 0);
		this.context = context;
	}
	
	@Override
	public View getView(final int position, final ViewGroup fatherView) {
		final View drawerItemView = LayoutInflater.from(context).inflate(R.layout.separator_drawer_item, fatherView, false);
		((TextView) drawerItemView.findViewById(R.id.menuItemName)).setText(nameString);
		return drawerItemView;
	}
	
}
