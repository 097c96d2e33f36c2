package util.ads.request;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

// Makes the request that the screens' interstitial ads load.
public final class AdRequestFactory {

    public static AdRequest create(Context context) {
        return new AdRequest();
    }
}
