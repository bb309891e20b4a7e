/*
 * Defines the SQLite table that holds InApp messages, with one column per stored value and a
 * CREATE statement. Nested objects of an InApp are flattened into plain columns: schema values
 * (code, width, height), properties values (contentUrl, showTime and the counters), and
 * JSON-bearing text columns for layout, action, customData and filters. Every name is given twice,
 * as an interface constant and as a static constant on the nested Companion class, and both copies
 * must change together. Companion adds INAPP_COLUMNS, the 26 column names in table order, which
 * positions cursor columns for any query that uses it as its projection.
 */
package com.oblazo.android.inapp.dao.inApp;

import org.jetbrains.annotations.NotNull;

public interface InAppSchema {

    @NotNull
    String INAPP_TABLE = "inApp";

    /**
     * Plain column, not a key: the table declares no primary key or unique constraint, so nothing
     * at the database level stops two rows with the same inAppId.
     */
    @NotNull
    String COLUMN_INAPP_ID = "inAppId";

    @NotNull
    String COLUMN_CREATED_AT = "created_at";

    @NotNull
    String COLUMN_UPDATED_AT = "updated_at";

    @NotNull
    String COLUMN_LAST_VERSION_ID = "lastVersionId";

    /**
     * SQLite has no boolean type, so this flag, like dismissForever and wasDismissed, is declared
     * NUMBER.
     */
    @NotNull
    String COLUMN_SHOW_ONCE = "showOnce";

    @NotNull
    String COLUMN_RENEWAL_TIME = "renewalTime";

    @NotNull
    String COLUMN_CREATED_TIME = "createdTime";

    @NotNull
    String COLUMN_EXPIRED_TIME = "expiredTime";

    /**
     * Declared NUMBER like timesClicked below, so both columns take numeric values.
     */
    @NotNull
    String COLUMN_INAPP_SHOW_TIMES_SHOWED = "timesShowed";

    @NotNull
    String COLUMN_INAPP_SHOW_TIMES_CLICKED = "timesClicked";

    //Properties
    @NotNull
    String COLUMN_PROPERTIES_CONTENT_URL = "contentUrl";

    @NotNull
    String COLUMN_PROPERTIES_SHOWTIME = "showTime";

    @NotNull
    String COLUMN_PROPERTIES_NUMBER_OF_SHOWS = "numberOfShows";

    @NotNull
    String COLUMN_PROPERTIES_NUMBER_OF_CLICKS = "numberOfClicks";

    @NotNull
    String COLUMN_PROPERTIES_DISMISS_FOREVER = "dismissForever";

    /**
     * The InApp JSON constructor also copies this value into its customData map under the key
     * version.
     */
    @NotNull
    String COLUMN_VERSION = "version";

    /**
     * Together with width and height, holds values taken from the InApp schema object rather than
     * from the top level of the message.
     */
    @NotNull
    String COLUMN_SCHEMA_CODE = "code";

    @NotNull
    String COLUMN_SCHEMA_WIDTH = "width";
    @NotNull
    String COLUMN_SCHEMA_HEIGHT = "height";

    @NotNull
    String COLUMN_WAS_DISMISSED = "wasDismissed";

    @NotNull
    String COLUMN_INAPP_LAYOUT = "layout";

    @NotNull
    String COLUMN_INAPP_ACTION = "action";

    /**
     * Stored as TEXT; any JSON object here has to be written as a string and parsed again when
     * read back.
     */
    @NotNull
    String COLUMN_INAPP_CUSTOM_DATA = "customData";

    /**
     * TEXT fits the InApp JSON constructor, which accepts filters either as a JSON string, which
     * it parses, or as a JSON object.
     */
    @NotNull
    String COLUMN_INAPP_FILTERS = "filters";

    @NotNull
    String COLUMN_NAME = "name";

    /**
     * Nullable in practice: InApp leaves profile null unless it is given one.
     */
    @NotNull
    String COLUMN_PROFILE = "profile";

    /**
     * NUMBER is not a native SQLite type; by SQLite type-affinity rules it gives those columns
     * NUMERIC affinity, while TEXT columns keep text as-is. Dates and times (created_at,
     * updated_at, renewalTime, createdTime, expiredTime) are stored as TEXT, so any ordering on
     * them is by string comparison. IF NOT EXISTS makes the statement a no-op on an existing
     * table, so adding a column here does not change a table that already exists.
     */
    @NotNull
    public static final String INAPP_TABLE_CREATE = "\n" +
            "           CREATE TABLE IF NOT EXISTS\n" +
            "            inApp (\n" +
            "                inAppId NUMBER,\n" +
            "                created_at TEXT,\n" +
            "                updated_at TEXT,\n" +
            "                lastVersionId NUMBER,\n" +
            "                showOnce NUMBER,\n" +
            "                renewalTime TEXT,\n" +
            "                createdTime TEXT,\n" +
            "                expiredTime TEXT,\n" +
            "                timesShowed NUMBER,\n" +
            "                timesClicked NUMBER,\n" +
            "                contentUrl TEXT,\n" +
            "                showTime NUMBER,\n" +
            "                numberOfShows NUMBER,\n" +
            "                numberOfClicks NUMBER,\n" +
            "                dismissForever NUMBER,\n" +
            "                version NUMBER,\n" +
            "                code TEXT,\n" +
            "                width NUMBER,\n" +
            "                height NUMBER,\n" +
            "                wasDismissed NUMBER,\n" +
            "                layout TEXT,\n" +
            "                action TEXT,\n" +
            "                customData TEXT,\n" +
            "                filters TEXT,\n" +
            "                name TEXT,\n" +
            "                profile TEXT\n" +
            "            )\n" +
            "            ";

