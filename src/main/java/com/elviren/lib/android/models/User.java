package com.elviren.lib.android.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user, as UserManager loads it. A user without an account has id -1 and no token.
 */
public class User {

	/** The request header that carries the token, named like the response header it came in. */
	public static final String AUTH_TOKEN_HEADER = "auth_token";

	public int id = -1;
	public String name;
	public String email;
	public String zipCode;
	public String gender;
	/** "yyyy-MM-dd" */
	public String birthday;
	public String token;
	public List<Provider> providers = new ArrayList<Provider>();
	public List<Topic> topics = new ArrayList<Topic>();
	public ArrayList<Category> categories = new ArrayList<Category>();
	public List<UserToProvider> userToProviders = new ArrayList<UserToProvider>();

	private final boolean addingAccount;
	private final boolean requestingToken;

	/**
	 * @param addingAccount whether signing in is under way
	 * @param requestingToken whether a new token is being asked for
	 */
	public User(boolean addingAccount, boolean requestingToken) {
		this.addingAccount = addingAccount;
		this.requestingToken = requestingToken;
	}

	/**
	 * The headers that authenticate the user's requests.
	 */
	public HashMap<String, String> authParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!missingToken()) {
			params.put(AUTH_TOKEN_HEADER, token);
		}
		return params;
	}

	public boolean missingToken() {
		return TextUtils.isEmpty(token);
	}

	public boolean addingAccount() {
		return addingAccount;
	}

	public boolean requestingToken() {
		return requestingToken;
	}

	public boolean following(Provider provider) {
		return providers.contains(provider);
	}

	public boolean following(Provider provider, Category category) {
		return getUserToProvider(provider, category) != null;
	}

	/**
	 * The follow row for the channel and category, or null when the user does not follow them.
	 */
	public UserToProvider getUserToProvider(Provider provider, Category category) {
		for (UserToProvider row : userToProviders) {
			if (row.provider_id == provider.id && row.category_id == category.id) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The advertising id's setting comes from Google Play services, which the app does without:
	 * tracking is taken as allowed.
	 */
	public boolean isLimitAdTrackingEnabled() {
		return false;
	}

	public String birthYear() {
		return birthday.split("-")[0];
	}

	/** Zero-based, as GregorianCalendar takes it. */
	public String birthMonth() {
		return String.valueOf(Integer.parseInt(birthday.split("-")[1]) - 1);
	}

	public String birthDay() {
		return birthday.split("-")[2];
	}
}
