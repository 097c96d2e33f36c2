// Stand-in for the Play billing library's purchase (g in the app's calls): an owned product.
package com.android.billingclient.api;

public class g {

    private final String product;

    g(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }
}
