package com.melvarel.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The class that contains all communication and interaction with the In-app Content part of the SDK.
 */
class InAppContentManager extends InAppManager
{
    /**
     * The constructor.
     */
    public InAppContentManager()
    {
        // The prefix makes the last-fetch storage key "SMInAppContentLastFetch".
        super("SMInAppContent");
    }

    /**
     * Fetches new In-app Content.
     *
     * @param context The context of the activity requesting the retrieval of In-app Content.
     */
    void fetchNewContent(final Context context)
    {
        // -1 means the hold-off period has not elapsed. 0 (never fetched) and a past timestamp
        // both trigger a fetch of all content.
        long lastFetch = this.isItTimeToGetNewData(context, SMManager.IN_APP_CONTENT_REFRESH_TYPE);
        // Captured before the request. The request time, not the response time, is stored as the
        // last fetch.
        final long now = this.getDate().getTime();

        if (lastFetch != -1)
        {
            SMCallback callback = new SMCallback()
            {
                @Override
                public void onSuccess(String response)
                {
                    SMLog.i("SM_SDK", context.getString(R.string.sm_content_retrieved_from_server));
                    storeNewContent(context, response, now);
                }

                @Override
                public void onError(int code, Exception error)
                {
                    // The last fetch is not updated on error, so the next call retries.
                    SMLog.d("SM_SDK", context.getString(R.string.sm_error_getting_content_from_server));
                }
            };

            this.getWebServiceManager(context).getContent(callback);
        }
    }

    /**
     * It gets a list of all content in the specified category from the cache.
     *
     * @param category The category to get the In-app Content from.
     * @param contentType The type of In-app Content to retrieve.
     * @param maxContent The maximum amount of In-app Content to retrieve, -1 for no limit.
     * @return A list of In-app Contents in the category.
     */
    ArrayList<SMInAppContent> getUsableContent(String category, SMContentType contentType, int maxContent)
    {
        ArrayList<SMInAppContent> inAppContentInThisCategory = this.getSMManager().getCacheManager().getInAppContents(category);
        ArrayList<SMInAppContent> filteredInAppContentInThisCategory = new ArrayList<>();

        // We must keep only the In-App from the cache that are still valid.

        int index = 0;
        int count = 0;
        long now = this.getDate().getTime();
        int availableInAppContent = inAppContentInThisCategory.size();

        // maxContent of -1 means no limit, and 0 yields an empty list. Example: a limit of 2 over
        // five items where only the first, third and fourth qualify returns the first and third.
        while (((maxContent == -1) || (count < maxContent)) && (index < availableInAppContent))
        {
            SMInAppContent inAppContent = inAppContentInThisCategory.get(index);

            // expiration 0 means the content never expires. Seen content is kept only in
            // UntilReplaced mode. type must not be null.
            if (   inAppContent.type.equals(contentType)
                && ((inAppContent.expiration == 0) || (inAppContent.expiration > now))
                && (  (inAppContent.displayMode == SMInAppContent.DisplayMode.UntilReplaced)
                   || (!inAppContent.seen)))
            {
                filteredInAppContentInThisCategory.add(inAppContentInThisCategory.get(index));
                count++;
            }

            index++;
        }

        return filteredInAppContentInThisCategory;
    }

    /**
     * Marks an In-app Content as seen.
     *
     * @param inAppContent The In-app Content to mark as seen.
     */
    void markAsSeen(SMInAppContent inAppContent)
    {
        inAppContent.seen = true;
        // The flag is set on the cached object itself, so saving the whole cache persists it.
        this.getSMManager().getCacheManager().saveInAppContentCache();
    }

    /**
     * It stores received In-app Content into the cache and puts it in storage.
     *
     * @param response The response from the server containing the In-app Content.
     */
    void storeNewContent(Context context, String response, long now)
    {
        // Stamped before parsing, so an empty or unparsable response still postpones the next
        // fetch.
        this.setLastFetch(context, now);

        if (!TextUtils.isEmpty(response))
        {
            ArrayList<SMInAppContent> inAppContentList = new ArrayList<>();
            CacheManager cacheManager = this.getSMManager().getCacheManager();
            HashMap<String, Integer> inAppContentRepartition = new HashMap<>();

            // Cleared only when there is a response. If parsing then fails, the memory cache stays
            // empty while storage keeps the previous content.
            cacheManager.clearInAppContentCache();

            try
            {
                JSONArray json = new JSONArray(response);
                int length = json.length();

                for (int index = 0; index < length; index++)
                {
                    SMInAppContent inAppContent = new SMInAppContent(json.get(index).toString());

                    inAppContentList.add(inAppContent);

                    // Counts items per category. Example: categories A, A, B give {A=2, B=1},
                    // which is broadcast with the new content.
                    if (!inAppContentRepartition.containsKey(inAppContent.category))
                    {
                        inAppContentRepartition.put(inAppContent.category, 1);
                    }
                    else
                    {
                        inAppContentRepartition.put(inAppContent.category, inAppContentRepartition.get(inAppContent.category).intValue() + 1);
                    }
                }

                // Items are added only after the whole array has parsed, so a parse error adds
                // none of them.
                cacheManager.addToInAppContentCache(inAppContentList);
                cacheManager.saveInAppContentCache();

                this.sendBroadcast(context, "SMReceivedInAppContent", "SMDataInAppContents", inAppContentRepartition);
            }
            catch (Exception error)
            {
                SMLog.e("SM_SDK", context.getString(R.string.sm_error_parsing_content), error);
            }
        }
    }
}
