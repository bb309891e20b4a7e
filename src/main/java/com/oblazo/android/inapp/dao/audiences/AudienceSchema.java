/*
 * Defines the SQLite table for audience data: its name, three column names and a CREATE statement,
 * each given twice, once as an interface constant and again as a static constant on the nested
 * Companion class. Both copies must stay identical, or code reading one copy would disagree with
 * code reading the other. IF NOT EXISTS lets the statement run on a database that already has the
 * table without error. The id column auto-increments, so each inserted row gets a new key.
 */
package com.oblazo.android.inapp.dao.audiences;

import org.jetbrains.annotations.NotNull;

public interface AudienceSchema {
    @NotNull
    String AUDIENCE_TABLE = "Audience";

    @NotNull
    String COLUMN_ID = "id";

    @NotNull
    String COLUMN_AUDIENCES = "audiences";

    @NotNull
    String COLUMN_LAST_SYNC = "lastSync";

    @NotNull
    public static final String AUDIENCE_TABLE_CREATE = "\n" +
            "            CREATE TABLE IF NOT EXISTS\n                Audience " +
            "(\n                    id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "                    audiences TEXT,\n" +
            "                    lastSync TEXT\n" +
            "                )\n            ";

    final class Companion {
        @NotNull
        public static final String AUDIENCE_TABLE = "Audience";

        @NotNull
        public static final String COLUMN_ID = "id";

        @NotNull
        public static final String COLUMN_AUDIENCES = "audiences";

        @NotNull
        public static final String COLUMN_LAST_SYNC = "lastSync";

        @NotNull
        public static final String AUDIENCE_TABLE_CREATE = "\n" +
                "            CREATE TABLE IF NOT EXISTS\n                Audience " +
                "(\n                    id " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "                    audiences TEXT,\n" +
                "                    lastSync TEXT\n" +
                "                )\n            ";

        private Companion() {
        }

        /**
         * Same order as the columns in the CREATE statement, so in a cursor from a query with this
         * projection, index 0 is id, 1 is audiences and 2 is lastSync.
         */
        @NotNull
        public static final String[] AUDIENCE_COLUMNS = {
                "id", "audiences", "lastSync"
        };

        /**
         * Returns the shared static array itself, so any write a caller makes to it is seen by
         * every later user.
         */
        @NotNull
        public final String[] getAUDIENCE_COLUMNS() {
            return AUDIENCE_COLUMNS;
        }
    }

    /**
     * The only Companion instance, since its constructor is private; getAUDIENCE_COLUMNS is an
     * instance method and is reached through this field.
     */
    @NotNull
    Companion Companion = new Companion();
}
