/*
 * createOrUpdateAccount turns a parsed sign-in answer into a single account plus freshly written
 * tables, deleteUser wipes both stores and starts sign-in again, and getUser reads the tables back
 * into a User through load. Two static flags keep addAccount and requestToken from opening a
 * second AccountManager flow while one is open; their callbacks clear the flag and drop the cache.
 * The cache and the flags are changed only under sLock, and bind resets them when a different
 * application context uses the class.
 */
package com.elviren.lib.android.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elviren.lib.android.models.Category;
import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.models.UserToProvider;
import com.elviren.lib.android.models.factory.UserJsonFactory;
import com.elviren.lib.android.providers.MWNUsersContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user: the account of type ACCOUNT_TYPE with its token in AccountManager, and the
 * profile, channels, categories, topics, series and follow rows in MWNUsersProvider's tables. All
 * instances share one cached User, which is reloaded after every change to the store.
 */
public class UserManager {

	public static final String ACCOUNT_TYPE = "com.elviren.auth";
	public static final String AUTH_TOKEN_TYPE = "My World News";

	private static final Object sLock = new Object();
	private static User sUser;
	/** The application the cached user was loaded for. */
	private static Context sUserContext;
	/**
	 * True from addAccount until its callback runs; load copies it into each new User.
	 */
	private static boolean sAddingAccount;
	private static boolean sRequestingToken;

	/**
	 * Always the application context, so the check in bind compares the same object across
	 * activities and no activity is held.
	 */
	private final Context mContext;

	public UserManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Never null: without an account the user has id -1 and no token. The cached user is loaded
	 * again when the store has changed, and while it has no token.
	 */
	public User getUser(boolean refresh) {
		synchronized (sLock) {
			bind();
			// A user loaded before a token existed is not kept: each call reads the store again
			// until a token is found.
			if (sUser == null || sUser.missingToken()) {
				sUser = load(mContext);
			}
			return sUser;
		}
	}

	/**
	 * Stores the account that UserJsonFactory.parseResult gave and returns the same Bundle. An
	 * answer with errors, or an empty one, stores nothing. A reply without a token keeps the one
	 * stored.
	 */
	public static Bundle createOrUpdateAccount(Context context, Bundle bundle) {
		String email = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
		if (email == null) {
			return bundle;
		}
		AccountManager am = AccountManager.get(context);
		Account account = new Account(email, ACCOUNT_TYPE);
		String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
		// With no new token, the one already held for this account is reused and written back into
		// the bundle, so the caller sees it too; it is null if the account had none.
		if (token == null) {
			token = am.peekAuthToken(account, AUTH_TOKEN_TYPE);
			bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
		}
		// Any other account of this type is removed, so that only this account is kept.
		for (Account other : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (!other.equals(account)) {
				am.removeAccount(other, null, null);
			}
		}
		// addAccountExplicitly does not replace an account that already exists; the token is set
		// either way.
		am.addAccountExplicitly(account, null, null);
		am.setAuthToken(account, AUTH_TOKEN_TYPE, token);

		// Bundle.getInt gives 0 when there is no user_id.
		int userId = bundle.getInt("user_id");
		ContentResolver resolver = context.getContentResolver();
		// The tables are emptied before writing, so rows from an earlier user never mix with this
		// one's.
		clearTables(resolver);
		ContentValues user = new ContentValues();
		user.put(MWNUsersContent.Users.Columns.ID.getName(), userId);
		user.put(MWNUsersContent.Users.Columns.NAME.getName(), bundle.getString("name"));
		user.put(MWNUsersContent.Users.Columns.EMAIL.getName(), email);
		user.put(MWNUsersContent.Users.Columns.ZIP_CODE.getName(), bundle.getString("zip"));
		user.put(MWNUsersContent.Users.Columns.GENDER.getName(), bundle.getString("gender"));
		user.put(MWNUsersContent.Users.Columns.BIRTHDAY.getName(), bundle.getString("birthday"));
		user.put(MWNUsersContent.Users.Columns.TOKEN.getName(), token);
		resolver.insert(MWNUsersContent.Users.CONTENT_URI, user);

		// One list is reused for every table. insert empties it after each bulk insert, so each
		// table receives only its own rows, and a table with no parsed rows gets no insert at all.
		List<ContentValues> rows = new ArrayList<ContentValues>();
		ArrayList<Provider> providers = UserJsonFactory.parseProviders(bundle.getString("providers"));
		if (providers != null) {
			for (Provider provider : providers) {
				rows.add(provider.getContentValues(userId));
			}
		}
		insert(resolver, MWNUsersContent.Providers.CONTENT_URI, rows);
		ArrayList<Category> categories = UserJsonFactory.parseCategories(bundle.getString("categories"));
		if (categories != null) {
			for (Category category : categories) {
				rows.add(category.getContentValues());
			}
		}
		insert(resolver, MWNUsersContent.Categories.CONTENT_URI, rows);
		ArrayList<Group> groups = UserJsonFactory.parseGroups(bundle.getString("groups"));
		if (groups != null) {
			for (Group group : groups) {
				rows.add(group.getContentValues(userId));
			}
		}
		insert(resolver, MWNUsersContent.Groups.CONTENT_URI, rows);
		ArrayList<Topic> topics = UserJsonFactory.parseTopics(bundle.getString("topics"));
		if (topics != null) {
			for (Topic topic : topics) {
				rows.add(topic.getContentValues(userId));
			}
		}
		insert(resolver, MWNUsersContent.Topics.CONTENT_URI, rows);
		ArrayList<UserToProvider> follows = UserJsonFactory.parseUserToProviders(bundle.getString("userto_providers"));
		if (follows != null) {
			for (UserToProvider follow : follows) {
				rows.add(follow.getContentValues());
			}
		}
		insert(resolver, MWNUsersContent.UserToProviders.CONTENT_URI, rows);
		// Drops the cache, so the next getUser loads what was just written.
		synchronized (sLock) {
			sUser = null;
		}
		return bundle;
	}

