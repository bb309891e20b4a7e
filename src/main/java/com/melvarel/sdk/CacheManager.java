package com.melvarel.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The class to manage the cache. It can persist in local storage all content we want to store. It can allow us to
 * limit the number of time the application is calling the servers.
 */
class CacheManager
{
    Context context;

    final static String IN_APP_MESSAGES_CACHE = "SMInAppMessagesCache";
    final static String IN_APP_CONTENT_CACHE = "SMInAppContentCache";
    final static String EVENTS_CACHE = "SMEventsCache";
    final static String NOTIFICATIONS_CACHE = "SMNotificationsCache";
    final static String LAST_CLEAR_TIME = "SMLastClearTime";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. This still fits in an int, so no long literal is needed
     * here.
     */
    private final long CLEAR_INTERVAL = 24 * 60 * 60 * 1000;    // 1 day

    // The cache used for storing In-app Messages.
    HashMap<String, NotificationMessage> inAppMessagesCache;
    // The cache used for storing In-app Contents.
    HashMap<String, ArrayList<SMInAppContent>> inAppContentCache;
    // The cache used for storing events.
    ArrayList<SMEvent> eventsCache;
    // The latest notification pushed.
    NotificationMessage latestNotification;

    // The life span of a cached In-app Message.
    SMClearCache itemLifeSpan;

    /**
     * Created lazily by getStorageManager() from this.context, so a context must be set before the
     * first cache access.
     */
    private StorageManager storageManager;

    /**
     * Empty constructor.
     */
    public CacheManager()
    {
    }

    /**
     * Constructor of the object.
     */
    public CacheManager(Context context)
    {
        // Loads the stored caches right away and may prune stale In-app Messages.
        this.init(context);
    }

    StorageManager getStorageManager()
    {
        if (this.storageManager == null)
        {
            this.storageManager = new StorageManager(this.context);
        }

        return this.storageManager;
    }

    Date getDate()
    {
        return new Date();
    }

    /**
     * Order matters. itemLifeSpan must be resolved before clearInAppMessageCache() reads it, and
     * loadCache() must run first because clearing iterates inAppMessagesCache.
     */
    void init(Context context)
    {
        this.context = context;
        this.itemLifeSpan = this.getItemLifeSpan();

        this.loadCache();

        // Clear the In-app Message cache if needed.
        if (this.isLastClearTooOld())
        {
            this.clearInAppMessageCache();
        }
    }

    /**
     * Resolves Auto to Week when In-app Messages are activated and to Day otherwise. Any other
     * setting is returned unchanged.
     */
    SMClearCache getItemLifeSpan()
    {
        SMClearCache itemLifeSpan;

        if (SMManager.CACHE_ITEM_LIFE_SPAN == SMClearCache.Auto)
        {
            if (SMManager.IN_APP_MESSAGES_ACTIVATED)
            {
                itemLifeSpan = SMClearCache.Week;
            }
            else
            {
                itemLifeSpan = SMClearCache.Day;
            }
        }
        else
        {
            itemLifeSpan = SMManager.CACHE_ITEM_LIFE_SPAN;
        }

        return itemLifeSpan;
    }

