// Stand-in for the Play billing client: it answers unpaid, a flow ends with no purchase. Only a
// test's own call to buy records one, in the app's preferences, and reports it to the flow's listener.
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public interface Listener {

        void onBillingSetupFinished();

        void onPurchasesUpdated(List<g> purchases);
    }

    private static BillingClient flow;

    private final SharedPreferences store;
    private final Listener listener;

    public BillingClient(Context context, Listener listener) {
        store = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public void startConnection() {
        listener.onBillingSetupFinished();
    }

    public List<g> queryPurchases() {
        List<g> purchases = new ArrayList<>();
        for (String product : store.getStringSet("owned", Collections.<String>emptySet())) {
            purchases.add(new g(product));
        }
        return purchases;
    }

    public void launchBillingFlow(String product) {
        flow = this;
        listener.onPurchasesUpdated(Collections.<g>emptyList());
    }

    public static void buy(String product) {
        Set<String> owned = new HashSet<>(flow.store.getStringSet("owned", Collections.<String>emptySet()));
        owned.add(product);
        flow.store.edit().putStringSet("owned", owned).commit();
        flow.listener.onPurchasesUpdated(flow.queryPurchases());
    }
}
