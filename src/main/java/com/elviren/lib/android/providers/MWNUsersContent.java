/*
 * Declares the schema for a group of SQLite tables served under one content URI. Each nested class
 * holds a table name, a content URI, MIME types, a Columns enum giving each column's name and SQL
 * type, and a projection in enum order. From that enum each class builds its CREATE TABLE and
 * index statements. It also handles version upgrades by recreating the table, or for users by
 * rebuilding it, and pairs a parameterized INSERT string with a binder that fills its placeholders
 * from one ContentValues row. Parameter positions come from each constant's ordinal plus one, so
 * the enum order, the projection, the INSERT column list and the binder must all agree.
 */
package com.elviren.lib.android.providers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.elviren.lib.android.providers.util.ColumnMetadata;

/**
 * Convenience definitions for MWNUsersProvider
 */
public abstract class MWNUsersContent {

    /**
     * Root URI of the provider. Each table class below builds its own URI from this string plus
     * "/" plus its table name, so every table URI shares this scheme and authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.elviren.lib.android.providers.MWNUsersProvider");
    
//User	
    private MWNUsersContent(){};

    /**
     * Schema helpers for the users table. It is the only table here whose upgrade copies existing
     * rows into a rebuilt table instead of dropping them. Like the other nested classes, it
     * extends the outer class only to sit in its namespace, and it cannot be instantiated because
     * both constructors are private.
     */
    public static final class Users extends MWNUsersContent {

        /**
         * Private, so the class is used only through its static members.
         */
        private Users(){};

        /**
         * Used verbatim as the SQL table name, as the stem of the temporary table users_tmp during
         * an upgrade, and as the last segment of CONTENT_URI.
         */
        public static final String TABLE_NAME = "users";
        /**
         * Tag for the Log.i message written when an upgrade drops the table.
         */
        private static final String LOG_TAG = Users.class.getSimpleName();

        /**
         * Resolves to the root URI followed by "/users". Because TABLE_NAME is concatenated in,
         * renaming the table also changes the URI that clients must use.
         */
        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + Users.TABLE_NAME);

        /**
         * MIME types in the Android cursor convention: the dir form describes a result of many
         * rows of this table, the item form a single row.
         */
        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-users";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-users";
        
        /**
         * Single source of column names and SQL types for the users table. Declaration order
         * matters. getIndex returns the ordinal, which the binder turns into a 1-based parameter
         * position and which matches each name's position in PROJECTION and in the INSERT column
         * list. Inserting a constant in the middle shifts every later index, so all four places
         * must change together.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            NAME("name", "text"),
            EMAIL("email", "text"),
            ZIP_CODE("zip_code", "text"),
            GENDER("gender", "text"),
            BIRTHDAY("birthday", "text"),
            TOKEN("token", "text");

            
            /**
             * The column name exactly as written into SQL and used as the ContentValues key. mType
             * holds the SQL type word placed after it in CREATE TABLE.
             */
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Zero-based position of the column, equal to its place in PROJECTION, so it can serve
             * directly as a cursor column index when the cursor was queried with PROJECTION.
             * Binders add 1 because statement parameters start at 1. Example: EMAIL has ordinal 2,
             * so it is cursor column 2 and statement parameter 3.
             */
            public int getIndex() {
                return ordinal();
            }

            /**
             * The returned name is both the SQL column name and the key the binder reads from
             * ContentValues, so callers must put values under exactly this spelling.
             */
            public String getName() {
                return mName;
            }

