package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * The mother class with some algorithm and data to help the In-app Message and In-app Content management.
 */
abstract class InAppManager
{
    // The web service manager.
    WebServiceManager webServiceManager;

    // The key to identify the last fetch of a type of In-app data.
    final String LAST_FETCH = "LastFetch";
    // Flag indicating that no fetch has been done yet.
    final long NO_LAST_FETCH = 0;
    /**
     * Returned by isItTimeToGetNewData() when the hold-off period has not yet elapsed or
     * refreshing is disabled.
     */
    final long FETCH_NOT_NEEDED = -1;
    // The type of In-app data managed, used as prefix of the storage key.
    String inAppType;

    public InAppManager(String inAppType)
    {
        this.inAppType = inAppType;
    }

    SMManager getSMManager()
    {
        return SMManager.getInstance();
    }

    WebServiceManager getWebServiceManager(Context context)
    {
        if (this.webServiceManager == null)
        {
            // Built with the first context passed and reused afterwards.
            this.webServiceManager = new WebServiceManager(context);
        }

        return this.webServiceManager;
    }

    StorageManager getStorageManager(Context context)
    {
        // A new StorageManager is created on every call.
        return new StorageManager(context);
    }

    Date getDate()
    {
        return new Date();
    }

    /**
     * Creates an intent.
     *
     * @param action The action of the intent.
     * @return An intent to use in a broadcast.
     */
    Intent getIntent(String action)
    {
        return new Intent(action);
    }

    LocalBroadcastManager getLocalBroadcastManager(Context context)
    {
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * Checks if it is time to fetch new data based on the In-app Refresh Type.
     * @param context The context of the activity requesting the fetching of new data.
     * @param refreshType The type of hold-off period to observe before fetching fresh data (i.e. every minute, every hour).
     * @return The time of the last fetch if it is time to fetch new data, 0 if there was no fetch yet, -1 if no fetch is needed.
     */
    long isItTimeToGetNewData(Context context, SMInAppRefreshType refreshType)
    {
        long lastFetch;

        // With None, no fetch is ever needed.
        if (refreshType != SMInAppRefreshType.None)
        {
            long refreshTypeInMs = 0;

            switch (refreshType)
            {
                case Minutely:
                {
                    // Minutely is 60,000 ms, Hourly 3,600,000 ms and Daily 86,400,000 ms. Any
                    // other type leaves 0, so any positive elapsed time allows a fetch.
                    refreshTypeInMs = 60 * 1000;
                    break;
                }
                case Hourly:
                {
                    refreshTypeInMs = 60 * 60 * 1000;
                    break;
                }
                case Daily:
                {
                    refreshTypeInMs = 24 * 60 * 60 * 1000;
                    break;
                }
                default:
                {
                    break;
                }
            }

            StorageManager storageManager = this.getStorageManager(context);
            lastFetch = NO_LAST_FETCH;
            String previousLastFetchAsString = storageManager.read(this.inAppType + LAST_FETCH);

            if (!TextUtils.isEmpty(previousLastFetchAsString))
            {
                lastFetch = Long.parseLong(previousLastFetchAsString);
            }

            // A stored value of 0 is treated the same as no stored value.
            if (lastFetch == NO_LAST_FETCH)
            {
                lastFetch = 0;
            }
            else
            {
                long now = this.getDate().getTime();
                long diffTime = now - lastFetch;

                // Inclusive limit. Example with Hourly and a last fetch at T: T + 3,600,000
                // returns -1, while T + 3,600,001 returns T.
                if (diffTime <= refreshTypeInMs)
                {
                    lastFetch = FETCH_NOT_NEEDED;
                }
            }
        }
        else
        {
            lastFetch = FETCH_NOT_NEEDED;
        }

        return lastFetch;
    }

    /**
     * It sets when the application last checked for news regarding this type of In-app data.
     * @param context The context of the activity requesting the fetching.
     * @param now The current time.
     */
    void setLastFetch(Context context, long now)
    {
        StorageManager storageManager = this.getStorageManager(context);

        // The key combines the type prefix, as in "SMInAppMessageLastFetch".
        storageManager.write(this.inAppType + LAST_FETCH, String.valueOf(now));
    }

    void sendBroadcast(Context context, String broadcast, String dataHook, Serializable data)
    {
        Intent intent = getIntent(broadcast);
        // The payload must be Serializable to be placed in the intent. The broadcast stays within
        // the app's process.
        intent.putExtra(dataHook, data);
        this.getLocalBroadcastManager(context).sendBroadcast(intent);
    }
}
