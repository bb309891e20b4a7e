/*
 * Sets the action bar's search, shopping cart and scan-cover menu icons to active or inactive
 * drawables. The cart icon is drawn by ShoppingCartHelper from the stored item count, and the
 * constructor starts with every icon inactive.
 */
package com.jaltatia.utils;

import android.content.Context;
import android.view.Menu;

import com.talrenix.R;

public class ActionBarMenuHelper {

    private final Context context;
    private final Menu menu;
    /**
     * Remembered so later inactive resets redraw the cart icon with the last known count.
     */
    private int numberOfItemsInShoppingCart = 0;

    public ActionBarMenuHelper(Menu menu, Context context) {
        this.menu = menu;
        this.context = context;
        switchAllIconsToInactive();
    }

    public void switchAllIconsToInactive() {
        // With a null menu this method changes nothing.
        if(menu != null) {
            menu.findItem(R.id.menuSearchBookButton).setIcon(R.drawable.ic_search_inactive);
            menu.findItem(R.id.menuShoppingCartButton).setIcon(ShoppingCartHelper.getInactiveShoppingCartImageWith(numberOfItemsInShoppingCart, context));
            menu.findItem(R.id.menuScanCoverButton).setIcon(R.drawable.ic_scan_inactive);
        }
    }

    public void switchAllIconsToInactive(int numberOfItemsInShoppingCart) {
        this.numberOfItemsInShoppingCart = numberOfItemsInShoppingCart;
        switchAllIconsToInactive();
    }

    public void switchSearchMenuIconToActive() {
        menu.findItem(R.id.menuSearchBookButton).setIcon(R.drawable.ic_search_active);
    }

    /**
     * The count is stored so a later reset to inactive keeps showing the same number.
     */
    public void switchShoppingCartIconToActive(int numberOfItemsInShoppingCart) {
        this.numberOfItemsInShoppingCart = numberOfItemsInShoppingCart;
        menu.findItem(R.id.menuShoppingCartButton).setIcon(ShoppingCartHelper.getActiveShoppingCartImageWith(numberOfItemsInShoppingCart, context));
    }
}
