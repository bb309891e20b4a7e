/*
 * Shows HTML in-app content as a vertical scrolling list, with one adapter item per content entry.
 * Instances come from newInstance with a category and an optional count. View creation and refresh
 * both build a new IACHtmlLayoutAdapter over the current contents list, so a refresh replaces the
 * adapter instead of updating the old one.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SMInAppContentHtmlFragment extends SMInAppContentFragment {
    LinearLayoutManager getLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        return new LinearLayoutManager(context, orientation, reverseLayout);
    }

    IACHtmlLayoutAdapter getIACHtmlLayoutAdapter(Activity activity, SMInAppContentHtmlFragment fragment, ArrayList<SMInAppContent> contents) {
        return new IACHtmlLayoutAdapter(activity, fragment, contents);
    }

    public static SMInAppContentHtmlFragment newInstance(String category) {
        // The one-argument form passes -1 as the count.
        return newInstance(category, -1);
    }

    public static SMInAppContentHtmlFragment newInstance(String category, int count) {
        SMInAppContentHtmlFragment fragment = null;

        try {
            if (category == null) {
                SMLog.d("SM_SDK", "Argument 'category' cannot be null");
            } else {
                // Only -1 or a positive count is accepted; 0 or -2, for example, is logged and
                // yields null, as does a null category or any exception during loading.
                if (count < -1 || count == 0) {
                    SMLog.d("SM_SDK", "Argument 'count' is invalid");
                } else {
                    fragment = new SMInAppContentHtmlFragment();
                    initialiseFragment(fragment, SMContentType.Html, category, count);
                }
            }
        } catch (Exception ex) {
            SMLog.e("SM_SDK", "An error occurred while initializing the fragment", ex);
        }

        return fragment;
    }

    @Override
    View getInitialisedView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_sm_inappcontent_recycler_view, container, false);
        RecyclerView contentContainer = (RecyclerView)view.findViewById(R.id.sm_inappcontent_recycler_view);

        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        IACHtmlLayoutAdapter adapter = getIACHtmlLayoutAdapter(getActivity(), this, contents);

        contentContainer.setLayoutManager(linearLayoutManager);
        contentContainer.setAdapter(adapter);
        // Tells RecyclerView that changes to its items do not alter its own size.
        contentContainer.setHasFixedSize(true);

        return view;
    }

    @Override
    void executeRefresh(View fragmentView) {
        RecyclerView contentContainer = (RecyclerView)fragmentView.findViewById(R.id.sm_inappcontent_recycler_view);
        // A fresh adapter is built over the replaced list and swapped in.
        IACHtmlLayoutAdapter adapter = getIACHtmlLayoutAdapter(getActivity(), this, contents);
        contentContainer.setAdapter(adapter);
    }
}
