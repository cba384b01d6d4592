/*
 * Holds one link between a user, a provider and a category, with its own row id, and moves it
 * between a database cursor, ContentValues for writes, and a Parcel. The four int fields start at
 * -1 until a constructor fills them. The Parcel constructor, reached through CREATOR, reads the
 * fields back in the same order that writeToParcel writes them.
 */
package com.elviren.lib.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elviren.lib.android.providers.MWNUsersContent;

public class UserToProvider implements Parcelable
{
    public int id = -1;
    public int user_id = -1;
    public int provider_id = -1;
    public int category_id = -1;

    public UserToProvider()
    {
    }

    public UserToProvider(int inId, int inUserId, int inProviderId, int inCategoryId)
    {
        this.id = inId;
        this.user_id = inUserId;
        this.provider_id = inProviderId;
        this.category_id = inCategoryId;
    }

    /**
     * Reads each column by its Columns enum ordinal, so the cursor's columns must be in that
     * enum's declaration order. The cursor must also already be positioned on a row.
     */
    public UserToProvider(Cursor inCursor)
    {
        this.id = inCursor.getInt(MWNUsersContent.UserToProviders.Columns.ID.ordinal());
        this.user_id = inCursor.getInt(MWNUsersContent.UserToProviders.Columns.USER_ID.ordinal());
        this.provider_id = inCursor.getInt(MWNUsersContent.UserToProviders.Columns.PROVIDER_ID.ordinal());
        this.category_id = inCursor.getInt(MWNUsersContent.UserToProviders.Columns.CATEGORY_ID.ordinal());
    }

    public static final Parcelable.Creator<UserToProvider> CREATOR = new Parcelable.Creator<UserToProvider>()
    {
        @Override
        public UserToProvider createFromParcel(Parcel inBundle)
        {
            return new UserToProvider(inBundle);
        }

        @Override
        public UserToProvider[] newArray(int inSize)
        {
            return new UserToProvider[inSize];
        }
    };

    /**
     * Reads id, user_id, provider_id and category_id in exactly the order writeToParcel writes
     * them; changing one side alone shifts every value.
     */
    private UserToProvider(Parcel inBundle)
    {
        this.id = inBundle.readInt();
        this.user_id = inBundle.readInt();
        this.provider_id = inBundle.readInt();
        this.category_id = inBundle.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Equality ignores id: two links with the same user, provider and category are equal even when
     * their row ids differ. A null or a non-UserToProvider object is never equal.
     */
    public boolean equals(Object inObject)
    {
        boolean superEquals = false;

        if (inObject != null && inObject instanceof UserToProvider)
        {
            UserToProvider ep = (UserToProvider)inObject;

            if (ep.user_id == this.user_id && ep.provider_id == this.provider_id && ep.category_id == this.category_id)
            {
                superEquals = true;
            }
        }

        return superEquals;
    }

    /**
     * Uses the same three fields as equals, so equal objects hash alike; for user 1, provider 2
     * and category 3 it gives 31 * (31 * 1 + 2) + 3 = 1026.
     */
    @Override
    public int hashCode()
    {
        return 31 * (31 * user_id + provider_id) + category_id;
    }

    /**
     * Keys come from each column's getName(), and id is put too, even while it is still -1.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(MWNUsersContent.UserToProviders.Columns.ID.getName(), this.id);
        values.put(MWNUsersContent.UserToProviders.Columns.USER_ID.getName(), this.user_id);
        values.put(MWNUsersContent.UserToProviders.Columns.PROVIDER_ID.getName(), this.provider_id);
        values.put(MWNUsersContent.UserToProviders.Columns.CATEGORY_ID.getName(), this.category_id);

        return values;
    }

    @Override
    public void writeToParcel(Parcel outBundle, int flags)
    {
        outBundle.writeInt(this.id);
        outBundle.writeInt(this.user_id);
        outBundle.writeInt(this.provider_id);
        outBundle.writeInt(this.category_id);
    }
}
