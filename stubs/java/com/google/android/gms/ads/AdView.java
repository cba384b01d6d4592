// Stand-in for Google Play services' AdView (ads are a service that is not rebuilt): an empty
// View that keeps its size, unit id and last request and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdRequest mRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
    }

    public void pause() {
    }

    public void resume() {
    }
}