            /**
             * The type word ("integer" or "text") is used only when building CREATE TABLE. Binding
             * does not consult it; each binder picks bindLong or bindString per column itself.
             */
            public String getType() {
                return mType;
            }
        };

        /**
         * Column names in enum order. The trailing comma is legal in a Java array initializer and
         * adds no element, so the array has exactly seven entries, one per constant.
         */
        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.NAME.getName(),
            Columns.EMAIL.getName(),
            Columns.ZIP_CODE.getName(),
            Columns.GENDER.getName(),
            Columns.BIRTHDAY.getName(),
            Columns.TOKEN.getName(),
        };

        /**
         * Builds and runs CREATE TABLE users (_id integer, name text, email text, zip_code text,
         * gender text, birthday text, token text, PRIMARY KEY (_id), UNIQUE (_id)); from the
         * Columns metadata. No secondary index is created for this table. The statement has no IF
         * NOT EXISTS, so calling it while the table already exists makes execSQL throw an
         * SQLException.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.NAME.getName()).append(" ").append(Columns.NAME.getType()).append(", ");
                builder.append(Columns.EMAIL.getName()).append(" ").append(Columns.EMAIL.getType()).append(", ");
                builder.append(Columns.ZIP_CODE.getName()).append(" ").append(Columns.ZIP_CODE.getType()).append(", ");
                builder.append(Columns.GENDER.getName()).append(" ").append(Columns.GENDER.getType()).append(", ");
                builder.append(Columns.BIRTHDAY.getName()).append(" ").append(Columns.BIRTHDAY.getType()).append(", ");
                builder.append(Columns.TOKEN.getName()).append(" ").append(Columns.TOKEN.getType()).append(", ");
                // Each column fragment ends with ", " so the table constraints follow after a
                // separator. The UNIQUE clause comes last and has no trailing comma before the
                // closing parenthesis, which SQLite would otherwise reject.
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Migrates the users table from schema version oldV to newV. Below version 1 the table is
         * dropped and recreated empty. At versions 1 and 2 the rows are copied into a freshly
         * built table, after which oldV counts as 2. Any version still different from newV ends in
         * IllegalStateException. Examples: 0 to 2 recreates without a check; 1 to 2 copies and
         * passes; 1 to 3 copies, then throws; 3 to 4 throws without touching the table.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            // For versions below 1 existing rows are discarded: the table is dropped and rebuilt,
            // and this branch skips the comparison with newV at the end.
            if (oldV < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                // IF EXISTS keeps the drop from failing when the table was never created, so the
                // same path also works on a database without it.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else {
                // Rebuild path. Only _id, name, email and token are read from the current table,
                // and they are carried into a new table that has every column in Columns. oldV
                // equal to 2 also takes this path.
                if (oldV <= 2) {
                    // Copy the existing rows into a rebuilt table, then swap it in
                    StringBuilder sql = new StringBuilder();
                    // The temporary table is named users_tmp and gets the same definition
                    // createTable writes, so after the rename the result matches a freshly created
                    // users table.
                    sql.append("CREATE TABLE ").append(TABLE_NAME).append("_tmp (");
                        sql.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                        sql.append(Columns.NAME.getName()).append(" ").append(Columns.NAME.getType()).append(", ");
                        sql.append(Columns.EMAIL.getName()).append(" ").append(Columns.EMAIL.getType()).append(", ");
                        sql.append(Columns.ZIP_CODE.getName()).append(" ").append(Columns.ZIP_CODE.getType()).append(", ");
                        sql.append(Columns.GENDER.getName()).append(" ").append(Columns.GENDER.getType()).append(", ");
                        sql.append(Columns.BIRTHDAY.getName()).append(" ").append(Columns.BIRTHDAY.getType()).append(", ");
                        sql.append(Columns.TOKEN.getName()).append(" ").append(Columns.TOKEN.getType()).append(", ");
                        sql.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                        sql.append("UNIQUE (").append(Columns.ID.getName()).append(")");
                    sql.append(");");

                    db.execSQL(sql.toString());

                    // Clears the builder so the INSERT text starts fresh instead of being appended
                    // to the CREATE statement that was just executed.
                    sql.setLength(0);
                    // INSERT ... SELECT copies every row in one statement. Its target list orders
                    // the columns as _id, name, email, token, zip_code, gender, birthday, which
                    // differs from the enum order. The SELECT must supply values in this same
                    // order, because SQL pairs them by position, not by name.
                    sql.append("INSERT INTO ");
                    sql.append(" ").append(TABLE_NAME).append("_tmp (");
                        sql.append(Columns.ID.getName()).append(", ").append(Columns.NAME.getName()).append(", ").append(Columns.EMAIL.getName()).append(", ");
                        sql.append(Columns.TOKEN.getName()).append(", ").append(Columns.ZIP_CODE.getName()).append(", ");
                        sql.append(Columns.GENDER.getName()).append(", ").append(Columns.BIRTHDAY.getName()).append(") ");
                    // Source values by position: the first four expressions read _id, name, email
                    // and token from the current table, lining up with the first four target
                    // columns above.
                    sql.append("SELECT ");
                        sql.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                        sql.append(Columns.NAME.getName()).append(" ").append(Columns.NAME.getType()).append(", ");
                        sql.append(Columns.EMAIL.getName()).append(" ").append(Columns.EMAIL.getType()).append(", ");
                        sql.append(Columns.TOKEN.getName()).append(" ").append(Columns.TOKEN.getType()).append(", ");
                        // The three empty-string literals fill zip_code, gender and birthday.
                        // Every copied row therefore holds '' rather than NULL in those columns,
                        // the same value the bulk-insert binder writes for a missing text field.
                        sql.append("'', '', ''");
                    sql.append(" ");
                    sql.append("FROM ").append(TABLE_NAME).append(";");

                    db.execSQL(sql.toString());

                    // The old table is dropped only after the copy has run, so its rows have been
                    // read before they disappear. Dropping also frees the name users for the
                    // rename that follows.
                    db.execSQL("DROP TABLE " + TABLE_NAME + ";");

                    // Renames users_tmp to users, so every statement that uses TABLE_NAME reaches
                    // the rebuilt table from here on.
                    db.execSQL("ALTER TABLE " + TABLE_NAME + "_tmp RENAME TO " + TABLE_NAME + ";");

                    // Records that the table is now at version 2. The check below then accepts
                    // only newV equal to 2 for this path.
                    oldV = 2;
                }

                // Reached after the rebuild and directly for any oldV above 2. A version with no
                // step in this method ends the upgrade with an exception instead of leaving the
                // table as it was without notice.
                if (oldV != newV) {
                    throw new IllegalStateException( "Error upgrading the database to version " + newV);
                }
            }
        }

        /**
         * Fills the placeholders of the statement compiled from getBulkInsertString with one row
         * from in. Each column's parameter position is its ordinal plus one, so this relies on the
         * INSERT column list matching the enum order. The id is bound as a long and the six text
         * columns as strings, with an absent or null text value becoming "". Every parameter is
         * bound on each call, so values left from a previous row are always overwritten.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            // getAsLong returns a Long that is unboxed for bindLong. A row without an _id key, or
            // with a value ContentValues cannot read as a long, throws NullPointerException here
            // before any text column is bound.
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            {
                // ContentValues turns non-string values into text via toString, so an Integer 5
                // stored under this key would be written as "5".
                String value = in.getAsString(Columns.NAME.getName());
                // Absent and null values are both mapped to "" because bindString does not accept
                // null. The column therefore never receives SQL NULL through this path.
                if (value == null)
                    value = "";

                // NAME has ordinal 1, so its value goes to parameter 2, the second column in the
                // INSERT list.
                stmt.bindString(Columns.NAME.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.EMAIL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.EMAIL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.ZIP_CODE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.ZIP_CODE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.GENDER.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.GENDER.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.BIRTHDAY.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.BIRTHDAY.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.TOKEN.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.TOKEN.getIndex() + 1, value);
            }
        }

        /**
         * Returns INSERT INTO users ( _id, name, email, zip_code, gender, birthday, token ) VALUES
         * (?, ?, ?, ?, ?, ?, ?). The string depends only on constants, so it can be compiled once
         * and the statement reused for each row of a batch. With no conflict clause, a row whose
         * _id already exists makes the execution fail on the primary key.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.NAME.getName()).append(", ");
                builder.append(Columns.EMAIL.getName()).append(", ");
                builder.append(Columns.ZIP_CODE.getName()).append(", ");
                builder.append(Columns.GENDER.getName()).append(", ");
                builder.append(Columns.BIRTHDAY.getName()).append(", ");
                builder.append(Columns.TOKEN.getName()).append(" ");
            // Seven placeholders, one per column. Adding a column means adding a name above, a
            // placeholder here and a bind call, or the parameter count no longer matches the
            // binder.
            builder.append(") VALUES (?, ?, ?, ?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//Provider
    public static final class Providers extends MWNUsersContent {

        private Providers(){};

        /**
         * Table name used in the DDL, in the index name providers_user_id, and as the URI segment.
         */
        public static final String TABLE_NAME = "providers";
        private static final String LOG_TAG = Providers.class.getSimpleName();

        /**
         * Resolves to the root URI followed by "/providers".
         */
        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + Providers.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-providers";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-providers";
        
        /**
         * Columns of the providers table in binding order. STORY_VIEWS_COUNT and FOLLOWERS_COUNT
         * are declared text, so they are stored and bound as strings even when the caller supplies
         * numbers.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            /**
             * user_id is an integer column bound with bindLong. createTable indexes it, letting
             * SQLite find the rows for one user_id through the index instead of scanning the
             * table.
             */
            USER_ID("user_id", "integer"),
            NAME("name", "text"),
            DESCRIPTION("description", "text"),
            PHONE("phone", "text"),
            EMAIL("email", "text"),
            WEBSITE("website", "text"),
            LOGO_URL("logo_url", "text"),
            LOCATION("location", "text"),
            STORY_VIEWS_COUNT("story_views_count", "text"),
            FOLLOWERS_COUNT("followers_count", "text");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        /**
         * Eleven names in enum order, so a cursor queried with this projection has each column at
         * its getIndex().
         */
        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.USER_ID.getName(),
            Columns.NAME.getName(),
            Columns.DESCRIPTION.getName(),
            Columns.PHONE.getName(),
            Columns.EMAIL.getName(),
            Columns.WEBSITE.getName(),
            Columns.LOGO_URL.getName(),
            Columns.LOCATION.getName(),
            Columns.STORY_VIEWS_COUNT.getName(),
            Columns.FOLLOWERS_COUNT.getName(),
        };

        /**
         * Creates the providers table with an integer _id key and one typed column per constant. A
         * second statement then creates the index providers_user_id on user_id. The index
         * statement must run after the table exists, because CREATE INDEX on a missing table
         * fails.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(" ").append(Columns.USER_ID.getType()).append(", ");
                builder.append(Columns.NAME.getName()).append(" ").append(Columns.NAME.getType()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(" ").append(Columns.DESCRIPTION.getType()).append(", ");
                builder.append(Columns.PHONE.getName()).append(" ").append(Columns.PHONE.getType()).append(", ");
                builder.append(Columns.EMAIL.getName()).append(" ").append(Columns.EMAIL.getType()).append(", ");
                builder.append(Columns.WEBSITE.getName()).append(" ").append(Columns.WEBSITE.getType()).append(", ");
                builder.append(Columns.LOGO_URL.getName()).append(" ").append(Columns.LOGO_URL.getType()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(" ").append(Columns.LOCATION.getType()).append(", ");
                builder.append(Columns.STORY_VIEWS_COUNT.getName()).append(" ").append(Columns.STORY_VIEWS_COUNT.getType()).append(", ");
                builder.append(Columns.FOLLOWERS_COUNT.getName()).append(" ").append(Columns.FOLLOWERS_COUNT.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            // The index name is built as table name, underscore, column name, giving
            // providers_user_id. Index names share one namespace per database, so the table prefix
            // keeps it apart from the user_id indexes of the other tables.
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.USER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.USER_ID.getName()).append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Upgrade policy for providers: any oldV below 2 drops and recreates the table, losing its
         * rows; oldV equal to newV does nothing; any other oldV throws IllegalStateException.
         * Example: 1 to 2 recreates, 2 to 2 returns, 2 to 3 throws.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                // Dropping the table also drops its index, so createTable can create
                // providers_user_id again without a name clash.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * Binds one providers row: _id and user_id as longs at parameters 1 and 2, then the nine
         * text columns at 3 to 11, each null or absent value written as "". Both id keys must be
         * present and readable as longs, or unboxing throws NullPointerException partway through
         * binding.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            // USER_ID has ordinal 1, so it is parameter 2, matching the second name in
            // getBulkInsertString.
            stmt.bindLong(Columns.USER_ID.getIndex() + 1, in.getAsLong(Columns.USER_ID.getName()));
            {
                String value = in.getAsString(Columns.NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.NAME.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DESCRIPTION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DESCRIPTION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PHONE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PHONE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.EMAIL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.EMAIL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.WEBSITE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.WEBSITE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.LOGO_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.LOGO_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.LOCATION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.LOCATION.getIndex() + 1, value);
            }
            {
                // A count supplied as a number is converted to text by getAsString, for example
                // Long 120 becomes "120", which matches the column's text type.
                String value = in.getAsString(Columns.STORY_VIEWS_COUNT.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.STORY_VIEWS_COUNT.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.FOLLOWERS_COUNT.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.FOLLOWERS_COUNT.getIndex() + 1, value);
            }
        }

        /**
         * Builds INSERT INTO providers ( _id, user_id, ..., followers_count ) VALUES with eleven
         * placeholders, in the same order as Columns so that ordinal plus one addresses the right
         * parameter.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(", ");
                builder.append(Columns.NAME.getName()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(", ");
                builder.append(Columns.PHONE.getName()).append(", ");
                builder.append(Columns.EMAIL.getName()).append(", ");
                builder.append(Columns.WEBSITE.getName()).append(", ");
                builder.append(Columns.LOGO_URL.getName()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(", ");
                builder.append(Columns.STORY_VIEWS_COUNT.getName()).append(", ");
                builder.append(Columns.FOLLOWERS_COUNT.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//Group
    public static final class Groups extends MWNUsersContent {

        private Groups(){};

        /**
         * Table name. It also prefixes the two index names groups_user_id and groups_provider_id.
         */
        public static final String TABLE_NAME = "groups";
        private static final String LOG_TAG = Groups.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + Groups.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-groups";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-groups";
        
        /**
         * Columns of the groups table. user_id and provider_id are integers and each gets its own
         * index. provider is a separate text column that is bound independently of provider_id.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            USER_ID("user_id", "integer"),
            PROVIDER_ID("provider_id", "integer"),
            PROVIDER("provider", "text"),
            GROUP_NAME("group_name", "text"),
            DESCRIPTION("description", "text"),
            LOCATION("location", "text"),
            LOGO_URL("logo_url", "text");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.USER_ID.getName(),
            Columns.PROVIDER_ID.getName(),
            Columns.PROVIDER.getName(),
            Columns.GROUP_NAME.getName(),
            Columns.DESCRIPTION.getName(),
            Columns.LOCATION.getName(),
            Columns.LOGO_URL.getName(),
        };

        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(" ").append(Columns.USER_ID.getType()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(" ").append(Columns.PROVIDER_ID.getType()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(" ").append(Columns.PROVIDER.getType()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(" ").append(Columns.GROUP_NAME.getType()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(" ").append(Columns.DESCRIPTION.getType()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(" ").append(Columns.LOCATION.getType()).append(", ");
                builder.append(Columns.LOGO_URL.getName()).append(" ").append(Columns.LOGO_URL.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            // First of two indexes, on user_id. Each CREATE INDEX is issued through its own
            // execSQL call because execSQL runs a single statement, not a semicolon-separated
            // list.
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.USER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.USER_ID.getName()).append(");");

            db.execSQL(builder.toString());

            // setLength(0) clears the previous index statement before the provider_id index is
            // built. Without it the two statements would be joined into one string.
            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.PROVIDER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.PROVIDER_ID.getName()).append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Same policy as the other tables at version 2: below 2 the groups table and both indexes
         * are dropped and recreated, equal versions are left alone, and anything else throws
         * IllegalStateException.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * Binds one groups row: _id, user_id and provider_id as longs at parameters 1 to 3, then
         * the five text columns at 4 to 8, each null or absent value written as "".
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            stmt.bindLong(Columns.USER_ID.getIndex() + 1, in.getAsLong(Columns.USER_ID.getName()));
            // PROVIDER_ID has ordinal 2, so it is parameter 3. A missing provider_id key fails
            // unboxing here, after _id and user_id have already been bound.
            stmt.bindLong(Columns.PROVIDER_ID.getIndex() + 1, in.getAsLong(Columns.PROVIDER_ID.getName()));
            {
                String value = in.getAsString(Columns.PROVIDER.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.GROUP_NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.GROUP_NAME.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DESCRIPTION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DESCRIPTION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.LOCATION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.LOCATION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.LOGO_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.LOGO_URL.getIndex() + 1, value);
            }
        }

        /**
         * Produces INSERT INTO groups ( _id, user_id, provider_id, provider, group_name,
         * description, location, logo_url ) VALUES with eight placeholders. A duplicate _id makes
         * the execution fail on the primary key instead of replacing the row.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(", ");
                builder.append(Columns.LOGO_URL.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//Category
    public static final class Categories extends MWNUsersContent {

        private Categories(){};

        /**
         * Name of the categories table. The URI ends in "/categories".
         */
        public static final String TABLE_NAME = "categories";
        private static final String LOG_TAG = Categories.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + Categories.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-categories";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-categories";
        
        /**
         * Three columns: _id, an integer priority and the category name, in that binding order.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            PRIORITY("priority", "integer"),
            CATEGORY_NAME("category_name", "text");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.PRIORITY.getName(),
            Columns.CATEGORY_NAME.getName(),
        };

        /**
         * Runs CREATE TABLE categories (_id integer, priority integer, category_name text, PRIMARY
         * KEY (_id), UNIQUE (_id)); and creates no additional index.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.PRIORITY.getName()).append(" ").append(Columns.PRIORITY.getType()).append(", ");
                builder.append(Columns.CATEGORY_NAME.getName()).append(" ").append(Columns.CATEGORY_NAME.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());
        }

        /**
         * oldV 0 or 1 rebuilds an empty categories table, and oldV equal to newV keeps the data.
         * Any other pair throws IllegalStateException without changing the table.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * Binds _id and priority as longs at parameters 1 and 2, and category_name at 3. priority
         * must be present, since a null Long cannot be unboxed for bindLong; only the name falls
         * back to "".
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            stmt.bindLong(Columns.PRIORITY.getIndex() + 1, in.getAsLong(Columns.PRIORITY.getName()));
            {
                String value = in.getAsString(Columns.CATEGORY_NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.CATEGORY_NAME.getIndex() + 1, value);
            }
        }

        /**
         * Returns INSERT INTO categories ( _id, priority, category_name ) VALUES (?, ?, ?), whose
         * three placeholders match the three bind calls.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.PRIORITY.getName()).append(", ");
                builder.append(Columns.CATEGORY_NAME.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?)");
            
            return builder.toString();
        }
    }

//Topic
    public static final class Topics extends MWNUsersContent {

        private Topics(){};

        /**
         * Table name for topics. It is also used for the single index topics_user_id.
         */
        public static final String TABLE_NAME = "topics";
        private static final String LOG_TAG = Topics.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + Topics.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-topics";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-topics";
        
        /**
         * Fifteen columns for topics. Only _id and user_id are integers. category_id is declared
         * text here and bound with bindString, unlike the integer category_id of userToProviders
         * and the two feed tables.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            USER_ID("user_id", "integer"),
            TITLE("title", "text"),
            DESCRIPTION("description", "text"),
            SEARCH("search", "text"),
            COUNTRY("country", "text"),
            STATE("state", "text"),
            CITY("city", "text"),
            ZIP_CODE("zip_code", "text"),
            DISTANCE("distance", "text"),
            NETWORK("network", "text"),
            CATEGORY_ID("category_id", "text"),
            CATEGORY_NAME("category_name", "text"),
            PROVIDER("provider", "text"),
            GROUP_NAME("group_name", "text");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.USER_ID.getName(),
            Columns.TITLE.getName(),
            Columns.DESCRIPTION.getName(),
            Columns.SEARCH.getName(),
            Columns.COUNTRY.getName(),
            Columns.STATE.getName(),
            Columns.CITY.getName(),
            Columns.ZIP_CODE.getName(),
            Columns.DISTANCE.getName(),
            Columns.NETWORK.getName(),
            Columns.CATEGORY_ID.getName(),
            Columns.CATEGORY_NAME.getName(),
            Columns.PROVIDER.getName(),
            Columns.GROUP_NAME.getName(),
        };

        /**
         * Writes the fifteen typed columns and the key constraints, then adds the topics_user_id
         * index in a separate statement once the table exists.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(" ").append(Columns.USER_ID.getType()).append(", ");
                builder.append(Columns.TITLE.getName()).append(" ").append(Columns.TITLE.getType()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(" ").append(Columns.DESCRIPTION.getType()).append(", ");
                builder.append(Columns.SEARCH.getName()).append(" ").append(Columns.SEARCH.getType()).append(", ");
                builder.append(Columns.COUNTRY.getName()).append(" ").append(Columns.COUNTRY.getType()).append(", ");
                builder.append(Columns.STATE.getName()).append(" ").append(Columns.STATE.getType()).append(", ");
                builder.append(Columns.CITY.getName()).append(" ").append(Columns.CITY.getType()).append(", ");
                builder.append(Columns.ZIP_CODE.getName()).append(" ").append(Columns.ZIP_CODE.getType()).append(", ");
                builder.append(Columns.DISTANCE.getName()).append(" ").append(Columns.DISTANCE.getType()).append(", ");
                builder.append(Columns.NETWORK.getName()).append(" ").append(Columns.NETWORK.getType()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(" ").append(Columns.CATEGORY_ID.getType()).append(", ");
                builder.append(Columns.CATEGORY_NAME.getName()).append(" ").append(Columns.CATEGORY_NAME.getType()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(" ").append(Columns.PROVIDER.getType()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(" ").append(Columns.GROUP_NAME.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.USER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.USER_ID.getName()).append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Below version 2 the topics rows are discarded by drop and recreate. From version 2 on,
         * only oldV equal to newV is accepted; for example oldV 2 with newV 3 throws
         * IllegalStateException.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * Binds _id and user_id as longs and the thirteen text columns as strings, in enum order
         * across parameters 1 to 15. Each text value that is missing becomes "", including
         * category_id, which is text in this table.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            stmt.bindLong(Columns.USER_ID.getIndex() + 1, in.getAsLong(Columns.USER_ID.getName()));
            {
                String value = in.getAsString(Columns.TITLE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.TITLE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DESCRIPTION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DESCRIPTION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.SEARCH.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.SEARCH.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.COUNTRY.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.COUNTRY.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.STATE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.STATE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.CITY.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.CITY.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.ZIP_CODE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.ZIP_CODE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DISTANCE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DISTANCE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.NETWORK.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.NETWORK.getIndex() + 1, value);
            }
            {
                // category_id is fetched with getAsString, so a Long placed under this key is
                // stored as its decimal text; for example 12 becomes "12".
                String value = in.getAsString(Columns.CATEGORY_ID.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.CATEGORY_ID.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.CATEGORY_NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.CATEGORY_NAME.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PROVIDER.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.GROUP_NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.GROUP_NAME.getIndex() + 1, value);
            }
        }

        /**
         * Builds the topics INSERT with fifteen columns and fifteen placeholders. Its list runs
         * from _id to group_name in exactly the enum order.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(", ");
                builder.append(Columns.TITLE.getName()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(", ");
                builder.append(Columns.SEARCH.getName()).append(", ");
                builder.append(Columns.COUNTRY.getName()).append(", ");
                builder.append(Columns.STATE.getName()).append(", ");
                builder.append(Columns.CITY.getName()).append(", ");
                builder.append(Columns.ZIP_CODE.getName()).append(", ");
                builder.append(Columns.DISTANCE.getName()).append(", ");
                builder.append(Columns.NETWORK.getName()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(", ");
                builder.append(Columns.CATEGORY_NAME.getName()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//UserToProvider
    public static final class UserToProviders extends MWNUsersContent {

        private UserToProviders(){};

        /**
         * Name of the link table. Its mixed-case spelling appears unchanged in the URI, the SQL
         * and the three index names.
         */
        public static final String TABLE_NAME = "userToProviders";
        private static final String LOG_TAG = UserToProviders.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + UserToProviders.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-usertoproviders";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-usertoproviders";
        
        /**
         * Four integer columns: a row id plus user_id, provider_id and category_id, each of which
         * createTable indexes separately.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            USER_ID("user_id", "integer"),
            PROVIDER_ID("provider_id", "integer"),
            CATEGORY_ID("category_id", "integer");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.USER_ID.getName(),
            Columns.PROVIDER_ID.getName(),
            Columns.CATEGORY_ID.getName(),
        };

        /**
         * Creates the table and then three single-column indexes, userToProviders_user_id,
         * userToProviders_provider_id and userToProviders_category_id, each in its own execSQL
         * call after the table exists.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(" ").append(Columns.USER_ID.getType()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(" ").append(Columns.PROVIDER_ID.getType()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(" ").append(Columns.CATEGORY_ID.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.USER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.USER_ID.getName()).append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.PROVIDER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.PROVIDER_ID.getName()).append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.CATEGORY_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.CATEGORY_ID.getName()).append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Versions below 2 drop and recreate the link table together with its three indexes. From
         * version 2 on, oldV must equal newV, or IllegalStateException is thrown.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * All four columns are longs, so nothing here falls back to an empty string. Every key
         * must be present and readable as a long, or the unboxing for bindLong throws
         * NullPointerException.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            stmt.bindLong(Columns.USER_ID.getIndex() + 1, in.getAsLong(Columns.USER_ID.getName()));
            stmt.bindLong(Columns.PROVIDER_ID.getIndex() + 1, in.getAsLong(Columns.PROVIDER_ID.getName()));
            stmt.bindLong(Columns.CATEGORY_ID.getIndex() + 1, in.getAsLong(Columns.CATEGORY_ID.getName()));
        }

        /**
         * Returns INSERT INTO userToProviders ( _id, user_id, provider_id, category_id ) VALUES
         * (?, ?, ?, ?).
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.USER_ID.getName()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//UserHeadline
    public static final class UsersHeadlinesFeed extends MWNUsersContent {

        private UsersHeadlinesFeed(){};

        /**
         * Table name for the headlines feed. It prefixes the indexes on provider_id, category_id
         * and group_id.
         */
        public static final String TABLE_NAME = "usersHeadlinesFeed";
        private static final String LOG_TAG = UsersHeadlinesFeed.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + UsersHeadlinesFeed.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-usersheadlinesfeed";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-usersheadlinesfeed";
        
        /**
         * Twenty-two columns in binding order. The integers are _id, provider_id, category_id,
         * group_id and watch_later; everything else, including provider_followers, story_views and
         * publish_date, is text.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            PROVIDER_ID("provider_id", "integer"),
            PROVIDER("provider", "text"),
            PROVIDER_LOGO_URL("provider_logo_url", "text"),
            PROVIDER_FOLLOWERS("provider_followers", "text"),
            CATEGORY_ID("category_id", "integer"),
            CATEGORY("category", "text"),
            GROUP_ID("group_id", "integer"),
            GROUP_NAME("group_name", "text"),
            TITLE("title", "text"),
            DESCRIPTION("description", "text"),
            LOCATION("location", "text"),
            THUMBNAIL_URL("thumbnail_url", "text"),
            POSTER_URL("poster_url", "text"),
            VIDEO_EMBED_URL("video_embed_url", "text"),
            VIDEO_SD_URL("video_sd_url", "text"),
            VIDEO_HD_URL("video_hd_url", "text"),
            DURATION("duration", "text"),
            MORE_INFO_URL("more_info_url", "text"),
            PUBLISH_DATE("publish_date", "text"),
            STORY_VIEWS("story_views", "text"),
            /**
             * watch_later is last, so its ordinal is 21 and it binds to parameter 22, the final
             * placeholder.
             */
            WATCH_LATER("watch_later", "integer");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.PROVIDER_ID.getName(),
            Columns.PROVIDER.getName(),
            Columns.PROVIDER_LOGO_URL.getName(),
            Columns.PROVIDER_FOLLOWERS.getName(),
            Columns.CATEGORY_ID.getName(),
            Columns.CATEGORY.getName(),
            Columns.GROUP_ID.getName(),
            Columns.GROUP_NAME.getName(),
            Columns.TITLE.getName(),
            Columns.DESCRIPTION.getName(),
            Columns.LOCATION.getName(),
            Columns.THUMBNAIL_URL.getName(),
            Columns.POSTER_URL.getName(),
            Columns.VIDEO_EMBED_URL.getName(),
            Columns.VIDEO_SD_URL.getName(),
            Columns.VIDEO_HD_URL.getName(),
            Columns.DURATION.getName(),
            Columns.MORE_INFO_URL.getName(),
            Columns.PUBLISH_DATE.getName(),
            Columns.STORY_VIEWS.getName(),
            Columns.WATCH_LATER.getName(),
        };

        /**
         * Creates the table with all twenty-two typed columns, then three indexes in separate
         * statements. The layout matches usersHomeFeed; only the table and index names differ.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(" ").append(Columns.PROVIDER_ID.getType()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(" ").append(Columns.PROVIDER.getType()).append(", ");
                builder.append(Columns.PROVIDER_LOGO_URL.getName()).append(" ").append(Columns.PROVIDER_LOGO_URL.getType()).append(", ");
                builder.append(Columns.PROVIDER_FOLLOWERS.getName()).append(" ").append(Columns.PROVIDER_FOLLOWERS.getType()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(" ").append(Columns.CATEGORY_ID.getType()).append(", ");
                builder.append(Columns.CATEGORY.getName()).append(" ").append(Columns.CATEGORY.getType()).append(", ");
                builder.append(Columns.GROUP_ID.getName()).append(" ").append(Columns.GROUP_ID.getType()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(" ").append(Columns.GROUP_NAME.getType()).append(", ");
                builder.append(Columns.TITLE.getName()).append(" ").append(Columns.TITLE.getType()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(" ").append(Columns.DESCRIPTION.getType()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(" ").append(Columns.LOCATION.getType()).append(", ");
                builder.append(Columns.THUMBNAIL_URL.getName()).append(" ").append(Columns.THUMBNAIL_URL.getType()).append(", ");
                builder.append(Columns.POSTER_URL.getName()).append(" ").append(Columns.POSTER_URL.getType()).append(", ");
                builder.append(Columns.VIDEO_EMBED_URL.getName()).append(" ").append(Columns.VIDEO_EMBED_URL.getType()).append(", ");
                builder.append(Columns.VIDEO_SD_URL.getName()).append(" ").append(Columns.VIDEO_SD_URL.getType()).append(", ");
                builder.append(Columns.VIDEO_HD_URL.getName()).append(" ").append(Columns.VIDEO_HD_URL.getType()).append(", ");
                builder.append(Columns.DURATION.getName()).append(" ").append(Columns.DURATION.getType()).append(", ");
                builder.append(Columns.MORE_INFO_URL.getName()).append(" ").append(Columns.MORE_INFO_URL.getType()).append(", ");
                builder.append(Columns.PUBLISH_DATE.getName()).append(" ").append(Columns.PUBLISH_DATE.getType()).append(", ");
                builder.append(Columns.STORY_VIEWS.getName()).append(" ").append(Columns.STORY_VIEWS.getType()).append(", ");
                builder.append(Columns.WATCH_LATER.getName()).append(" ").append(Columns.WATCH_LATER.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            // Indexes the three id columns the table carries. The names come out as
            // usersHeadlinesFeed_provider_id, usersHeadlinesFeed_category_id and
            // usersHeadlinesFeed_group_id.
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.PROVIDER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.PROVIDER_ID.getName()).append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.CATEGORY_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.CATEGORY_ID.getName()).append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.GROUP_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.GROUP_ID.getName()).append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Below version 2 the feed rows are dropped with the table and it is recreated empty.
         * Equal versions keep the rows, and any other version pair throws IllegalStateException.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * Binds one feed row in enum order, with long and string binds interleaved: _id and
         * provider_id first, three text fields, category_id, category, group_id, then text fields
         * through story_views, and finally watch_later. Each long key must be present; a missing
         * text key is written as "".
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            stmt.bindLong(Columns.PROVIDER_ID.getIndex() + 1, in.getAsLong(Columns.PROVIDER_ID.getName()));
            {
                String value = in.getAsString(Columns.PROVIDER.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PROVIDER_LOGO_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER_LOGO_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PROVIDER_FOLLOWERS.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER_FOLLOWERS.getIndex() + 1, value);
            }
            // category_id has ordinal 5, so it is parameter 6. It sits between text columns, which
            // is why the long binds are not grouped at the start as in the other tables.
            stmt.bindLong(Columns.CATEGORY_ID.getIndex() + 1, in.getAsLong(Columns.CATEGORY_ID.getName()));
            {
                String value = in.getAsString(Columns.CATEGORY.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.CATEGORY.getIndex() + 1, value);
            }
            // group_id has ordinal 7 and is bound at parameter 8.
            stmt.bindLong(Columns.GROUP_ID.getIndex() + 1, in.getAsLong(Columns.GROUP_ID.getName()));
            {
                String value = in.getAsString(Columns.GROUP_NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.GROUP_NAME.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.TITLE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.TITLE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DESCRIPTION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DESCRIPTION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.LOCATION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.LOCATION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.THUMBNAIL_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.THUMBNAIL_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.POSTER_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.POSTER_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.VIDEO_EMBED_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.VIDEO_EMBED_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.VIDEO_SD_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.VIDEO_SD_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.VIDEO_HD_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.VIDEO_HD_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DURATION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DURATION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.MORE_INFO_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.MORE_INFO_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PUBLISH_DATE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PUBLISH_DATE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.STORY_VIEWS.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.STORY_VIEWS.getIndex() + 1, value);
            }
            // watch_later is bound with bindLong, so each row must supply it. A missing key fails
            // unboxing after all earlier parameters have been bound.
            stmt.bindLong(Columns.WATCH_LATER.getIndex() + 1, in.getAsLong(Columns.WATCH_LATER.getName()));
        }

        /**
         * Builds the INSERT for usersHeadlinesFeed with twenty-two columns and twenty-two
         * placeholders in enum order. The string is identical to the home feed's except for the
         * table name.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(", ");
                builder.append(Columns.PROVIDER_LOGO_URL.getName()).append(", ");
                builder.append(Columns.PROVIDER_FOLLOWERS.getName()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(", ");
                builder.append(Columns.CATEGORY.getName()).append(", ");
                builder.append(Columns.GROUP_ID.getName()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(", ");
                builder.append(Columns.TITLE.getName()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(", ");
                builder.append(Columns.THUMBNAIL_URL.getName()).append(", ");
                builder.append(Columns.POSTER_URL.getName()).append(", ");
                builder.append(Columns.VIDEO_EMBED_URL.getName()).append(", ");
                builder.append(Columns.VIDEO_SD_URL.getName()).append(", ");
                builder.append(Columns.VIDEO_HD_URL.getName()).append(", ");
                builder.append(Columns.DURATION.getName()).append(", ");
                builder.append(Columns.MORE_INFO_URL.getName()).append(", ");
                builder.append(Columns.PUBLISH_DATE.getName()).append(", ");
                builder.append(Columns.STORY_VIEWS.getName()).append(", ");
                builder.append(Columns.WATCH_LATER.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//UserHeadlineCount
    public static final class UsersHeadlinesFeedCount extends MWNUsersContent {

        private UsersHeadlinesFeedCount(){};

        /**
         * Name of the table that holds a count. Its rows get their _id from SQLite rather than
         * from the caller.
         */
        public static final String TABLE_NAME = "usersHeadlinesFeedCount";
        private static final String LOG_TAG = UsersHeadlinesFeedCount.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + UsersHeadlinesFeedCount.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-usersheadlinesfeedcount";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-usersheadlinesfeedcount";
        
        /**
         * Two columns: an auto-assigned _id and the integer count.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            COUNT("count", "integer");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.COUNT.getName(),
        };

        /**
         * Declares _id inline as integer PRIMARY KEY AUTOINCREMENT, so SQLite gives each new row a
         * larger id than any it has used before in this table, and the bulk insert never binds
         * _id. The UNIQUE clause is the only table-level constraint.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                // AUTOINCREMENT is accepted only on an INTEGER PRIMARY KEY column, so ID's type
                // must stay integer for this statement to run.
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" PRIMARY KEY AUTOINCREMENT, ");
                builder.append(Columns.COUNT.getName()).append(" ").append(Columns.COUNT.getType()).append(", ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Same version policy as the feed tables: below 2 the table is dropped and recreated,
         * equal versions are kept, and any other pair throws IllegalStateException.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        // The id is autoincremented, so count is the only bound parameter
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            // The position is written as 1 rather than COUNT.getIndex() + 1. That would give 2 and
            // address a placeholder the one-parameter statement does not have.
            stmt.bindLong(1, in.getAsLong(Columns.COUNT.getName()));
        }

        /**
         * Returns INSERT INTO usersHeadlinesFeedCount ( count ) VALUES (?). Each execution adds a
         * new row rather than updating an existing one, since no id is supplied.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.COUNT.getName()).append(" ");
            builder.append(") VALUES (?)");
            
            return builder.toString();
        }
    }

//UserHome
    public static final class UsersHomeFeed extends MWNUsersContent {

        private UsersHomeFeed(){};

        /**
         * Table name for the home feed. It is also the prefix of its three index names and the
         * last URI segment.
         */
        public static final String TABLE_NAME = "usersHomeFeed";
        private static final String LOG_TAG = UsersHomeFeed.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + UsersHomeFeed.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-usershomefeed";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-usershomefeed";
        
        /**
         * Same twenty-two columns, types and order as usersHeadlinesFeed, so a row built for one
         * feed uses the same keys and parameter positions in the other. The two enums are
         * separate, though, and each must be edited on its own.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            PROVIDER_ID("provider_id", "integer"),
            PROVIDER("provider", "text"),
            PROVIDER_LOGO_URL("provider_logo_url", "text"),
            PROVIDER_FOLLOWERS("provider_followers", "text"),
            CATEGORY_ID("category_id", "integer"),
            CATEGORY("category", "text"),
            GROUP_ID("group_id", "integer"),
            GROUP_NAME("group_name", "text"),
            TITLE("title", "text"),
            DESCRIPTION("description", "text"),
            LOCATION("location", "text"),
            THUMBNAIL_URL("thumbnail_url", "text"),
            POSTER_URL("poster_url", "text"),
            VIDEO_EMBED_URL("video_embed_url", "text"),
            VIDEO_SD_URL("video_sd_url", "text"),
            VIDEO_HD_URL("video_hd_url", "text"),
            DURATION("duration", "text"),
            MORE_INFO_URL("more_info_url", "text"),
            PUBLISH_DATE("publish_date", "text"),
            STORY_VIEWS("story_views", "text"),
            WATCH_LATER("watch_later", "integer");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.PROVIDER_ID.getName(),
            Columns.PROVIDER.getName(),
            Columns.PROVIDER_LOGO_URL.getName(),
            Columns.PROVIDER_FOLLOWERS.getName(),
            Columns.CATEGORY_ID.getName(),
            Columns.CATEGORY.getName(),
            Columns.GROUP_ID.getName(),
            Columns.GROUP_NAME.getName(),
            Columns.TITLE.getName(),
            Columns.DESCRIPTION.getName(),
            Columns.LOCATION.getName(),
            Columns.THUMBNAIL_URL.getName(),
            Columns.POSTER_URL.getName(),
            Columns.VIDEO_EMBED_URL.getName(),
            Columns.VIDEO_SD_URL.getName(),
            Columns.VIDEO_HD_URL.getName(),
            Columns.DURATION.getName(),
            Columns.MORE_INFO_URL.getName(),
            Columns.PUBLISH_DATE.getName(),
            Columns.STORY_VIEWS.getName(),
            Columns.WATCH_LATER.getName(),
        };

        /**
         * Creates usersHomeFeed with the shared feed layout, then indexes provider_id, category_id
         * and group_id, each as a separate statement after the table exists.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(" ").append(Columns.PROVIDER_ID.getType()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(" ").append(Columns.PROVIDER.getType()).append(", ");
                builder.append(Columns.PROVIDER_LOGO_URL.getName()).append(" ").append(Columns.PROVIDER_LOGO_URL.getType()).append(", ");
                builder.append(Columns.PROVIDER_FOLLOWERS.getName()).append(" ").append(Columns.PROVIDER_FOLLOWERS.getType()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(" ").append(Columns.CATEGORY_ID.getType()).append(", ");
                builder.append(Columns.CATEGORY.getName()).append(" ").append(Columns.CATEGORY.getType()).append(", ");
                builder.append(Columns.GROUP_ID.getName()).append(" ").append(Columns.GROUP_ID.getType()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(" ").append(Columns.GROUP_NAME.getType()).append(", ");
                builder.append(Columns.TITLE.getName()).append(" ").append(Columns.TITLE.getType()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(" ").append(Columns.DESCRIPTION.getType()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(" ").append(Columns.LOCATION.getType()).append(", ");
                builder.append(Columns.THUMBNAIL_URL.getName()).append(" ").append(Columns.THUMBNAIL_URL.getType()).append(", ");
                builder.append(Columns.POSTER_URL.getName()).append(" ").append(Columns.POSTER_URL.getType()).append(", ");
                builder.append(Columns.VIDEO_EMBED_URL.getName()).append(" ").append(Columns.VIDEO_EMBED_URL.getType()).append(", ");
                builder.append(Columns.VIDEO_SD_URL.getName()).append(" ").append(Columns.VIDEO_SD_URL.getType()).append(", ");
                builder.append(Columns.VIDEO_HD_URL.getName()).append(" ").append(Columns.VIDEO_HD_URL.getType()).append(", ");
                builder.append(Columns.DURATION.getName()).append(" ").append(Columns.DURATION.getType()).append(", ");
                builder.append(Columns.MORE_INFO_URL.getName()).append(" ").append(Columns.MORE_INFO_URL.getType()).append(", ");
                builder.append(Columns.PUBLISH_DATE.getName()).append(" ").append(Columns.PUBLISH_DATE.getType()).append(", ");
                builder.append(Columns.STORY_VIEWS.getName()).append(" ").append(Columns.STORY_VIEWS.getType()).append(", ");
                builder.append(Columns.WATCH_LATER.getName()).append(" ").append(Columns.WATCH_LATER.getType()).append(", ");
                builder.append("PRIMARY KEY (").append(Columns.ID.getName()).append("), ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.PROVIDER_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.PROVIDER_ID.getName()).append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.CATEGORY_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.CATEGORY_ID.getName()).append(");");

            db.execSQL(builder.toString());

            builder.setLength(0);
            builder.append("CREATE INDEX ").append(TABLE_NAME).append("_").append(Columns.GROUP_ID.getName()).append(" on ").append(TABLE_NAME).append("(").append(Columns.GROUP_ID.getName()).append(");");

            db.execSQL(builder.toString());
        }

        /**
         * For oldV below 2 the home feed is dropped and rebuilt empty. For oldV from 2 on, only
         * oldV equal to newV passes; otherwise IllegalStateException is thrown.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        /**
         * Binds a home feed row exactly as the headlines binder does: five long columns that must
         * be present and seventeen text columns that default to "".
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            stmt.bindLong(Columns.ID.getIndex() + 1, in.getAsLong(Columns.ID.getName()));
            stmt.bindLong(Columns.PROVIDER_ID.getIndex() + 1, in.getAsLong(Columns.PROVIDER_ID.getName()));
            {
                String value = in.getAsString(Columns.PROVIDER.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PROVIDER_LOGO_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER_LOGO_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PROVIDER_FOLLOWERS.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PROVIDER_FOLLOWERS.getIndex() + 1, value);
            }
            // category_id has ordinal 5, so it is parameter 6.
            stmt.bindLong(Columns.CATEGORY_ID.getIndex() + 1, in.getAsLong(Columns.CATEGORY_ID.getName()));
            {
                String value = in.getAsString(Columns.CATEGORY.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.CATEGORY.getIndex() + 1, value);
            }
            stmt.bindLong(Columns.GROUP_ID.getIndex() + 1, in.getAsLong(Columns.GROUP_ID.getName()));
            {
                String value = in.getAsString(Columns.GROUP_NAME.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.GROUP_NAME.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.TITLE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.TITLE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DESCRIPTION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DESCRIPTION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.LOCATION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.LOCATION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.THUMBNAIL_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.THUMBNAIL_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.POSTER_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.POSTER_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.VIDEO_EMBED_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.VIDEO_EMBED_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.VIDEO_SD_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.VIDEO_SD_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.VIDEO_HD_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.VIDEO_HD_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.DURATION.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.DURATION.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.MORE_INFO_URL.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.MORE_INFO_URL.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.PUBLISH_DATE.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.PUBLISH_DATE.getIndex() + 1, value);
            }
            {
                String value = in.getAsString(Columns.STORY_VIEWS.getName());
                if (value == null)
                    value = "";

                stmt.bindString(Columns.STORY_VIEWS.getIndex() + 1, value);
            }
            // watch_later, at ordinal 21, fills parameter 22, the last placeholder.
            stmt.bindLong(Columns.WATCH_LATER.getIndex() + 1, in.getAsLong(Columns.WATCH_LATER.getName()));
        }

        /**
         * INSERT for usersHomeFeed with the twenty-two columns in enum order. A duplicate _id is
         * rejected by the primary key rather than overwriting the stored row.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.ID.getName()).append(", ");
                builder.append(Columns.PROVIDER_ID.getName()).append(", ");
                builder.append(Columns.PROVIDER.getName()).append(", ");
                builder.append(Columns.PROVIDER_LOGO_URL.getName()).append(", ");
                builder.append(Columns.PROVIDER_FOLLOWERS.getName()).append(", ");
                builder.append(Columns.CATEGORY_ID.getName()).append(", ");
                builder.append(Columns.CATEGORY.getName()).append(", ");
                builder.append(Columns.GROUP_ID.getName()).append(", ");
                builder.append(Columns.GROUP_NAME.getName()).append(", ");
                builder.append(Columns.TITLE.getName()).append(", ");
                builder.append(Columns.DESCRIPTION.getName()).append(", ");
                builder.append(Columns.LOCATION.getName()).append(", ");
                builder.append(Columns.THUMBNAIL_URL.getName()).append(", ");
                builder.append(Columns.POSTER_URL.getName()).append(", ");
                builder.append(Columns.VIDEO_EMBED_URL.getName()).append(", ");
                builder.append(Columns.VIDEO_SD_URL.getName()).append(", ");
                builder.append(Columns.VIDEO_HD_URL.getName()).append(", ");
                builder.append(Columns.DURATION.getName()).append(", ");
                builder.append(Columns.MORE_INFO_URL.getName()).append(", ");
                builder.append(Columns.PUBLISH_DATE.getName()).append(", ");
                builder.append(Columns.STORY_VIEWS.getName()).append(", ");
                builder.append(Columns.WATCH_LATER.getName()).append(" ");
            builder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
            return builder.toString();
        }
    }

//UserHomeCount
    public static final class UsersHomeFeedCount extends MWNUsersContent {

        private UsersHomeFeedCount(){};

        /**
         * Table for the home feed count, laid out like usersHeadlinesFeedCount.
         */
        public static final String TABLE_NAME = "usersHomeFeedCount";
        private static final String LOG_TAG = UsersHomeFeedCount.class.getSimpleName();

        public static final Uri CONTENT_URI = Uri.parse(MWNUsersContent.CONTENT_URI + "/" + UsersHomeFeedCount.TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/mwnusers-usershomefeedcount";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/mwnusers-usershomefeedcount";
        
        /**
         * An auto-assigned _id and an integer count, in that order.
         */
        public static enum Columns implements ColumnMetadata {
            ID("_id", "integer"),
            COUNT("count", "integer");

            
            private final String mName;
            private final String mType;
            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        };

        public static final String[] PROJECTION = {
            Columns.ID.getName(), 
            Columns.COUNT.getName(),
        };

        /**
         * Creates usersHomeFeedCount with an AUTOINCREMENT primary key on _id and the count
         * column. No other index is created.
         */
        public static void createTable(final SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
                builder.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(" PRIMARY KEY AUTOINCREMENT, ");
                builder.append(Columns.COUNT.getName()).append(" ").append(Columns.COUNT.getType()).append(", ");
                builder.append("UNIQUE (").append(Columns.ID.getName()).append(")");
            builder.append(");");

            db.execSQL(builder.toString());
        }

        /**
         * Below version 2 the table is dropped and recreated. Otherwise any oldV different from
         * newV throws IllegalStateException.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldV, final int newV) {

            if (oldV < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);
            } else if (oldV != newV) {
                throw new IllegalStateException( "Error upgrading the database to version " + newV);
            }
        }

        // The id is autoincremented, so count is the only bound parameter
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues in) {
            // Parameter 1 is the only placeholder in getBulkInsertString. count must be present,
            // or the unboxing for bindLong throws NullPointerException.
            stmt.bindLong(1, in.getAsLong(Columns.COUNT.getName()));
        }

        /**
         * Returns INSERT INTO usersHomeFeedCount ( count ) VALUES (?), leaving _id for SQLite to
         * assign.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();
            
            builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
                builder.append(Columns.COUNT.getName()).append(" ");
            builder.append(") VALUES (?)");
            
            return builder.toString();
        }
    }
}
