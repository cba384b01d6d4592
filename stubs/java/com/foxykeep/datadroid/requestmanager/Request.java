// Stand-in for DataDroid's Request (the library is not served): a request type with its string
// data. Requests are equal by type and data.
package com.foxykeep.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class Request implements Parcelable {

    private final int mRequestType;
    private boolean mMemoryCacheEnabled;
    private final HashMap<String, String> mData = new HashMap<String, String>();

    public Request(int requestType) {
        mRequestType = requestType;
    }

    /** A copy that the request service may change without touching the caller's request. */
    public Request(Request other) {
        mRequestType = other.mRequestType;
        mMemoryCacheEnabled = other.mMemoryCacheEnabled;
        mData.putAll(other.mData);
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setMemoryCacheEnabled(boolean enabled) {
        mMemoryCacheEnabled = enabled;
    }

    public Request put(String key, String value) {
        mData.put(key, value);
        return this;
    }

    /** Returns null when the key is absent. */
    public String getString(String key) {
        return mData.get(key);
    }

    public void removeFromRequestData(String key) {
        mData.remove(key);
    }

    /** A copy of all the current pairs. */
    public HashMap<String, String> paramsMap() {
        return new HashMap<String, String>(mData);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        return mRequestType == other.mRequestType && mData.equals(other.mData);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mData.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeInt(mMemoryCacheEnabled ? 1 : 0);
        dest.writeMap(mData);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            Request request = new Request(in.readInt());
            request.mMemoryCacheEnabled = in.readInt() == 1;
            in.readMap(request.mData, Request.class.getClassLoader());
            return request;
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
