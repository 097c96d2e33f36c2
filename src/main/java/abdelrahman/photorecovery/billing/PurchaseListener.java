/*
 * Callbacks that BillingManager forwards to the activity it was built with.
 */
package abdelrahman.photorecovery.billing;

import com.android.billingclient.api.g;

import java.util.List;

public interface PurchaseListener {

    void onPurchasesUpdated(List<g> purchases);

    void onBillingReady();
}
