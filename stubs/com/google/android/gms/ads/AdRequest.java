// Stand-in for Google Mobile Ads' AdRequest: the request an interstitial loads; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
