/*
 * Builds one navigation drawer row from a name and either an image URL or an icon resource. Rows
 * are striped by position, and a URL image is loaded rounded through Picasso with the icon as
 * fallback.
 */
package com.jaltatia.models;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.RoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talrenix.R;

public class DrawerItem {

	private final Context context;
	/**
	 * Protected so SeparatorDrawerItem can set the label text in its own view.
	 */
	protected String nameString;
	private String url;
	/**
	 * Zero when built with a URL, so a failed avatar load then sets image resource and view id 0.
	 */
	private int icon;


	public DrawerItem(final Context context, final String name, final String url) {
		this.context = context;
		nameString = name;
		this.url = url;
	}
	
	public DrawerItem(final Context context, final String name, final int icon) {
		this.context = context;
		nameString = name;
		this.icon = icon;
	}

	public View getView(final int position, final ViewGroup fatherView) {
		final View drawerItemView = LayoutInflater.from(context).inflate(R.layout.drawer_item, fatherView, false);
		// Even positions get the inverted background: 0 and 2 are inverted and 1 is normal. A
		// negative odd position gives -1 here and is also inverted.
		if (position % 2 != 1) {
			drawerItemView.findViewById(R.id.drawerBackground).setBackgroundResource(R.drawable.selectable_background_inverted);
		} else {
			drawerItemView.findViewById(R.id.drawerBackground).setBackgroundResource(R.drawable.selectable_background);
		}

        final ImageView imageView = (ImageView) drawerItemView.findViewById(R.id.menuItemIcon);
        final Uri uri;
		if (url != null && !url.isEmpty() && ((uri = Uri.parse(url)) != null)) {
            // This id marks the row as the avatar row until a failed load replaces it with the
            // icon id.
            drawerItemView.setId(R.id.user_avatar);
            Picasso.with(context)
                   .load(uri)
                   .transform(new RoundedTransformation(360, 0))
                   .into(imageView, new Callback() {
                       @Override
                       public void onSuccess() {
                           LogUtil.d("avatar loaded successfully");
                           Picasso.with(context).cancelRequest(imageView);
                       }

                       @Override
                       public void onError() {
                           LogUtil.w("avatar couldn't load");
                           imageView.setImageResource(icon);
                           drawerItemView.setId(icon);
                           Picasso.with(context).cancelRequest(imageView);
                       }
                   });
		} else if (icon > 0) {
			// Reached only with no usable URL; a zero icon leaves the image and the id untouched.
			imageView.setImageResource(icon);
            drawerItemView.setId(icon);
		}
		
		((TextView) drawerItemView.findViewById(R.id.menuItemName)).setText(nameString);
		return drawerItemView;
	}
}
