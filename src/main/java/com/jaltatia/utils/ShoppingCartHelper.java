/*
 * Renders a shopping cart badge as a Drawable by inflating a layout with an icon and an item
 * count, filling it in, measuring and laying it out off screen, and copying it into a bitmap. The
 * active and inactive variants differ only in the icon resource they pass, and each call inflates
 * and renders a new view.
 */
package com.jaltatia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrenix.R;

/**
 * Helper que se encarga de generar imagenes de un carrito de compra a partir de una imagen
 * y con el numero de items
 * 
 */
public class ShoppingCartHelper {
	
	public static Drawable getInactiveShoppingCartImageWith(int numberOfItems, Context contexto) {
		View contador = inflateShoppingCartLayoutWith(R.drawable.ic_shopping_cart_inactive, numberOfItems, contexto);
		return createBitmapFromView(contador, contexto);
	}
	
	public static Drawable getActiveShoppingCartImageWith(int numberOfItems, Context contexto) {
		View contador = inflateShoppingCartLayoutWith(R.drawable.ic_shopping_cart_active, numberOfItems, contexto);
		return createBitmapFromView(contador, contexto);
	}
	
	private static View inflateShoppingCartLayoutWith(int shoppingCartImageResource, int numberOfItems, Context contexto) {
				
		View contador = LayoutInflater.from(contexto).inflate(R.layout.shopping_cart, null);
		TextView shoppingCartItemNumber = (TextView) contador.findViewById(R.id.shoppingCartItemNumber);
		ImageView shoppingCartImage = (ImageView) contador.findViewById(R.id.shoppingCartImage);
		shoppingCartImage.setImageResource(shoppingCartImageResource);
		// String.valueOf is needed here because setText given a bare int would look that number up
		// as a string resource.
		shoppingCartItemNumber.setText(String.valueOf(numberOfItems));
		return contador;
	}
	
	// Convierte una vista en un BitmapDrawable
	@SuppressWarnings("deprecation")
	private static BitmapDrawable createBitmapFromView(View view, Context contexto) {
		view.setDrawingCacheEnabled(true);
		// The view is never attached to a window, so it is measured with UNSPECIFIED specs to take
		// its natural size and then laid out by hand; without this its size stays zero and there
		// is nothing to draw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setBackgroundColor(android.R.color.transparent);
		view.buildDrawingCache(true);
		// The cache is copied before caching is switched off, because disabling the drawing cache
		// releases the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return new BitmapDrawable(contexto.getResources(), bitmap);
	}

}
