/*
 * Handles ticks in a provider's category multi-choice dialog by creating or deleting the matching
 * user-to-provider link. Each change updates the local User's userToProviders list at once and
 * sends a create or delete request through the activity's request manager, recording the request
 * in mRequestList.
 */
package com.elviren.android.ui;

import android.content.DialogInterface;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Category;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.models.UserToProvider;

import java.util.ArrayList;
import java.util.HashMap;

class MultiChoiceCategoryListener implements DialogInterface.OnMultiChoiceClickListener {
    final StoryListActivity activity;
    private final Provider provider;
    private final ArrayList<Category> categories;

    MultiChoiceCategoryListener(final StoryListActivity activity, final Provider provider, final ArrayList<Category> categories) {
        this.activity = activity;
        this.provider = provider;
        this.categories = categories;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Request request = null;
        User user = activity.getUserManager().getUser(true);
        HashMap<String, String> map = new HashMap<>();
        if (isChecked) {
            map.put("userto_provider[provider_id]", String.valueOf(provider.id));
            // The which argument is the dialog row index and must line up with the categories list
            // passed in.
            map.put("userto_provider[category_id]", String.valueOf(categories.get(which).id));
            request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER, map, true);
            // The link is added locally with id -1, the value the delete branch checks for.
            user.userToProviders.add(new UserToProvider(-1, user.id, provider.id, categories.get(which).id));
        } else {
            UserToProvider userToProvider = user.getUserToProvider(provider, categories.get(which));
            map.put("id", String.valueOf(userToProvider.id));
            // A link not yet stored on the server (id -1) is named by its provider and category.
            if (userToProvider.id == -1) {
                map.put("userto_provider[provider_id]", String.valueOf(provider.id));
                map.put("userto_provider[category_id]", String.valueOf(userToProvider.category_id));
            }
            request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER, map, false);
            // Removes the same object found above, so the local list and the delete request refer
            // to one link.
            user.userToProviders.remove(userToProvider);
        }

        if (request != null) {
            activity.mRequestManager.execute(request, activity);
            activity.mRequestList.add(request);
        }
    }
}
