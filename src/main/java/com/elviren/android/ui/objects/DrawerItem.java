/*
 * Holds one navigation-drawer row: its kind (header, subheader or nav item), label, request type,
 * icon as a resource id or URL, and a badge count. Identity rests only on id, type and
 * requestType, so rows that differ in label or count still compare equal. It is Parcelable,
 * written and read field by field in one fixed order.
 */
package com.elviren.android.ui.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawerItem implements Parcelable {
    public static final int HEADER = 0;
    public static final int SUBHEADER = 1;
    public static final int NAVITEM = 2;
    public int id;
    public int type;
    public String text;
    public int requestType;
    public int iconResId;
    public String iconUrl;
    public int count;

    public DrawerItem() {
    }

    public DrawerItem(int id, int type, String text, int requestType,
                      int iconResId, String iconUrl) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.requestType = requestType;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        // Without a count argument the count is -1, which countString renders as "-1".
        count = -1;
    }

    public DrawerItem(int id, int type, String text, int requestType,
                      int iconResId, String iconUrl, int count) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.requestType = requestType;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.count = count;
    }

    public DrawerItem copy() {
        // Goes through the seven-argument constructor so the count is carried over rather than
        // reset to -1.
        return new DrawerItem(id, type, text, requestType,
                iconResId, iconUrl, count);
    }

    public String countString() {
        // Counts of 12 or more collapse to "12+"; for example 15 gives "12+" and 11 gives "11".
        if (count >= 12) {
            return "12+";
        } else {
            return String.valueOf(count);
        }
    }

    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o)
            return true;
        // null check
        if (!(o instanceof DrawerItem))
            return false;
        // field comparison
        DrawerItem drawerItem = (DrawerItem) o;
        // Text, icon fields and count are ignored, so two rows that differ only in label or badge
        // are equal.
        return id == drawerItem.id && type == drawerItem.type
                && requestType == drawerItem.requestType;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals, so equal items hash alike; for example id 1, type
        // 2, requestType 3 gives ((17*31+1)*31+2)*31+3 = 507473.
        int result = 17;
        result = 31 * result + id;
        result = 31 * result + type;
        result = 31 * result + requestType;
        return result;
    }

    // Parcelable Implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor's read order exactly; reordering or
        // adding a field on one side only shifts every later value.
        parcel.writeInt(id);
        parcel.writeInt(type);
        parcel.writeString(text);
        parcel.writeInt(requestType);
        parcel.writeInt(iconResId);
        parcel.writeString(iconUrl);
        parcel.writeInt(count);
    }

    DrawerItem(Parcel parcel) {
        id = parcel.readInt();
        type = parcel.readInt();
        text = parcel.readString();
        requestType = parcel.readInt();
        iconResId = parcel.readInt();
        iconUrl = parcel.readString();
        count = parcel.readInt();
    }

    public static final Parcelable.Creator<DrawerItem> CREATOR = new Parcelable.Creator<DrawerItem>() {

        @Override
        public DrawerItem createFromParcel(Parcel source) {
            return new DrawerItem(source);
        }

        @Override
        public DrawerItem[] newArray(int size) {
            return new DrawerItem[size];
        }

    };
}