    /**
     * Mirrors every interface constant as a static field and adds the column array; keep both sets
     * of strings in step when a column is added, renamed or removed.
     */
    final class Companion {
        @NotNull
        public static final String INAPP_TABLE = "inApp";

        @NotNull
        public static final String COLUMN_INAPP_ID = "inAppId";

        @NotNull
        public static final String COLUMN_CREATED_AT = "created_at";

        @NotNull
        public static final String COLUMN_UPDATED_AT = "updated_at";

        @NotNull
        public static final String COLUMN_LAST_VERSION_ID = "lastVersionId";

        @NotNull
        public static final String COLUMN_SHOW_ONCE = "showOnce";

        @NotNull
        public static final String COLUMN_RENEWAL_TIME = "renewalTime";

        @NotNull
        public static final String COLUMN_CREATED_TIME = "createdTime";

        @NotNull
        public static final String COLUMN_EXPIRED_TIME = "expiredTime";

        @NotNull
        public static final String COLUMN_INAPP_SHOW_TIMES_SHOWED = "timesShowed";

        @NotNull
        public static final String COLUMN_INAPP_SHOW_TIMES_CLICKED = "timesClicked";

        @NotNull
        public static final String COLUMN_PROPERTIES_CONTENT_URL = "contentUrl";

        @NotNull
        public static final String COLUMN_PROPERTIES_SHOWTIME = "showTime";

        @NotNull
        public static final String COLUMN_PROPERTIES_NUMBER_OF_SHOWS = "numberOfShows";

        @NotNull
        public static final String COLUMN_PROPERTIES_NUMBER_OF_CLICKS = "numberOfClicks";

        @NotNull
        public static final String COLUMN_PROPERTIES_DISMISS_FOREVER = "dismissForever";

        @NotNull
        public static final String COLUMN_VERSION = "version";

        @NotNull
        public static final String COLUMN_SCHEMA_CODE = "code";

        @NotNull
        public static final String COLUMN_SCHEMA_WIDTH = "width";

        @NotNull
        public static final String COLUMN_SCHEMA_HEIGHT = "height";

        @NotNull
        public static final String COLUMN_WAS_DISMISSED = "wasDismissed";

        @NotNull
        public static final String COLUMN_INAPP_LAYOUT = "layout";

        @NotNull
        public static final String COLUMN_INAPP_ACTION = "action";

        @NotNull
        public static final String COLUMN_INAPP_CUSTOM_DATA = "customData";

        @NotNull
        public static final String COLUMN_INAPP_FILTERS = "filters";

        @NotNull
        public static final String COLUMN_NAME = "name";

        @NotNull
        public static final String COLUMN_PROFILE = "profile";

        /**
         * Must equal the interface's INAPP_TABLE_CREATE character for character, because either
         * copy may be the one used to create the table.
         */
        @NotNull
        public static final String INAPP_TABLE_CREATE = "\n" +
                "           CREATE TABLE IF NOT EXISTS\n" +
                "            inApp (\n" +
                "                inAppId NUMBER,\n" +
                "                created_at TEXT,\n" +
                "                updated_at TEXT,\n" +
                "                lastVersionId NUMBER,\n" +
                "                showOnce NUMBER,\n" +
                "                renewalTime TEXT,\n" +
                "                createdTime TEXT,\n" +
                "                expiredTime TEXT,\n" +
                "                timesShowed NUMBER,\n" +
                "                timesClicked NUMBER,\n" +
                "                contentUrl TEXT,\n" +
                "                showTime NUMBER,\n" +
                "                numberOfShows NUMBER,\n" +
                "                numberOfClicks NUMBER,\n" +
                "                dismissForever NUMBER,\n" +
                "                version NUMBER,\n" +
                "                code TEXT,\n" +
                "                width NUMBER,\n" +
                "                height NUMBER,\n" +
                "                wasDismissed NUMBER,\n" +
                "                layout TEXT,\n" +
                "                action TEXT,\n" +
                "                customData TEXT,\n" +
                "                filters TEXT,\n" +
                "                name TEXT,\n" +
                "                profile TEXT\n" +
                "            )\n" +
                "            ";

        /**
         * Private, so the interface's Companion field is the single instance, used to reach
         * getINAPP_COLUMNS.
         */
        private Companion() {
        }

        /**
         * Order matches the CREATE statement, so in a cursor queried with this projection, index 0
         * is inAppId, 10 is contentUrl and 25 is profile; inserting a name in the middle shifts
         * every later index.
         */
        @NotNull
        public static final String[] INAPP_COLUMNS = {
                "inAppId",
                "created_at",
                "updated_at",
                "lastVersionId",
                "showOnce",
                "renewalTime",
                "createdTime",
                "expiredTime",
                "timesShowed",
                "timesClicked",
                "contentUrl",
                "showTime",
                "numberOfShows",
                "numberOfClicks",
                "dismissForever",
                "version",
                "code",
                "width",
                "height",
                "wasDismissed",
                "layout",
                "action",
                "customData",
                "filters",
                "name",
                "profile"
        };

        /**
         * Returns the shared static array itself, not a copy, so any write a caller makes to it
         * changes the projection for all later callers.
         */
        @NotNull
        public final String[] getINAPP_COLUMNS() {
            return INAPP_COLUMNS;
        }
    }

    /**
     * The one Companion instance, needed because getINAPP_COLUMNS is an instance method.
     */
    @NotNull
    Companion Companion = new Companion();

}
