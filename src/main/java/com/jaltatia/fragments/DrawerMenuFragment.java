/*
 * Builds the navigation drawer's entries from the current session and turns taps on them into bus
 * events. When the view is created, and again when refreshList is called, generateView replaces
 * the item list with one of two fixed sequences and installs a new DrawerAdapter over it. The
 * sequence depends on whether the session manager reports a logged user. Separators are list rows
 * too, so the position in a click event counts them, and any subscriber decoding positions depends
 * on the exact order of the add calls below.
 */
package com.jaltatia.fragments;

import android.app.ListFragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltatia.CDLApplication;
import com.jaltatia.adapters.DrawerAdapter;
import com.jaltatia.events.DrawerMenuItemClickEvent;
import com.jaltatia.models.DrawerItem;
import com.jaltatia.models.SeparatorDrawerItem;
import com.jaltatia.models.SessionManager;
import com.jaltatia.models.User;
import com.jaltatia.utils.LogUtil;
import com.squareup.otto.Bus;
import com.talrenix.R;

import java.util.ArrayList;

public class DrawerMenuFragment extends ListFragment {

	/**
	 * Rebuilt from scratch by each generateView, so entries never pile up across refreshes; the
	 * adapter wraps this exact list instance.
	 */
	private ArrayList<DrawerItem> drawerItems;
	private final SessionManager sessionManager;
	private final Bus bus;

	/**
	 * Both dependencies come from the application singleton, so it must be ready before this
	 * fragment is constructed.
	 */
	public DrawerMenuFragment() {
		sessionManager = CDLApplication.getInstance().getSessionManager();
		bus = CDLApplication.getInstance().getBus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drawer_list_fragment, container, false);
		// generateView calls getActivity() for each item, so it relies on the fragment already
		// being attached when the view is created.
		generateView();
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// position counts separator rows. For an anonymous user, 0 is login, 1 is my library
			// and 2 is the shop separator. Anything thrown while posting is logged here instead of
			// escaping the click handler.
			bus.post(new DrawerMenuItemClickEvent(position, v));

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void generateView() {

		drawerItems = new ArrayList<>();

		// Anonymous sequence: login, my library, then the shop and info sections. Logged sequence:
		// account, my library, then the shop, second hand, my account and info sections.
		if (sessionManager.isUserLogged()) {
			createLoggedUserItems(sessionManager.getUser());
		} else {
			createAnonymousUserItems();
		}

		// Embed the items into the Adapter
		DrawerAdapter adapter = new DrawerAdapter(drawerItems);
		setListAdapter(adapter);

	}

	private void createAnonymousUserItems() {
		addItem(R.string.drawer_login, R.drawable.ic_profile);
		addItem(R.string.drawer_my_library, R.drawable.ic_my_library);

		addShopMenuItems();

		addInfoMenuButtons();
	}

	/**
	 * With the version row present this yields 2 + 4 + 4 + 6 + 8 = 24 rows, against 2 + 4 + 8 = 14
	 * for an anonymous user.
	 */
	private void createLoggedUserItems(User user) {

		addMyAccountUserButtons(user);

		addShopMenuItems();

		addSecondHandMenuButtons();

		addMyAccountMenuButtons();

		addInfoMenuButtons();

	}

	private void addItem(int name, int icon) {
		drawerItems.add(new DrawerItem(getActivity(), getString(name), icon));
	}

	private void addItem(int name, String icon) {
		drawerItems.add(new DrawerItem(getActivity(), getString(name), icon));
	}

	private void addSeparator(int name) {
		drawerItems.add(new SeparatorDrawerItem(getActivity(), name));
	}

	private void addSeparator(String name) {
		drawerItems.add(new SeparatorDrawerItem(getActivity(), name));
	}

	private void addShopMenuItems() {
		addSeparator(R.string.drawer_title_shop);
		addItem(R.string.drawer_home, R.drawable.ic_shop_home);
		addItem(R.string.drawer_books, R.drawable.ic_books);
		addItem(R.string.drawer_ebooks, R.drawable.ic_ebooks);
	}

	private void addMyAccountUserButtons(User user) {
		addUserLogoOrDefault(user);
		addItem(R.string.drawer_my_library, R.drawable.ic_my_library);
	}

	private void addSecondHandMenuButtons() {
		addSeparator(R.string.drawer_second_hand);
		addItem(R.string.drawer_second_products_on_sale, R.drawable.ic_second_hand_on_sale);
		addItem(R.string.drawer_second_hand_sell, R.drawable.ic_second_hand_sell);
		addItem(R.string.drawer_second_hand_my_sales, R.drawable.ic_second_hand_my_sales);
	}

	private void addMyAccountMenuButtons() {
		addSeparator(R.string.drawer_my_account);
		addItem(R.string.drawer_wishlist, R.drawable.ic_wishlist);
		addItem(R.string.drawer_my_purchases, R.drawable.ic_my_purchases);
		addItem(R.string.drawer_one_step_buy, R.drawable.ic_one_step_buy);
		addItem(R.string.drawer_cdl_plus, R.drawable.ic_cdl_plus);
		addItem(R.string.drawer_close_session, R.drawable.ic_close_session);
	}

	private void addInfoMenuButtons() {
		addSeparator(R.string.drawer_separator_info);
		addItem(R.string.drawer_tutorial, R.drawable.ic_tutorial);
		addItem(R.string.drawer_help, R.drawable.ic_help);
		addItem(R.string.drawer_customer_care, R.drawable.ic_customer_care);
		addItem(R.string.drawer_our_shops, R.drawable.ic_shops);
		addItem(R.string.drawer_legal_info, R.drawable.ic_legal);
		addItem(R.string.drawer_settings, R.drawable.ic_settings);

		PackageInfo pInfo;
		try {
			// Flags 0 asks only for basic package data. If the package cannot be found, the
			// version row is skipped and the list ends at settings.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// Produces a text such as "Versión <versionName> Build <versionCode>", shown as a
			// separator row rather than a clickable item.
			String txtVersion = "Versión " + pInfo.versionName + " Build " + String.valueOf(pInfo.versionCode);
			addSeparator(txtVersion);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
		}

	}

	private void addUserLogoOrDefault(User user) {
		// The avatar is used only when it is non-null, non-empty and matches the whole WEB_URL
		// pattern; a null or empty avatar falls back to the profile drawable.
		if (user.getAvatar() == null || user.getAvatar().isEmpty()
				|| !Patterns.WEB_URL.matcher(user.getAvatar()).matches()) {
			addItem(R.string.drawer_my_account, R.drawable.ic_profile);
		} else {
			addItem(R.string.drawer_my_account, user.getAvatar());
		}
	}

	/**
	 * Call after the session changes so the drawer matches it; the adapter is replaced, not
	 * notified.
	 */
	public void refreshList() {
		generateView();
	}
}