	/**
	 * Signs out: removes the account and the user's data, then starts signing in again from the
	 * given activity.
	 */
	public void deleteUser(Activity activity) {
		AccountManager am = AccountManager.get(mContext);
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			am.removeAccount(account, null, null);
		}
		ContentResolver resolver = mContext.getContentResolver();
		clearTables(resolver);
		// Beyond clearTables, signing out also empties the home and headlines feeds and their
		// count tables.
		resolver.delete(MWNUsersContent.UsersHomeFeed.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.UsersHeadlinesFeed.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI, null, null);
		synchronized (sLock) {
			sUser = null;
		}
		addAccount(activity);
	}

	/**
	 * Asks AccountManager to add an account, which starts LoginActivity from the activity. The user
	 * is "adding an account" until that flow ends.
	 */
	public void addAccount(Activity activity) {
		synchronized (sLock) {
			bind();
			// A second call while the add-account flow is open returns here, so only one sign-in
			// screen is started.
			if (sAddingAccount) {
				return;
			}
			sAddingAccount = true;
		}
		// The flag is set under the lock, but the AccountManager call runs outside it. The
		// callback runs on the main thread because no Handler is given; it clears the flag and
		// drops the cache whatever the outcome.
		AccountManager.get(mContext).addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, activity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						synchronized (sLock) {
							sAddingAccount = false;
							sUser = null;
						}
					}
				}, null);
	}

	/**
	 * The token was refused: it is dropped, and AccountManager is asked for a new one, which signs
	 * the user in again from the activity.
	 */
	public void requestToken(Activity activity) {
		// The token read here is the one that is invalidated below.
		User user = getUser(false);
		AccountManager am = AccountManager.get(mContext);
		Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
		synchronized (sLock) {
			bind();
			// Returns without action when a token request is already open or there is no account
			// to ask for.
			if (sRequestingToken || accounts.length == 0) {
				return;
			}
			sRequestingToken = true;
		}
		// The refused token is invalidated first, so getAuthToken cannot hand the same cached
		// token back. Because the activity is given, AccountManager can start the sign-in screen
		// itself.
		am.invalidateAuthToken(ACCOUNT_TYPE, user.token);
		am.getAuthToken(accounts[0], AUTH_TOKEN_TYPE, null, activity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						synchronized (sLock) {
							sRequestingToken = false;
							sUser = null;
						}
					}
				}, null);
	}

	/** Forgets what was kept for another application (a new process). Call with sLock held. */
	private void bind() {
		// Compared by reference: any other application context resets the cached user and both
		// flags.
		if (sUserContext != mContext) {
			sUserContext = mContext;
			sUser = null;
			sAddingAccount = false;
			sRequestingToken = false;
		}
	}

	private static void clearTables(ContentResolver resolver) {
		resolver.delete(MWNUsersContent.Users.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.Providers.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.Categories.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.Groups.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.Topics.CONTENT_URI, null, null);
		resolver.delete(MWNUsersContent.UserToProviders.CONTENT_URI, null, null);
	}

	/** Inserts the rows and empties the list for the next table. */
	private static void insert(ContentResolver resolver, Uri uri, List<ContentValues> rows) {
		// An empty list inserts nothing and stays empty for the next table.
		if (!rows.isEmpty()) {
			resolver.bulkInsert(uri, rows.toArray(new ContentValues[rows.size()]));
			rows.clear();
		}
	}

	private static User load(Context context) {
		User user;
		synchronized (sLock) {
			// The new User is given the values of both flags as they are at this moment.
			user = new User(sAddingAccount, sRequestingToken);
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MWNUsersContent.Users.CONTENT_URI,
				MWNUsersContent.Users.PROJECTION, null, null, null);
		// With no cursor or no row, the user keeps the defaults its constructor gives.
		if (cursor == null) {
			return user;
		}
		try {
			if (!cursor.moveToFirst()) {
				return user;
			}
			user.id = cursor.getInt(MWNUsersContent.Users.Columns.ID.getIndex());
			// Empty strings become null; for example, a stored zip code of "" loads as null.
			user.name = emptyToNull(cursor.getString(MWNUsersContent.Users.Columns.NAME.getIndex()));
			user.email = emptyToNull(cursor.getString(MWNUsersContent.Users.Columns.EMAIL.getIndex()));
			user.zipCode = emptyToNull(cursor.getString(MWNUsersContent.Users.Columns.ZIP_CODE.getIndex()));
			user.gender = emptyToNull(cursor.getString(MWNUsersContent.Users.Columns.GENDER.getIndex()));
			user.birthday = emptyToNull(cursor.getString(MWNUsersContent.Users.Columns.BIRTHDAY.getIndex()));
			user.token = emptyToNull(cursor.getString(MWNUsersContent.Users.Columns.TOKEN.getIndex()));
		} finally {
			cursor.close();
		}
		// Providers, topics and follow rows are filtered by the loaded user's id; categories are
		// read whole.
		String[] byUser = new String[] { String.valueOf(user.id) };
		cursor = resolver.query(MWNUsersContent.Providers.CONTENT_URI,
				MWNUsersContent.Providers.PROJECTION, "user_id = ?", byUser, null);
		while (cursor != null && cursor.moveToNext()) {
			user.providers.add(new Provider(cursor));
		}
		close(cursor);
		cursor = resolver.query(MWNUsersContent.Categories.CONTENT_URI,
				MWNUsersContent.Categories.PROJECTION, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			user.categories.add(new Category(cursor));
		}
		close(cursor);
		cursor = resolver.query(MWNUsersContent.Topics.CONTENT_URI,
				MWNUsersContent.Topics.PROJECTION, "user_id = ?", byUser, null);
		while (cursor != null && cursor.moveToNext()) {
			user.topics.add(new Topic(cursor));
		}
		close(cursor);
		cursor = resolver.query(MWNUsersContent.UserToProviders.CONTENT_URI,
				MWNUsersContent.UserToProviders.PROJECTION, "user_id = ?", byUser, null);
		while (cursor != null && cursor.moveToNext()) {
			user.userToProviders.add(new UserToProvider(cursor));
		}
		close(cursor);
		return user;
	}

	private static void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private static String emptyToNull(String value) {
		return TextUtils.isEmpty(value) ? null : value;
	}
}
