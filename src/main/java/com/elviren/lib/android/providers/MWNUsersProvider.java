/*
 * Serves a group of SQLite tables through Android's ContentProvider interface, with one writable
 * database handle that is opened on first use and then shared by every call. Each entry point
 * first maps the incoming Uri to a UriType constant through the static UriMatcher, and that
 * constant gives the table name and the MIME type. A collection Uri acts on the whole table with
 * the caller's selection. An item Uri ending in a numeric id narrows the selection to "_id = ?"
 * and puts the id first among the arguments. Table creation and upgrades are handed to the
 * MWNUsersContent table classes, and bulkInsert and applyBatch each run inside a database
 * transaction.
 */
package com.elviren.lib.android.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public final class MWNUsersProvider extends ContentProvider {

	static final boolean ACTIVATE_ALL_LOGS = false;
	/**
	 * Tag for the Log call made when the database is first created.
	 */
	private static final String LOG_TAG = MWNUsersProvider.class.getSimpleName();
	
	// The authority is the symbolic name for your provider
	public static final String AUTHORITY = "com.elviren.lib.android.providers.MWNUsersProvider";
	
	/**
	 * File name passed to DatabaseHelper each time getDatabase has to open the database.
	 */
	protected static final String DATABASE_NAME = "MWNUsers.db";
    /**
     * Handed to SQLiteOpenHelper; raising it makes the next getWritableDatabase call run onUpgrade
     * with the stored version and this one.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * The single handle used by every operation; only getDatabase assigns it, and that method is
     * synchronized, so two threads cannot both open it.
     */
    private SQLiteDatabase mDatabase;

    // does not create the database until the first time it's needed.
    // method is synchronized to prevent thread interference
    public synchronized SQLiteDatabase getDatabase(Context context) {
        // Reopens when the handle was never created or has since been closed; each reopen builds a
        // new DatabaseHelper.
        if (mDatabase == null ||!mDatabase.isOpen()) {
            mDatabase = (new DatabaseHelper(context, DATABASE_NAME))
                    .getWritableDatabase();
            if (mDatabase != null) {
                // Turns on SQLiteDatabase's own locking, since this one handle serves every caller
                // of the provider.
                mDatabase.setLockingEnabled(true);
            }
        }
        return mDatabase;
    }
    
	/**
	 * getWritableDatabase on this helper runs onCreate when the database file is missing and
	 * onUpgrade when its stored version is below DATABASE_VERSION.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG_TAG, "Creating MWNUsersProvider database");
			// Each table class creates its own table; a new table needs a line here, a line in
			// onUpgrade and its two UriType constants.
			MWNUsersContent.Users.createTable(db);
			MWNUsersContent.Providers.createTable(db);
			MWNUsersContent.Groups.createTable(db);
			MWNUsersContent.Topics.createTable(db);
			MWNUsersContent.Categories.createTable(db);
			MWNUsersContent.UserToProviders.createTable(db);
			MWNUsersContent.UsersHomeFeed.createTable(db);
			MWNUsersContent.UsersHeadlinesFeed.createTable(db);
			MWNUsersContent.UsersHomeFeedCount.createTable(db);
			MWNUsersContent.UsersHeadlinesFeedCount.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table class gets both versions and decides on its own what to change, so a
			// version bump reaches all ten tables.
			MWNUsersContent.Users.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.Providers.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.Groups.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.Topics.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.Categories.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.UserToProviders.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.UsersHomeFeed.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.UsersHeadlinesFeed.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.UsersHomeFeedCount.upgradeTable(db, oldVersion, newVersion);
			MWNUsersContent.UsersHeadlinesFeedCount.upgradeTable(db, oldVersion, newVersion);
		}

		/**
		 * Left empty, so no per-open setup is done on the handle.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
		}
	}

	@Override
	public boolean onCreate() {
		// Returns without touching the database; the file is opened on the first request, through
		// getDatabase.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown Uri makes matchUri throw IllegalArgumentException instead of returning null.
		return matchUri(uri).getType();
	}

	///////////////////////////////////////////////////////////////////////////
	// ContentProvider operations
	///////////////////////////////////////////////////////////////////////////
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        // An unknown Uri throws here, before any transaction begins; item Uris pass this check but
        // fall to the default case.
        UriType matchUri = matchUri(uri);
        final Context context = getContext();
        final SQLiteDatabase db = getDatabase(context);

        int count = 0;
        // All rows go into one transaction, so either every row is committed or none is.
        db.beginTransaction();
        try {
        	switch (matchUri) {
        		case USERS: {
		            // The statement is compiled once and reused for each row, so three rows mean
		            // one compile and three executions, and count is then 3.
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.Users.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.Users.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                // Clearing the bindings stops a column that the next row leaves unbound
		                // from keeping the previous row's value.
		                insert.clearBindings();
		            }
		            insert.close();
		            // Reached only after every row has executed; if an execute throws, this is
		            // skipped and endTransaction rolls back the rows already written.
		            db.setTransactionSuccessful();
		            // Counts the rows handed in, not rows confirmed by SQLite; an empty array
		            // gives 0, while a null array throws NullPointerException on length.
		            count = valuesArray.length;
        			break;
        		}
        		case PROVIDERS: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.Providers.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.Providers.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case GROUPS: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.Groups.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.Groups.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case TOPICS: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.Topics.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.Topics.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case CATEGORIES: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.Categories.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.Categories.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case USER_TO_PROVIDERS: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.UserToProviders.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.UserToProviders.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case USERS_HOME_FEED: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.UsersHomeFeed.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.UsersHomeFeed.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case USERS_HEADLINES_FEED: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.UsersHeadlinesFeed.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.UsersHeadlinesFeed.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case USERS_HOME_FEED_COUNT: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.UsersHomeFeedCount.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.UsersHomeFeedCount.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        		case USERS_HEADLINES_FEED_COUNT: {
		            SQLiteStatement insert = db.compileStatement(
		            		MWNUsersContent.UsersHeadlinesFeedCount.getBulkInsertString());
		            int len = valuesArray.length;
		            for (int i=0; i<len; i++) {
		                MWNUsersContent.UsersHeadlinesFeedCount.bindValuesInBulkInsert(insert, valuesArray[i]);
		                insert.execute();
		                insert.clearBindings();
		            }
		            insert.close();
		            db.setTransactionSuccessful();
		            count = valuesArray.length;
        			break;
        		}
        	
                // Item Uris such as users/5 end up here; the finally block still ends the
                // transaction, without marking it successful.
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
        	}
        } finally {
            db.endTransaction();
        }
        
        // Observers are notified even when no row was inserted, but not when an exception left the
        // method.
        context.getContentResolver().notifyChange(uri, null);
                
        return count;
    }
    
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Stays null when db.insert returns -1, which is how SQLiteDatabase reports a failed
		// insert.
		Uri newUri = null;
		long id;
		
		UriType matchUri = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		
		switch (matchUri) {
			case USERS:
			case PROVIDERS:
			case GROUPS:
			case TOPICS:
			case CATEGORIES:
			case USER_TO_PROVIDERS:
			case USERS_HOME_FEED:
			case USERS_HEADLINES_FEED:
			case USERS_HOME_FEED_COUNT:
			case USERS_HEADLINES_FEED_COUNT: {
				String table = matchUri.getTableName();
				// "foo" is the nullColumnHack, which SQLiteDatabase uses only when values is
				// empty.
				id = db.insert(table, "foo", values);
				if (id != -1) newUri = ContentUris.withAppendedId(uri, id);
				break;
			}
			// Item Uris are rejected here, because an insert always targets a whole table.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Sent even when the insert failed and newUri is null.
		context.getContentResolver().notifyChange(uri, null);
		return newUri;
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Every UriType constant appears in one of the two case groups, so c is set by a branch
        // unless db.query itself throws.
        Cursor c = null;

        UriType matchUri = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        switch (matchUri) {
			case USERS:
			case PROVIDERS:
			case GROUPS:
			case TOPICS:
			case CATEGORIES:
			case USER_TO_PROVIDERS:
			case USERS_HOME_FEED:
			case USERS_HEADLINES_FEED:
			case USERS_HOME_FEED_COUNT:
			case USERS_HEADLINES_FEED_COUNT: {
				String table = matchUri.getTableName();
				c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
			case USERS_ID:
			case PROVIDERS_ID:
			case GROUPS_ID:
			case TOPICS_ID:
			case CATEGORIES_ID:
			case USER_TO_PROVIDERS_ID:
			case USERS_HOME_FEED_ID:
			case USERS_HEADLINES_FEED_ID:
			case USERS_HOME_FEED_COUNT_ID:
			case USERS_HEADLINES_FEED_COUNT_ID: {
				// For "users/42" the path segments are "users" and "42", so index 1 is the id; it
				// is bound as an argument and never spliced into the SQL.
				String id = uri.getPathSegments().get(1);
				String table = matchUri.getTableName();
				// whereWithId puts "_id = ?" first, and addIdToSelectionArgs puts the id first, so
				// the placeholders and arguments stay aligned: "x = ?" with ["a"] becomes "_id = ?
				// AND (x = ?)" with ["42", "a"].
				selection = whereWithId(selection);
				selectionArgs = addIdToSelectionArgs(id, selectionArgs);
				c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			}
        }

        // Registering the cursor on the request Uri lets a later notifyChange on that Uri tell the
        // cursor's observers the data changed; a provider that reports itself temporary skips
        // this.
        if ( (c != null) && (!isTemporary()) ) {
            // Get a content resolver instance for this context, and register the
            // cursor for ContentObservers of the given URI
            c.setNotificationUri(getContext().getContentResolver(), /*Watch for changes to*/ uri);
        }

        return c;
    }
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Stays -1 only if no case matches; every current constant is listed, so a new UriType
		// constant missing from both groups would return -1.
		int result = -1;
		
		UriType matchUri = matchUri(uri);
		final SQLiteDatabase db = getDatabase(getContext());
		switch (matchUri) {
			case USERS:
			case PROVIDERS:
			case GROUPS:
			case TOPICS:
			case CATEGORIES:
			case USER_TO_PROVIDERS:
			case USERS_HOME_FEED:
			case USERS_HEADLINES_FEED:
			case USERS_HOME_FEED_COUNT:
			case USERS_HEADLINES_FEED_COUNT: {
				String table = matchUri.getTableName();
				// Returns the number of rows changed; a null selection updates every row of the
				// table.
				result = db.update(table, values, selection, selectionArgs);
				break;
			}
			case USERS_ID:
			case PROVIDERS_ID:
			case GROUPS_ID:
			case TOPICS_ID:
			case CATEGORIES_ID:
			case USER_TO_PROVIDERS_ID:
			case USERS_HOME_FEED_ID:
			case USERS_HEADLINES_FEED_ID:
			case USERS_HOME_FEED_COUNT_ID:
			case USERS_HEADLINES_FEED_COUNT_ID: {
				String id = uri.getPathSegments().get(1);
				String table = matchUri.getTableName();
				selection = whereWithId(selection);
				selectionArgs = addIdToSelectionArgs(id, selectionArgs);
				result = db.update(table, values, selection, selectionArgs);
				break;
			}
		}
		
		// Notifies on the request Uri whatever number of rows was changed, zero included.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Same -1 rule as update: it comes back only for a constant missing from both case groups.
		int result = -1;
		
		UriType matchUri = matchUri(uri);
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		switch (matchUri) {
			case USERS:
			case PROVIDERS:
			case GROUPS:
			case TOPICS:
			case CATEGORIES:
			case USER_TO_PROVIDERS:
			case USERS_HOME_FEED:
			case USERS_HEADLINES_FEED:
			case USERS_HOME_FEED_COUNT:
			case USERS_HEADLINES_FEED_COUNT: {
				String table = matchUri.getTableName();
				// SQLiteDatabase deletes every row of the table when selection is null.
				result = db.delete(table, selection, selectionArgs);
				break;
			}
			case USERS_ID:
			case PROVIDERS_ID:
			case GROUPS_ID:
			case TOPICS_ID:
			case CATEGORIES_ID:
			case USER_TO_PROVIDERS_ID:
			case USERS_HOME_FEED_ID:
			case USERS_HEADLINES_FEED_ID:
			case USERS_HOME_FEED_COUNT_ID:
			case USERS_HEADLINES_FEED_COUNT_ID: {
				String id = uri.getPathSegments().get(1);
				String table = matchUri.getTableName();
				selection = whereWithId(selection);
				selectionArgs = addIdToSelectionArgs(id, selectionArgs);
				result = db.delete(table, selection, selectionArgs);
				break;
			}
		}
		
		// Observers of the request Uri are told of the change even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	/**
	 * Each operation's apply calls back into this provider's insert, update, delete or query,
	 * which reuse the same handle and so run inside the transaction opened here. The results array
	 * is passed along so a later operation can refer back to an earlier result.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
		throws OperationApplicationException
	{
		final Context context = getContext();
		final SQLiteDatabase db = getDatabase(context);
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				final ContentProviderOperation operation = operations.get(i);
				results[i] = operation.apply(this, results, i);
				// When another thread is waiting for the database, this commits the work done so
				// far and starts a new transaction. A later failure then rolls back only the
				// operations run since the last yield.
				db.yieldIfContendedSafely();
			}
			// An exception from any apply skips this line, so endTransaction rolls back the
			// uncommitted operations and the exception reaches the caller.
			db.setTransactionSuccessful();
			return results;
		}
		finally {
			db.endTransaction();
		}
    }
	
	
	///////////////////////////////////////////////////////////////////////////
	// matching using UriMatcher
	///////////////////////////////////////////////////////////////////////////
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// forces the enum to load so that every pattern is registered in sUriMatcher
		UriType.values();
	}

	/**
	 * The constructor of each UriType registers its pattern with its ordinal as the match code, so
	 * the code indexes straight into the enum constants; for users/5 the code is 1, which is
	 * USERS_ID.
	 */
	private static UriType matchUri(Uri uri) {
		int code = sUriMatcher.match(uri);
		// UriMatcher.NO_MATCH is -1, so any negative code means the Uri matched no pattern.
		if (code >= 0)
			return UriType.class.getEnumConstants()[code];
		else
			throw new IllegalArgumentException("Unknown URI " + uri);
	}
	
	/**
	 * Declaration order fixes the ordinals used as match codes. sUriMatcher is declared above the
	 * static block that calls values(), so it already exists when these constructors register
	 * their patterns. In each pattern "#" matches one numeric path segment.
	 */
	private enum UriType {
		USERS ("users", "users", 
				"vnd.android.cursor.dir/mwnusers-users"),
		USERS_ID ("users/#", "users", 
				"vnd.android.cursor.item/mwnusers-users"),
		PROVIDERS ("providers", "providers", 
				"vnd.android.cursor.dir/mwnusers-providers"),
		PROVIDERS_ID ("providers/#", "providers", 
				"vnd.android.cursor.item/mwnusers-providers"),
		GROUPS ("groups", "groups", 
				"vnd.android.cursor.dir/mwnusers-groups"),
		GROUPS_ID ("groups/#", "groups", 
				"vnd.android.cursor.item/mwnusers-groups"),
		TOPICS ("topics", "topics", 
				"vnd.android.cursor.dir/mwnusers-topics"),
		TOPICS_ID ("topics/#", "topics", 
				"vnd.android.cursor.item/mwnusers-topics"),
		CATEGORIES ("categories", "categories", 
				"vnd.android.cursor.dir/mwnusers-categories"),
		CATEGORIES_ID ("categories/#", "categories", 
				"vnd.android.cursor.item/mwnusers-categories"),
		USER_TO_PROVIDERS ("userToProviders", "userToProviders", 
				"vnd.android.cursor.dir/mwnusers-usertoproviders"),
		USER_TO_PROVIDERS_ID ("userToProviders/#", "userToProviders", 
				"vnd.android.cursor.item/mwnusers-usertoproviders"),
		USERS_HOME_FEED ("usersHomeFeed", "usersHomeFeed", 
				"vnd.android.cursor.dir/mwnusers-usershomefeed"),
		USERS_HOME_FEED_ID ("usersHomeFeed/#", "usersHomeFeed", 
				"vnd.android.cursor.item/mwnusers-usershomefeed"),
		USERS_HEADLINES_FEED ("usersHeadlinesFeed", "usersHeadlinesFeed", 
				"vnd.android.cursor.dir/mwnusers-usersheadlinesfeed"),
		USERS_HEADLINES_FEED_ID ("usersHeadlinesFeed/#", "usersHeadlinesFeed", 
				"vnd.android.cursor.item/mwnusers-usersheadlinesfeed"),
		USERS_HOME_FEED_COUNT ("usersHomeFeedCount", "usersHomeFeedCount", 
				"vnd.android.cursor.dir/mwnusers-usershomefeedcount"),
		USERS_HOME_FEED_COUNT_ID ("usersHomeFeedCount/#", "usersHomeFeedCount", 
				"vnd.android.cursor.item/mwnusers-usershomefeedcount"),
		USERS_HEADLINES_FEED_COUNT ("usersHeadlinesFeedCount", "usersHeadlinesFeedCount", 
				"vnd.android.cursor.dir/mwnusers-usersheadlinesfeedcount"),
		USERS_HEADLINES_FEED_COUNT_ID ("usersHeadlinesFeedCount/#", "usersHeadlinesFeedCount", 
				"vnd.android.cursor.item/mwnusers-usersheadlinesfeedcount"),

		;
		
		private String mTableName;
		private String mType;
		
		/**
		 * The pattern is used only for registration and is not kept; itemType is what getType
		 * returns, for a whole table and for a single row alike.
		 */
		UriType(String pattern, String tableName, String itemType) {
			mTableName = tableName;
			mType = itemType;
			sUriMatcher.addURI(AUTHORITY, pattern, ordinal());
		}
		
		String getTableName() {
			return mTableName;
		}
		
		String getType() {
			return mType;
		}
	}
    
	///////////////////////////////////////////////////////////////////////////
	// other utilities
	///////////////////////////////////////////////////////////////////////////
	private String whereWithId(String selection) {
		// The parentheses keep an OR in the caller's selection inside the id check: "a = 1 OR b =
		// 2" becomes "_id = ? AND (a = 1 OR b = 2)", and a null selection gives just "_id = ?".
		StringBuilder sb = new StringBuilder(256);
		sb.append(BaseColumns._ID);
		sb.append(" = ?");
		if (selection != null) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}
		return sb.toString();
	}
	
	private String[] addIdToSelectionArgs(String id, String[] selectionArgs) {
		// With no caller arguments, the id becomes the only argument and matches the single
		// placeholder from whereWithId.
		if (selectionArgs == null) {
			return new String[] { id };
		} else {
			int oldLen = selectionArgs.length;
			String[] newArgs = new String[oldLen + 1];
			// The id goes at index 0 to match the leading "_id = ?", and the caller's arguments
			// move up by one in their original order.
			newArgs[0] = id;
			System.arraycopy(selectionArgs, 0, newArgs, 1, oldLen);
			return newArgs;
		}
	}
}
