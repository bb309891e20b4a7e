/*
 * Adapts a list of simple search results to a ListView, one row per result showing its ISBN and
 * its cover loaded by Picasso.
 */
package com.jaltatia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaltatia.models.SimpleSearchResult;
import com.squareup.picasso.Picasso;
import com.talrenix.R;

import java.util.ArrayList;

/**
 * Rows of simple search results: the cover and the ISBN.
 */
public class SimpleSearchResultAdapter extends BaseAdapter {

	/**
	 * These fields are bound again to each new row in getView, so they hold the views of the row
	 * built last.
	 */
	ImageView searchResultItemCover;
	TextView searchResultItemIsbn;
	View searchResultItemNameLabel;

	private final Context context;
	private final ArrayList<SimpleSearchResult> results;

	public SimpleSearchResultAdapter(Context context, ArrayList<SimpleSearchResult> results) {
		this.context = context;
		this.results = results;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public SimpleSearchResult getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = LayoutInflater.from(context).inflate(R.layout.simple_search_result_list_item, parent, false);
		ButterKnife.bind(this, rowView);
		SimpleSearchResult result = results.get(position);
		searchResultItemIsbn.setText(result.getIsbn());
		// Picasso shows ic_loading while the cover loads and ic_error_load if loading fails.
		Picasso.with(context).load(result.getCoverUrl()).placeholder(R.drawable.ic_loading).error(R.drawable.ic_error_load).into(searchResultItemCover);
		return rowView;
	}
}