    /**
     * At start, it loads the In-app Message, In-app Content, Events and Notifications caches.
     */
    void loadCache()
    {
        StorageManager storageManager = this.getStorageManager();

        // Each cache comes back as an empty instance when its file is missing or unreadable. It is
        // null only if instantiation also fails.
        this.inAppMessagesCache = this.loadSingleCache(HashMap.class, IN_APP_MESSAGES_CACHE);
        this.inAppContentCache = this.loadSingleCache(HashMap.class, IN_APP_CONTENT_CACHE);
        this.eventsCache = this.loadSingleCache(ArrayList.class, EVENTS_CACHE);

        try
        {
            this.latestNotification = (NotificationMessage) storageManager.readFromPrivateFile(NOTIFICATIONS_CACHE);
        }
        catch (Exception error)
        {
            // Unlike the other caches, a failed read leaves no latest notification rather than an
            // empty object.
            this.latestNotification = null;
            SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_reading_cache), error);
        }
    }

    /**
     * Any read error is logged and treated as "no stored cache". A fresh instance is then built
     * with the class's no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    <T> T loadSingleCache(Class<T> cacheClass, String cacheType)
    {
        T cache = null;

        try
        {
            cache = (T) this.getStorageManager().readFromPrivateFile(cacheType);
        }
        catch (Exception error)
        {
            SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_reading_cache), error);
        }

        if (cache == null)
        {
            try
            {
                cache = cacheClass.newInstance();
            }
            catch (Exception error)
            {
                SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_instantiating_cache_object), error);
            }
        }

        return cache;
    }

    /**
     * It checks whether more than "CLEAR_INTERVAL" time has passed since the last clearing of the cache.
     *
     * @return true if more than "CLEAR_INTERVAL" time has passed since the last clearing or if there was no clearing
     * yet, false otherwise.
     */
    boolean isLastClearTooOld()
    {
        // With no stored clear time (first start), clearing is needed.
        boolean isClearNeeded = true;

        StorageManager storageManager = this.getStorageManager();
        String previousLastStartAsString = storageManager.read(LAST_CLEAR_TIME);

        if (!TextUtils.isEmpty(previousLastStartAsString))
        {
            long now = this.getDate().getTime();
            // The value is written by clearInAppMessageCache() as String.valueOf(now).
            long lastStart = Long.parseLong(previousLastStartAsString);
            long diffTime = now - lastStart;

            // Strictly greater, so exactly one day after the last clear is not yet too old.
            // Example: last clear at 1,000,000 and now at 87,400,001 gives a diff of 86,400,001,
            // which triggers clearing.
            if (diffTime > CLEAR_INTERVAL)
            {
                isClearNeeded = true;
            }
            else
            {
                isClearNeeded = false;
            }
        }

        return isClearNeeded;
    }

    /*** The In-app Message cache management section. ***/

    /**
     * It goes through the In-app Message cache and removes the entries that are too old.
     */
    public void clearInAppMessageCache()
    {
        long cacheLifeSpan = 0;
        long now = this.getDate().getTime();
        boolean needToSave = false;

        // With None, nothing is pruned and LAST_CLEAR_TIME is not written, so isLastClearTooOld()
        // stays true on every init.
        if (this.itemLifeSpan != SMClearCache.None)
        {
            switch (this.itemLifeSpan)
            {
                case Day:
                    // Day is 86,400,000 ms and Week is 604,800,000 ms, both within int range.
                    cacheLifeSpan = 24 * 60 * 60 * 1000;
                    break;
                case Week:
                    cacheLifeSpan = 7 * 24 * 60 * 60 * 1000;
                    break;
                case Month:
                    // 30 days is 2,592,000,000 ms, which exceeds the int maximum of 2,147,483,647.
                    // The L suffix makes the product a long.
                    cacheLifeSpan = 30L * 24 * 60 * 60 * 1000;
                    break;
                case Quarter:
                    cacheLifeSpan = 90L * 24 * 60 * 60 * 1000;
                    break;
                // Any other value leaves the span at 0. limitDate then equals now, so every
                // message received before now is removed.
                default:
                    break;
            }

            // Example with Week and now = 1,000,000,000,000: the limit is 999,395,200,000.
            long limitDate = now - cacheLifeSpan;

            // Goes through every message in the cache.
            Iterator<Map.Entry<String, NotificationMessage>> iterator = this.inAppMessagesCache.entrySet().iterator();

            while (iterator.hasNext())
            {
                Map.Entry<String, NotificationMessage> entry = iterator.next();
                NotificationMessage message = entry.getValue();

                // Strictly less, so a message received exactly at the limit is kept.
                if (message.receptionDate < limitDate)
                {
                    iterator.remove();
                    needToSave = true;
                }
            }

            StorageManager storageManager = this.getStorageManager();

            // If at least one message is too old, reset the cache file.
            if (needToSave)
            {
                try
                {
                    storageManager.writeInPrivateFile(IN_APP_MESSAGES_CACHE, this.inAppMessagesCache);
                }
                catch (Exception error)
                {
                    SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_writing_cache), error);
                }
            }

            // The clear time is stamped even when nothing was removed, so the next pruning happens
            // at least a day later.
            storageManager.write(LAST_CLEAR_TIME, String.valueOf(now));
        }
    }

    /**
     * Adds a single In-app Message to the In-app Message cache.
     *
     * @param inAppMessage The In-app Message to add to the In-app Message cache.
     */
    public void addToInAppMessageCache(NotificationMessage inAppMessage)
    {
        // With None, the message is not even kept in memory, so getFromInAppMessageCache() will
        // return null for it.
        if (this.itemLifeSpan != SMClearCache.None)
        {
            long now = this.getDate().getTime();
            // The lifespan counts from when the message is cached, overwriting any earlier
            // reception date.
            inAppMessage.receptionDate = now;

            // A message with an id already cached replaces the earlier entry.
            this.inAppMessagesCache.put(inAppMessage.id, inAppMessage);

            try
            {
                this.getStorageManager().writeInPrivateFile(IN_APP_MESSAGES_CACHE, this.inAppMessagesCache);
            }
            catch (Exception error)
            {
                SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_writing_cache), error);
            }
        }
    }

    /**
     * Adds a list of In-app Messages to the In-app Message cache.
     *
     * @param inAppMessages The list of In-app Messages to add to the In-app Message cache.
     */
    public void addToInAppMessageCache(ArrayList<NotificationMessage> inAppMessages)
    {
        // The list must not be null. All messages of one batch share one reception time and are
        // written with a single save.
        if (this.itemLifeSpan != SMClearCache.None)
        {
            long now = this.getDate().getTime();

            for (NotificationMessage inAppMessage : inAppMessages)
            {
                inAppMessage.receptionDate = now;

                this.inAppMessagesCache.put(inAppMessage.id, inAppMessage);
            }

            try
            {
                this.getStorageManager().writeInPrivateFile(IN_APP_MESSAGES_CACHE, this.inAppMessagesCache);
            }
            catch (Exception error)
            {
                SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_writing_cache), error);
            }
        }
    }

    /**
     * Retrieves an In-app Message based on its id.
     *
     * @param messageId The id of the In-app Message to retrieve.
     * @return The In-app Message, null if the value is not contained in the In-app cache.
     */
    public NotificationMessage getFromInAppMessageCache(String messageId)
    {
        return this.inAppMessagesCache.get(messageId);
    }

    /*** The In-app Content cache management section. ***/

    /**
     * Adds a list of In-app Contents to the In-app Content cache.
     *
     * @param inAppContents The list of  In-app Contents to add to the In-app Content cache.
     */
    public void addToInAppContentCache(ArrayList<SMInAppContent> inAppContents)
    {
        if (inAppContents != null)
        {
            for (SMInAppContent inAppContent : inAppContents)
            {
                // Contents are appended, never deduplicated. storeNewContent() clears the cache
                // before adding a new batch.
                if (!this.inAppContentCache.containsKey(inAppContent.category))
                {
                    this.inAppContentCache.put(inAppContent.category, new ArrayList<SMInAppContent>());
                }

                this.inAppContentCache.get(inAppContent.category).add(inAppContent);
            }

            // Sort the list of In-app Content by its creation date, newest first.
            for (Map.Entry<String, ArrayList<SMInAppContent>> category : this.inAppContentCache.entrySet())
            {
                // Every category is re-sorted on each call, not only the ones just added.
                // Collections.sort is stable, so items with equal creation keep their relative
                // order.
                Collections.sort(category.getValue(), new Comparator<SMInAppContent>()
                {
                    @Override
                    public int compare(SMInAppContent lhs, SMInAppContent rhs)
                    {
                        // Descending order. Example: creation 200 against 100 returns -1, so 200
                        // comes first.
                        return lhs.creation > rhs.creation ? -1 : ((lhs.creation == rhs.creation) ? 0 : 1);
                    }
                });
            }
        }
    }

    /**
     * Gets the list of In-app Contents contained in the cache.
     *
     * @param category The category of the In-app Content to retrieve.
     * @return The list of In-app Contents contained in a specific category.
     */
    public ArrayList<SMInAppContent> getInAppContents(String category)
    {
        ArrayList<SMInAppContent> inAppContentInThisCategory;

        if (this.inAppContentCache.containsKey(category))
        {
            // This is the live list held by the cache, so changes to it change the cache.
            inAppContentInThisCategory = this.inAppContentCache.get(category);
        }
        else
        {
            // An unknown category yields a new empty list that is not stored in the cache.
            inAppContentInThisCategory = new ArrayList<SMInAppContent>();
        }

        return inAppContentInThisCategory;
    }

    /**
     * Clears the In-app Content cache.
     */
    public void clearInAppContentCache()
    {
        // Only memory is reset. Storage keeps the old content until saveInAppContentCache() runs,
        // and lists obtained earlier still hold the old items.
        this.inAppContentCache = new HashMap<String, ArrayList<SMInAppContent>>();
    }

    void saveInAppContentCache()
    {
        try
        {
            this.getStorageManager().writeInPrivateFile(IN_APP_CONTENT_CACHE, this.inAppContentCache);
        }
        catch (Exception error)
        {
            SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_writing_cache), error);
        }
    }

    /*** The Events cache management section. ***/

    /**
     * Adds an event to the Events cache and saves the cache to storage.
     *
     * @param event The event to be saved.
     */
    public void addToEventsCache(SMEvent event)
    {
        // The whole list is rewritten to storage on every addition.
        this.eventsCache.add(event);

        this.saveEventsCache();
    }

    public ArrayList<SMEvent> getEventsCache()
    {
        // Returns the live list. After clearEventsCache() it is replaced, so references taken
        // earlier point to the old list.
        return this.eventsCache;
    }

    /**
     * Removes an event from the Events cache and saves the cache to storage.
     *
     * @param event The event to be removed.
     */
    public void removeFromEventsCache(SMEvent event)
    {
        // Matching uses equals and removes only the first match. The list is saved even when
        // nothing matched.
        this.eventsCache.remove(event);

        this.saveEventsCache();
    }

    /**
     * Clears the Events cache.
     */
    public void clearEventsCache()
    {
        this.eventsCache = new ArrayList<SMEvent>();

        this.saveEventsCache();
    }

    void saveEventsCache()
    {
        try
        {
            this.getStorageManager().writeInPrivateFile(EVENTS_CACHE, this.eventsCache);
        }
        catch (Exception error)
        {
            SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_writing_cache), error);
        }
    }

    /*** The Notifications cache management section. ***/

    public void setLatestNotification(NotificationMessage latestNotification)
    {
        // Memory is updated before the write, so a failed write leaves memory and storage
        // different.
        this.latestNotification = latestNotification;

        try
        {
            this.getStorageManager().writeInPrivateFile(NOTIFICATIONS_CACHE, this.latestNotification);
        }
        catch (Exception error)
        {
            SMLog.e("SM_SDK", this.context.getString(R.string.sm_error_writing_cache), error);
        }
    }

    public NotificationMessage getLatestNotification()
    {
        return this.latestNotification;
    }
}
