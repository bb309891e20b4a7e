/*
 * Shows three legal entries in a list built in code. On a tap it posts the entry's event string on
 * the application bus and closes, leaving whichever screen listens on the bus to act on it.
 */
package com.jaltatia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltatia.CDLApplication;
import com.jaltatia.adapters.LegalItemAdapter;
import com.jaltatia.fragments.LegalItem;
import com.talrenix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The legal pages: a click hands the item's event to the shop, which loads its page.
 */
public class LegalInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CDLApplication.getInstance().postScreen("LegalInfoActivity");
        // The same list goes to the adapter and to the click listener, so a position indexes both
        // the same way.
        final List<LegalItem> legalItems = new ArrayList<>();
        legalItems.add(new LegalItem(getString(R.string.legal_conditions), "golegalcondiciones"));
        legalItems.add(new LegalItem(getString(R.string.legal_privacy), "golegalprivacidad"));
        legalItems.add(new LegalItem(getString(R.string.legal_cookies), "golegalcookies"));

        ListView listView = new ListView(this);
        listView.setAdapter(new LegalItemAdapter(this, legalItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CDLApplication.getInstance().getBus().post(legalItems.get(position).getEvent());
                // Closing right after posting returns to the screen below.
                finish();
            }
        });
        setContentView(listView);
    }
}
