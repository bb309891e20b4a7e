/*
 * Maps navigation menu selections to actions on a ShopActivity. Most entries open a named action
 * through openUrlForAction, while others start activities, close drawers, log the session out or
 * open a search. The class also remembers the tag of one visible fragment. The view-based
 * navigateTo removes that fragment before dispatching, and saveState and restoreState carry the
 * tag across an activity restart through a Bundle. onBackPressed forgets the tag without touching
 * the fragment.
 */
package com.jaltatia.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.tutorial.TutorialActivity;
import com.google.common.base.Optional;
import com.talrenix.R;

class NavigationControllerDelegate {

    private static final String KEY_LAST_TAG_VISIBLE = "KEY_NAVIGATION_CONTROLLER_DELEGATE_LAST_TAG_VISIBLE";

    /**
     * Absent means no fragment is to be removed on the next view-driven navigation; within this
     * class only restoreState can make it present.
     */
    private Optional<String> lastTagVisibleFragment = Optional.absent();

    void navigateTo(final ShopActivity shopActivity, View view) {
        // A null view is ignored entirely, so the remembered fragment is not closed either.
        if(view != null) {
            closesVisibleFragments(shopActivity);
            int viewId = view.getId();
            // The view's id is the switch key, so menu views must carry ids equal to the drawable
            // or id constants below; an id that matches no case does nothing.
            navigateTo(shopActivity, viewId);
        }
    }

    void navigateTo(final ShopActivity shopActivity, final int viewId) {
        switch(viewId) {

            case R.drawable.ic_help:
                shopActivity.openUrlForAction("goayuda");
                break;
            case R.drawable.ic_one_step_buy:
                shopActivity.openUrlForAction("gocompra1paso");
                break;
            case R.drawable.ic_legal:
                shopActivity.getDrawerLayout().closeDrawers();
                shopActivity.startActivity(new Intent(shopActivity, LegalInfoActivity.class));
                break;
            // The avatar and the profile icon share one branch: a logged-in user gets the account
            // action named by the string resource, and anyone else gets the login screen.
            case R.id.user_avatar:
            case R.drawable.ic_profile:
                if (shopActivity.getSessionManager().isUserLogged()) {
                    shopActivity.openUrlForAction(shopActivity.getString(R.string.action_my_account));
                } else {
                    shopActivity.startActivity(new Intent(shopActivity, LoginActivity.class));
                }
                break;
            case R.drawable.ic_shops:
                shopActivity.openUrlForAction("gonuestrastiendas");
                break;
            case R.drawable.ic_second_hand_my_sales:
                shopActivity.openUrlForAction("gosaleshistory");
                break;
            case R.drawable.ic_my_purchases:
                shopActivity.openUrlForAction("gopedidos");
                break;
             case R.drawable.ic_close_session:
            	 // Logging out and then recreating the activity rebuilds the screen under the
            	 // logged-out session.
            	 shopActivity.getSessionManager().logout();
            	 shopActivity.recreate();
                break;
             case R.drawable.ic_shop_home:
            	 shopActivity.openUrlForAction("gohome");
                break;
             case R.drawable.ic_books:
            	 shopActivity.openUrlForAction("golibros");
                 break;
             case R.drawable.ic_ebooks:
 				shopActivity.openUrlForAction("goebooks");
 				break;
             case R.drawable.ic_wishlist:
            	 shopActivity.openUrlForAction("gowishlist");
                 break;
             case R.drawable.ic_cdl_plus:
            	 shopActivity.openUrlForAction("gocdlplus");
                 break;
             case R.drawable.ic_customer_care:
            	 shopActivity.openUrlForAction("goatencioncliente");
            	 break;
             case R.drawable.ic_second_hand_on_sale:
            	 shopActivity.openUrlForAction("gomysells");
            	 break;
            case R.drawable.ic_second_hand_sell:
                // Like the legal entry, this one closes the drawer itself, here after starting the
                // search.
                SearchActivity.open(true, shopActivity);
                shopActivity.getDrawerLayout().closeDrawers();
                break;
            case R.drawable.ic_my_library:
                shopActivity.openTalrenixIfInstalled();
                break;
            case R.drawable.ic_settings:
                shopActivity.startActivity(new Intent(shopActivity, SettingActivity.class));
                break;
            case R.drawable.ic_tutorial:
                Intent intent = new Intent(shopActivity, TutorialActivity.class);
                // The extra lets TutorialActivity tell a menu launch apart from other launches.
                intent.putExtra("LAUNCHED_FROM_MENU", true);
                shopActivity.startActivity(intent);
                break;
        }
    }

    private void closesVisibleFragments(final ShopActivity shopActivity) {
        if(lastTagVisibleFragment.isPresent()) {
            closeFragmentByTag(shopActivity, lastTagVisibleFragment.get());
            // The tag is cleared right after the removal is requested, so each remembered fragment
            // is removed at most once.
            lastTagVisibleFragment = Optional.absent();
        }
    }

    private void closeFragmentByTag(final ShopActivity shopActivity, final String fragmentTag) {
        // The fragment is looked up by tag and removed in a transaction with slide animations;
        // commit schedules the removal rather than running it at once.
        Fragment fragmentByTag = shopActivity.getFragmentManager().findFragmentByTag(fragmentTag);

        shopActivity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.right_in, R.animator.right_out)
                .remove(fragmentByTag)
                .commit();
    }

    void saveState(Bundle outState) {
        if(lastTagVisibleFragment.isPresent()) {
            // Nothing is written when no tag is remembered, so a later restoreState reads null and
            // stays absent.
            outState.putString(KEY_LAST_TAG_VISIBLE, lastTagVisibleFragment.get());
        }
    }

    void restoreState(Bundle savedInstanceState) {
        // fromNullable turns a missing key into absent.
        lastTagVisibleFragment = Optional.fromNullable(
                savedInstanceState.getString(KEY_LAST_TAG_VISIBLE));
    }

    void onBackPressed() {
        lastTagVisibleFragment = Optional.absent();
    }

}
