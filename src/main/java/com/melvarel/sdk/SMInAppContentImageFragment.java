/*
 * Shows the first image in-app content of a category in a web view and opens its first link when
 * the image is tapped. newInstance always asks for a single item. Building the view and refreshing
 * it both load the image address held in the body and report an open event through sendOpenEvent.
 */
package com.melvarel.sdk;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SMInAppContentImageFragment extends SMInAppContentFragment implements View.OnTouchListener {
    public static SMInAppContentImageFragment newInstance(String category) {
        SMInAppContentImageFragment fragment = null;

        try {
            if (category == null) {
                SMLog.d("SM_SDK", "Argument 'category' cannot be null");
            } else {
                fragment = new SMInAppContentImageFragment();
                initialiseFragment(fragment, SMContentType.Image, category, 1);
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
        wv.loadImage(currentElement.body.toString());
        wv.setOnTouchListener(SMInAppContentImageFragment.this);

        // Runs on each view creation; sendOpenEvent skips content already marked seen.
        sendOpenEvent(currentElement);

        return view;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts, and only if content remains; returning true consumes
        // every touch, so the web view never handles touches itself.
        if (event.getAction() == MotionEvent.ACTION_UP && !contents.isEmpty()) {
            SMInAppContent currentElement = contents.get(0);

            // Content without links ignores the tap.
            if (currentElement.links != null && currentElement.links.length > 0) {
                getButtonFactory().onButtonClick(currentElement.links[0], currentElement);
            }
        }

        return true;
    }

    @Override
    void executeRefresh(View fragmentView) {
        SMWebView wv = (SMWebView)fragmentView.findViewById(R.id.sm_inappcontent_web_view);
        String url = contents.get(0).body.toString();
        wv.loadImage(url);

        sendOpenEvent(contents.get(0));
    }
}
