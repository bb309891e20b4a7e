package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppPageTopic;
import com.oblazo.android.inapp.models.InAppTopic;

import org.json.JSONObject;

/**
 * Answer of a page of the console's in-app topics: the page, whose loadNextPage answers here again.
 */
public abstract class InAppTopicListFromConsoleCallback extends BaseCallback {

    private final Context context;
    private int currentPage = 0;

    public InAppTopicListFromConsoleCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(InAppPageTopic page);

    /** The page the next answer holds. */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** A page of topics: {"topics": [...], "total": the number of topics in the console}. */
    @Override
    public void onSuccess(JSONObject json) {
        InAppPageTopic page = new InAppPageTopic(InAppTopic.Companion.topicArrayFromJson(context, json), context, currentPage, json.optInt("total"));
        page.setCallback(this);
        onSuccess(page);
    }

    public void onError(InAppErrorModel errorModel) {
        onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
