/*
 * Base screen for showing one remote message. A subclass calls onCreate(Bundle, int) with its
 * layout; this reads the NotificationMessage from the launching intent into the shared
 * notification field, puts its title on the action bar and resolves the text and disabled colors.
 * onCreateOptionsMenu(Menu, int) then adds one menu item per notification button and uses the
 * button's array index as the item id. executeButtonAction maps such an id back to the button and
 * passes it to a new ButtonFactory. onStop sends a local dismiss broadcast before the base class
 * stops.
 */
package com.melvarel.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

class MainActivity extends SMBaseActivity {

    Menu actionBarMenu;
    NotificationMessage notification;
    int color_2, disabledColor;

    LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    /**
     * The content view is set before initView and initColors run, so the layout and action bar
     * exist when the title is applied.
     */
    protected void onCreate(Bundle savedInstanceState, int activity) {
        //Builds the activity with the given layout to display a remote message
        superOnCreate(savedInstanceState);
        setContentView(activity);
        initView();
        initColors();
    }

    void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void initView() {
        //Initializes view
        ActionBar actionBar = getSupportActionBar();

        // The message comes in as a Serializable extra under "Notification", the key
        // NotificationMessageDisplayer uses. The title shown is the sm-derived title, not
        // notificationTitle.
        notification = (NotificationMessage) getIntent().getSerializableExtra("Notification");

        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(notification.title);
    }

    void initColors() {
        // A theme attribute can resolve to a literal color or to a color resource. resourceId 0
        // means tv.data already holds the ARGB value. Otherwise the resource is loaded, using the
        // theme-aware getColor overload on API 23 and above.
        TypedValue tv = getTypedValue(android.R.attr.textColorPrimary);
        if (tv.resourceId == 0) {
            color_2 = tv.data;
        } else if(android.os.Build.VERSION.SDK_INT > 22) {
            color_2 = getResources().getColor(tv.resourceId, getTheme());
        } else {
            color_2 = getResources().getColor(tv.resourceId);
        }

        // The same API-level split applies to the SDK's sm_disabled color resource.
        if(android.os.Build.VERSION.SDK_INT > 22) {
            disabledColor = getResources().getColor(R.color.sm_disabled, getTheme());
        } else {
            disabledColor = getResources().getColor(R.color.sm_disabled);
        }
    }

    TypedValue getTypedValue(int attribute) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // Passing true follows attribute references to the final value, so the resourceId check in
        // initColors sees the end result.
        theme.resolveAttribute(attribute, typedValue, true);
        return typedValue;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        superOnConfigurationChanged(newConfig);
    }

    void superOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        // LocalBroadcastManager delivers only to receivers registered with it inside this process.
        Intent onStopIntent = new Intent("SMEventWillDismissNotification");
        getLocalBroadcastManager().sendBroadcast(onStopIntent);

        super.onStop();
    }

    boolean superOnOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu, int menuID) {
        //Creates menu and adds buttons
        if(menu != null)
            getMenuInflater().inflate(menuID, menu);

        if(notification.buttons != null)
        {
            // Item ids and order both equal the array index, e.g. the third button gets id 2 and
            // executeButtonAction(2) picks notification.buttons[2]. These items come after any
            // items from the inflated menu.
            for(int i = 0; i < notification.buttons.length; i++)
            {
                menu.add(0, i, i, notification.buttons[i].label);
            }
        }
        actionBarMenu = menu;
        return true;
    }

    void executeButtonAction(int id)
    {
        SMNotificationButton button = notification.buttons[id];

        ButtonFactory factory = getButtonFactory();
        factory.onButtonClick(button, notification);
    }

    /**
     * A new factory is built on each button press.
     */
    ButtonFactory getButtonFactory() {
        return new ButtonFactory(this);
    }
}
