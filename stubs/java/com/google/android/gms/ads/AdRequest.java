// Stand-in for Google Play services' AdRequest (ads are a service that is not rebuilt): it keeps
// what the builder was given.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;

/**
 * build() copies the Builder's gender (GENDER_UNKNOWN unless set), birthday and extras into
 * fields; no request is sent anywhere.
 */
public final class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    final int gender;
    final Date birthday;
    final AdMobExtras extras;

    AdRequest(Builder builder) {
        gender = builder.mGender;
        birthday = builder.mBirthday;
        extras = builder.mExtras;
    }

    public static class Builder {
        int mGender = GENDER_UNKNOWN;
        Date mBirthday;
        AdMobExtras mExtras;

        public Builder setGender(int gender) {
            mGender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            mBirthday = birthday;
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            mExtras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
