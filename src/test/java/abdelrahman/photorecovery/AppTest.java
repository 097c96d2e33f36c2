/*
 * Robolectric tests that drive the screens end to end: picking a photo, rotating and saving it,
 * failed reads, sharing, interstitial ads, the rating prompt, the premium purchase and the free
 * recovery limit. A static block starts the in-process limit server once per JVM. An instance
 * initializer resets the static state of MainActivity and ProActivity before each test, because
 * those fields outlive activities. Helpers write a 40 x 20 PNG, open LargeImageActivity on a uri,
 * advance the paused main looper, read the snackbar text and decode pictures saved through the
 * content resolver.
 */
package abdelrahman.photorecovery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.MutableLiveData;
import com.android.billingclient.api.BillingClient;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static {
        // The exception is swallowed because an earlier test class in the same JVM may already
        // have bound the port, and a second bind would fail.
        try {
            limitserver.LimitServer.start();
        } catch (Exception alreadyListening) {
        }
    }

    /**
     * A plain activity that only serves as a Context for the cache dir, resources, strings and the
     * content resolver.
     */
    Activity app = Robolectric.setupActivity(Activity.class);

    {
        // A fresh LiveData drops values and observers left by earlier tests. With recoverCount at
        // 1 no interstitial is loaded, while the interstitial test sets 3 to get one loaded.
        MainActivity.limitReached = new MutableLiveData<>();
        MainActivity.recoverCount = 1;
        ProActivity.premiumUnlocked = false;
    }

    // A 40 x 20 PNG, as a picker hands it on
    String photo() throws Exception {
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The width of 40 and height of 20 differ, so a turned picture shows up later as
            // swapped sides.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    LargeImageActivity open(String uri) {
        // setup() runs create, start and resume, so the test gets a visible, resumed viewer.
        return Robolectric.buildActivity(LargeImageActivity.class,
                new Intent(app, LargeImageActivity.class).putExtra("uri", uri)).setup().get();
    }

    // Idles the main looper until the server's answer has come, or 5 s have passed
    static boolean await(BooleanSupplier answered) throws InterruptedException {
        // At most 50 rounds of 100 ms. Sleeping gives background work time to finish, and idle(0)
        // runs whatever that work posted to the main looper.
        for (int i = 0; i < 50 && !answered.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        // The check runs once more so that an answer arriving after the last sleep still counts;
        // false means 5 s passed without one.
        return answered.getAsBoolean();
    }

    static void idle(int millis) {
        // Advances the paused looper's clock by millis and runs every task due by then, including
        // delayed posts such as snackbar removal timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String snackbar(Activity activity) {
        // Finds the first view with the snackbar text id; null means no snackbar is currently
        // attached.
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    // The pictures saved into Pictures/Recovered Photos
    List<Bitmap> saved() throws Exception {
        List<Bitmap> pictures = new ArrayList<>();
        // Pictures are counted from recorded update() calls whose values carry this RELATIVE_PATH,
        // and each one is decoded by reading back its uri.
        for (UpdateStatement update : shadowOf(app.getContentResolver()).getUpdateStatements()) {
            if ("Pictures/Recovered Photos".equals(update.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH))) {
                pictures.add(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(update.getUri())));
            }
        }
        return pictures;
    }

    // Prints what a screen shows, for the README's start
    static void print(View view, String indent) {
        // Prints one line per view: the class name, the resource entry name when the id is
        // positive, and the text of any TextView. Children are indented two more spaces.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void startPicksAPhotoAndOpensIt() throws Exception {
        // The launcher activity is resolved from the manifest rather than naming MainActivity, so
        // the test also checks which screen the app starts on.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        print(main.getWindow().getDecorView(), "");
        main.findViewById(R.id.pickButton).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // receiveResult feeds onActivityResult as the picker would, with RESULT_OK and the photo's
        // uri as data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo())));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(photo(), view.getStringExtra("uri"));
        LargeImageActivity large = Robolectric.buildActivity(LargeImageActivity.class, view).setup().get();
        print(large.getWindow().getDecorView(), "");
        // A width of 40 matches the PNG, which shows that the viewer decoded the picked file.
        assertEquals(40, large.largeImage.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void rotatedRecoverSavesTurnedPngAndCloseFinishes() throws Exception {
        LargeImageActivity large = open(photo());
        // Two presses turn the 40 x 20 photo into a saved picture that is 20 wide and 40 high.
        large.rotateButton.performClick();
        large.rotateButton.performClick();
        large.recoverButton.performClick();
        assertEquals(20, saved().get(0).getWidth());
        assertEquals(40, saved().get(0).getHeight());
        // A colour drawable in place of the bitmap makes the next recovery fail with the err
        // message.
        large.largeImage.setImageResource(android.R.color.black);
        large.recoverButton.performClick();
        assertEquals(app.getString(R.string.err), snackbar(large));
        large.closeButton.performClick();
        assertTrue(large.isFinishing());
    }

    @Test
    public void freeRecoverWaitsThenSaysSaved() throws Exception {
        LargeImageActivity large = open(photo());
        large.recoverButton.performClick();
        // A free recovery first shows only the spinner. After 3 s of looper time the spinner hides
        // and the saved snackbar appears.
        assertEquals(View.VISIBLE, large.loadingIndicator.getVisibility());
        assertNull(snackbar(large));
        idle(3000);
        assertEquals(View.GONE, large.loadingIndicator.getVisibility());
        assertEquals(app.getString(R.string.saved), snackbar(large));
    }

    @Test
    public void unreadablePhotoLeavesNothingToRecover() throws Exception {
        open(Uri.fromFile(new File(app.getCacheDir(), "missing.png")).toString()).recoverButton.performClick();
        assertTrue(saved().isEmpty());
    }

    @Test
    public void interstitialLoadedEveryThirdRecoveryAndItsCloseSaysSaved() throws Exception {
        // With recoverCount at 1 no ad is loaded. At 3 one is loaded; the recovery shows it, so
        // a() turns false, and closing it brings the saved snackbar.
        assertFalse(open(photo()).interstitialAd.a());
        MainActivity.recoverCount = 3;
        LargeImageActivity large = open(photo());
        assertTrue(large.interstitialAd.a());
        large.recoverButton.performClick();
        idle(3000);
        assertFalse(large.interstitialAd.a());
        assertEquals(app.getString(R.string.saved), snackbar(large));
    }

    @Test
    public void shareSendsTheRotatedPngThroughTheProvider() throws Exception {
        LargeImageActivity large = open(photo());
        large.rotateButton.performClick();
        large.shareButton.performClick();
        // The share goes out wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(large).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file is the first one under cache/images, and the bytes read back through the
        // provider uri must equal it.
        File written = new File(app.getCacheDir(), "images").listFiles()[0];
        assertArrayEquals(Files.readAllBytes(written.toPath()), app.getContentResolver()
                .openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());
        assertEquals(large.largeImage.getWidth(), BitmapFactory.decodeFile(written.getPath()).getHeight());
    }

    @Test
    public void afterTwoSavesTheNextRecoverAsksForARating() throws Exception {
        LargeImageActivity large = open(photo());
        // Three recoveries, each given 3 s. Only two pictures are saved, and the third press
        // brings up the rating prompt instead.
        for (int i = 0; i < 3; i++) {
            large.recoverButton.performClick();
            idle(3000);
        }
        assertEquals(2, saved().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rateus), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the work posted by the click before the started activity is checked.
        idle(0);
        assertTrue(shadowOf(large).getNextStartedActivity().getDataString().contains("details?id="));
    }

    /**
     * buy needs this press, because it completes the flow of the client whose launchBillingFlow
     * ran last.
     */
    ProActivity goPro() {
        ProActivity pro = Robolectric.setupActivity(ProActivity.class);
        pro.goButton.performClick();
        return pro;
    }

    @Test
    public void goProUnlocksOnlyAfterAPurchase() throws Exception {
        ProActivity closed = Robolectric.setupActivity(ProActivity.class);
        closed.closeButton.performClick();
        assertTrue(closed.isFinishing());
        LargeImageActivity large = open(photo());
        // Setting true first lets the later check prove that the purchase writes false; a null
        // value would fail when assertFalse unboxes it.
        MainActivity.limitReached.j(true);
        ProActivity pro = goPro();
        assertFalse(pro.isFinishing());
        assertFalse(pro.billingManager.isPremium());

        // Records premium and reports it to the flow started by goPro, which finishes ProActivity.
        BillingClient.buy("premium");
        assertFalse(MainActivity.limitReached.d());
        assertTrue(pro.isFinishing());
        // onResume is called directly so the viewer notices the purchase and shows the gotPremium
        // dialog, which closes itself within 3 s.
        large.onResume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.gotPremium), shadowOf(dialog).getMessage().toString());
        idle(3000);
        assertFalse(dialog.isShowing());

        large.recoverButton.performClick();
        // A premium recovery saves at once: the spinner stays hidden and saved shows without any
        // idling.
        assertEquals(View.GONE, large.loadingIndicator.getVisibility());
        assertEquals(app.getString(R.string.saved), snackbar(large));
    }

    @Test
    public void freeLimitLocksRecoverAndShareButNeverAPremiumDevice() throws Exception {
        // recoverLimit is a system property that the in-process limit server reads. ANDROID_ID is
        // later switched to a value ending in premium, which that server never limits.
        System.setProperty("recoverLimit", "2");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "free-device");
        LargeImageActivity large = open(photo());
        large.recoverButton.performClick();
        idle(3000);
        large.recoverButton.performClick();
        // The second recovery reaches the limit of 2, and await waits until the answer sets
        // limitReached to true.
        assertTrue(await(() -> Boolean.TRUE.equals(MainActivity.limitReached.d())));
        for (View button : new View[] {large.recoverButton, large.shareButton}) {
            assertEquals(0xFF757575, ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0));
        }
        // Six seconds lets the timers of earlier snackbars remove them, so the snackbar found next
        // is the new one.
        idle(6000);
        large.recoverButton.performClick();
        assertEquals(app.getString(R.string.limitReached), snackbar(large));
        ((ViewGroup) large.findViewById(R.id.snackbar_text).getParent()).getChildAt(1).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(large).getNextStartedActivity().getComponent().getClassName());
        large.shareButton.performClick();
        assertEquals(app.getString(R.string.limitReached), snackbar(large));
        // A new MainActivity with a fresh LiveData must learn the limit from the server again on
        // creation.
        MainActivity.limitReached = new MutableLiveData<>();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(await(() -> Boolean.TRUE.equals(MainActivity.limitReached.d())));

        // After the purchase, a device whose id ends in premium is never limited: no value is set
        // within the 5 s that await allows.
        goPro();
        BillingClient.buy("premium");
        MainActivity.limitReached = new MutableLiveData<>();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "premium-device");
        large = open(photo());
        large.recoverButton.performClick();
        large.recoverButton.performClick();
        assertFalse(await(() -> MainActivity.limitReached.d() != null));
    }
}
