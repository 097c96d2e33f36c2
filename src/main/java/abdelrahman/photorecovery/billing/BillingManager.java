package abdelrahman.photorecovery.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g;

import java.util.List;

// Connects the billing client for a screen (its PurchaseListener) and says whether premium is owned.
public class BillingManager implements BillingClient.Listener {

    static final String PREMIUM = "premium";

    private final PurchaseListener listener;
    private final BillingClient client;

    public BillingManager(Activity activity) {
        listener = (PurchaseListener) activity;
        client = new BillingClient(activity, this);
        client.startConnection();
    }

    // Asks the client each time, so the answer is current straight away and before each onPurchasesUpdated
    public boolean isPremium() {
        for (g purchase : client.queryPurchases()) {
            if (purchase.getProduct().equals(PREMIUM)) {
                return true;
            }
        }
        return false;
    }

    public void startPurchase() {
        client.launchBillingFlow(PREMIUM);
    }

    @Override
    public void onBillingSetupFinished() {
        listener.onBillingReady();
    }

    @Override
    public void onPurchasesUpdated(List<g> purchases) {
        listener.onPurchasesUpdated(purchases);
    }
}
