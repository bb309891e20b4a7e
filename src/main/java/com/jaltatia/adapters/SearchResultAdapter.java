/*
 * Renders book search results as rows showing a cover image, a title and an ISBN. Rows use the
 * view-holder pattern: a row is inflated and its child views are looked up once. The holder is
 * then cached in the row's tag, and on later recycles only the data is rebound. The cover is
 * loaded through the shared ImageLoader instance.
 */
package com.jaltatia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.rest.responses.SearchBookResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrenix.R;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	public SearchResultAdapter(Context context,
			ArrayList<SearchBookResult> results) {
		this.context = context;
		this.results = results;
	}

	private Context context;

	private final ArrayList<SearchBookResult> results;

	@Override
	public int getCount() {
		return this.results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Inflation and findViewById run only for new rows. Recycled rows reuse the holder stored
		// in their tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.search_result_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.setTextViewName((TextView) rowView
					.findViewById(R.id.searchResultItemName));
			holder.setTextViewIsbn((TextView) rowView
					.findViewById(R.id.searchResultItemIsbn));
			holder.setImageCover((ImageView) rowView
					.findViewById(R.id.searchResultItemCover));

			rowView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		SearchBookResult result = this.results.get(position);

		// Each bind sets the image for the current result, so a recycled row does not keep the
		// previous result's cover.
		ImageLoader.getInstance().displayImage(result.getImageUrl(),
				holder.getImageCover());

		holder.getTextViewName().setText(result.getTitle());
		holder.getTextViewIsbn().setText(result.getIsbn());

		return rowView;
	}

	/**
	 * Caches the three child views of one row so that rebinding avoids repeated lookups.
	 */
	private static class ViewHolder {

		public TextView textViewName;
		public TextView textViewIsbn;
		public ImageView imageCover;

		public TextView getTextViewName() {
			return textViewName;
		}

		public void setTextViewName(TextView textViewName) {
			this.textViewName = textViewName;
		}

		public TextView getTextViewIsbn() {
			return textViewIsbn;
		}

		public void setTextViewIsbn(TextView textViewIsbn) {
			this.textViewIsbn = textViewIsbn;
		}

		public ImageView getImageCover() {
			return imageCover;
		}

		public void setImageCover(ImageView imageCover) {
			this.imageCover = imageCover;
		}

	}
}
