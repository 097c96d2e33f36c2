/*
 * Offers the premium purchase: the go button starts it through BillingManager. When purchases
 * update and isPremium reports true, it hands false to MainActivity.limitReached, raises
 * premiumUnlocked and closes.
 */
package abdelrahman.photorecovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.g;

import java.util.List;

import abdelrahman.photorecovery.billing.BillingManager;
import abdelrahman.photorecovery.billing.PurchaseListener;

public class ProActivity extends Activity implements PurchaseListener {

    BillingManager billingManager;
    ImageView closeButton;
    TextView goButton;
    /**
     * Static so LargeImageActivity.onResume can read it after this screen finishes; that method
     * resets it.
     */
    static boolean premiumUnlocked;


    @Override
    public void onPurchasesUpdated(List<g> purchases) {
        // Updates that still leave the user non-premium keep the screen open.
        if (billingManager.isPremium()) {
            MainActivity.limitReached.j(false);
            premiumUnlocked = true;
            finish();
        }
    }

    @Override
    public void onBillingReady() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);



        billingManager = new BillingManager(this);

        closeButton = findViewById(R.id.closeit);

        goButton = findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.startPurchase();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
