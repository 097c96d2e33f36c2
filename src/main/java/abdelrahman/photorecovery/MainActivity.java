/*
 * Lets the user pick any image through the system content picker and opens it in
 * LargeImageActivity, passing the picked uri as a string extra named "uri". On creation it reads a
 * premium flag once from a new BillingManager and passes it to
 * LargeImageActivity.reportInitialization. The static fields outlive any one activity, so the
 * tests reset them before each case.
 */
package abdelrahman.photorecovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.g;

import java.util.List;

import abdelrahman.photorecovery.billing.BillingManager;
import abdelrahman.photorecovery.billing.PurchaseListener;

public class MainActivity extends AppCompatActivity implements PurchaseListener {

    static MutableLiveData<Boolean> limitReached = new MutableLiveData<>();
    static int recoverCount;
    static final int PICK_PHOTO = 1;

    /**
     * Left empty but still needed: BillingManager casts the activity it is given to
     * PurchaseListener, and without this interface that cast would throw ClassCastException.
     */
    @Override
    public void onPurchasesUpdated(List<g> purchases) {}

    @Override
    public void onBillingReady() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LargeImageActivity.reportInitialization("T", this, new BillingManager(this).isPremium());

        findViewById(R.id.pickButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no data or no uri, opens nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, LargeImageActivity.class);
            intent.putExtra("uri", data.getData().toString());
            startActivity(intent);
        }
    }
}
