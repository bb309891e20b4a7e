/*
 * Loads the address held by the first URL in-app content into a web view with JavaScript enabled,
 * and reports an open event when the page is shown or refreshed. newInstance always requests a
 * single item. It returns null for a null category or when loading fails.
 */
package com.melvarel.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class SMInAppContentUrlFragment extends SMInAppContentFragment {

    WebChromeClient getWebChromeClient(){
        return new WebChromeClient();
    }

    public static SMInAppContentUrlFragment newInstance(String category) {
        SMInAppContentUrlFragment fragment = null;

        try {
            if (category == null) {
                SMLog.d("SM_SDK", "Argument 'category' cannot be null");
            } else {
                fragment = new SMInAppContentUrlFragment();
                initialiseFragment(fragment, SMContentType.Url, category, 1);
            }
        } catch (Exception ex) {
            SMLog.e("SM_SDK", "An error occurred while initializing the fragment", ex);
        }

        return fragment;
    }

    @Override
    View getInitialisedView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_sm_inappcontent_web_view, container, false);
        SMInAppContent currentElement = contents.get(0);

        SMWebView wv = (SMWebView)view.findViewById(R.id.sm_inappcontent_web_view);
        wv.setWebChromeClient(getWebChromeClient());
        wv.getSettings().setJavaScriptEnabled(true);
        // The body holds the page address, converted with toString because body is a general
        // object.
        wv.loadUrl(currentElement.body.toString());

        sendOpenEvent(currentElement);

        return view;
    }

    @Override
    void executeRefresh(View fragmentView) {
        SMWebView wv = (SMWebView)fragmentView.findViewById(R.id.sm_inappcontent_web_view);
        String url = contents.get(0).body.toString();
        // Reached only when refresh found a changed list, so the first item's address is loaded
        // again.
        wv.loadUrl(url);

        sendOpenEvent(contents.get(0));
    }
}
