/*
 * Fills an advanced search form from a SearchQuery in its arguments, runs the form as a new query,
 * or follows and unfollows it as a topic, and reports each action to the host activity through
 * Callbacks. The known topic comes from the "stateTopic" argument or, failing that, from an equal
 * entry among the signed-in user's topics. The follow box starts checked exactly when a topic is
 * known.
 */
package com.elviren.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elviren.android.R;
import com.elviren.lib.android.models.SearchQuery;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;

/**
 * The advanced search form, in the right drawer of a search list or as the content of a new or
 * followed topic. Search runs the form's query; the follow box saves the query as a topic or drops
 * it.
 */
public class TopicFragment extends MWNFragment implements View.OnClickListener {

	public interface Callbacks {
		void onItemSelected(SearchQuery searchQuery);

		void onTopicFollowedChange(Topic topic, boolean follow);
	}

	private Callbacks mCallbacks;
	private Topic mTopic;
	private EditText mSearch, mCountry, mState, mCity, mZip, mDistance, mNetwork, mCategory,
			mProvider, mGroup;
	private CheckBox mFollow;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callbacks; any other host fails this cast when the
		// fragment attaches.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic, container, false);
		mSearch = (EditText) view.findViewById(R.id.topic_search);
		mCountry = (EditText) view.findViewById(R.id.topic_country);
		mState = (EditText) view.findViewById(R.id.topic_state);
		mCity = (EditText) view.findViewById(R.id.topic_city);
		mZip = (EditText) view.findViewById(R.id.topic_zip);
		mDistance = (EditText) view.findViewById(R.id.topic_distance);
		mNetwork = (EditText) view.findViewById(R.id.topic_network);
		mCategory = (EditText) view.findViewById(R.id.topic_category);
		mProvider = (EditText) view.findViewById(R.id.topic_provider);
		mGroup = (EditText) view.findViewById(R.id.topic_group);
		mFollow = (CheckBox) view.findViewById(R.id.topic_follow);
		view.findViewById(R.id.topic_search_button).setOnClickListener(this);

		// A fragment created without arguments gets an empty bundle, so the form starts blank and
		// no topic is known.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		mTopic = args.getParcelable("stateTopic");
		SearchQuery query = args.getParcelable("searchQuery");
		if (query != null) {
			mSearch.setText(query.getSearch());
			mCountry.setText(query.getCountry());
			mState.setText(query.getState());
			mCity.setText(query.getCity());
			mZip.setText(query.getZip());
			mDistance.setText(query.getDistance());
			mNetwork.setText(query.getNetwork());
			mCategory.setText(query.getCategoryId());
			mProvider.setText(query.getProvider());
			mGroup.setText(query.getGroup());
			if (mTopic == null) {
				// A followed topic may come back from a search without its id.
				int index = user().topics.indexOf(new Topic(query));
				if (index >= 0) {
					mTopic = user().topics.get(index);
				}
			}
		}
		mFollow.setChecked(mTopic != null);
		mFollow.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a fragment opened as a new topic sets the action bar title and request type when it
		// comes back into view.
		if (getArguments() != null && getArguments().getBoolean("new_topic")) {
			syncState();
		}
	}

	@Override
	public void syncState() {
		Bundle args = getArguments();
		// Without a "stateTitle" argument the activity's title and request type stay as they are.
		if (args != null && args.containsKey("stateTitle")) {
			((MWNActivity) getActivity()).setActionBarTitle(args.getString("stateTitle"));
			((MWNActivity) getActivity()).setRequestType(args.getInt("savedStateRequestType"), args);
		}
	}

	@Override
	public void onClick(View v) {
		// The search button and the follow box share this handler, and both act on the form
		// exactly as it reads at the moment of the click.
		SearchQuery query = formQuery();
		if (v.getId() == R.id.topic_search_button) {
			mCallbacks.onItemSelected(query);
		} else if (mFollow.isChecked()) {
			// The server names the topic; its search text stands for it until the next sync.
			mTopic = new Topic(query);
			mTopic.title = TextUtils.isEmpty(query.getSearch()) ? getString(R.string.new_topic) : query.getSearch();
			mCallbacks.onTopicFollowedChange(mTopic, true);
		} else if (mTopic != null) {
			// Unfollowing reports the user's stored entry that equals the known topic, when there
			// is one, rather than the local object; unchecking with no known topic reports
			// nothing.
			Topic topic = mTopic;
			int index = user().topics.indexOf(topic);
			if (index >= 0) {
				topic = user().topics.get(index);
			}
			mTopic = null;
			mCallbacks.onTopicFollowedChange(topic, false);
		}
	}

	private SearchQuery formQuery() {
		// The form has no category name field, so that argument is always null; for example, a
		// form with only " news " in the search box gives a search of everything with search
		// "news" and every other field null.
		return new SearchQuery(SearchQuery.QUERY_TYPE_ALL, text(mSearch), text(mCountry),
				text(mState), text(mCity), text(mZip), text(mDistance), text(mNetwork),
				text(mCategory), null, text(mProvider), text(mGroup));
	}

	private static String text(EditText field) {
		// Trimming first makes a field of only spaces count as empty, and returning null keeps
		// that field out of the query's request parameters.
		String text = field.getText().toString().trim();
		return text.length() == 0 ? null : text;
	}

	private com.elviren.lib.android.models.User user() {
		return ((MWNActivity) getActivity()).getUserManager().getUser(true);
	}
}
