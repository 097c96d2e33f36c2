// Stand-in for Google Mobile Ads' AdListener: f is called when the ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void f() {
    }
}
