/*
 * Displays one image, whose URI string arrives as the "uri" extra, full screen and lets the user
 * rotate it in quarter turns, save it to the shared picture collection, share it through a
 * chooser, or close the screen. The rotation counter is shared by the rotate button, saving and
 * sharing, so each written bitmap matches the on-screen orientation. Save and share both read
 * MainActivity.limitReached together with BillingManager.isPremium; a blocked non-premium user
 * gets a snackbar leading to ProActivity instead. A successful save also calls
 * reportInitialization, whose server reply can feed a new limit state back to MainActivity. For
 * non-premium users a save shows a three-second dimmed wait before an interstitial or a "saved"
 * snackbar.
 */
package abdelrahman.photorecovery;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import abdelrahman.photorecovery.billing.BillingManager;
import abdelrahman.photorecovery.billing.PurchaseListener;

import util.ads.request.AdRequestFactory;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Implements PurchaseListener only to satisfy BillingManager's constructor; both callbacks here
 * are empty, and premium status is read on demand through isPremium().
 */
public class LargeImageActivity extends AppCompatActivity implements PurchaseListener {

    /**
     * Becomes true five seconds after the user taps OK on the rating dialog; until then, every
     * save attempt once savedCount reaches 2 opens the dialog instead of saving.
     */
    boolean rateShown = false;
    String imageUri;
    AVLoadingIndicatorView loadingIndicator;
    BillingManager billingManager;
    ImageView largeImage, recoverButton, shareButton, closeButton, rotateButton;
    RelativeLayout imageContainer;
    /**
     * True while a 90-degree rotate animation runs, so taps during the animation are ignored.
     */
    boolean rotating;
    /**
     * Number of quarter turns, kept in 1..4 once the user has rotated and 0 before that; save and
     * share rotate by 90 * rotation degrees.
     */
    int rotation;
    ConstraintLayout dialogLayout;
    InterstitialAd interstitialAd;
    /**
     * Successful saves on this screen instance only; it resets whenever the activity is recreated.
     */
    int savedCount = 0;

    /**
     * Columns shared by both save paths: DATE_ADDED is in seconds while DATE_TAKEN is in
     * milliseconds, as the media store expects.
     */
    private ContentValues createMediaValues() {
        final ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        return values;
    }

    // Posts the device id (suffixed with "premium" for premium users) to the server;
    // the server answers whether the free recovery limit has been reached.
    static void reportInitialization(final String initializing, final Context context, final Boolean premium) {
        // ANDROID_ID can come back null, which the background task handles with random UUIDs.
        final String myId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // doInBackground runs the HTTP request off the main thread; onPostExecute then runs on the
        // main thread, so it may touch MainActivity state.
        class RegisterUUID extends AsyncTask<String, Void, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Premium callers ignore the reply; for others, a reply containing the marker
                // string is forwarded as true to MainActivity.limitReached.
                if (!premium) {
                    if (s.contains("recoverLimitReached")) {
                        MainActivity.limitReached.j(true);
                    }
                }
            }


            @Override
            protected String doInBackground(String... params) {

                List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                if (myId != null) {
                    // An id of zero or one character sends no uuid pair at all, only the
                    // "initializing" value.
                    if (myId.length() > 1) {
                        if (!premium) {
                            nameValuePairs.add(new BasicNameValuePair("uuid", myId));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("uuid", myId + "premium"));
                        }
                    }
                } else {
                    nameValuePairs.add(new BasicNameValuePair("uuid", UUID.randomUUID().toString()));
                    if (!premium) {
                        nameValuePairs.add(new BasicNameValuePair("uuid", UUID.randomUUID().toString()));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("uuid", UUID.randomUUID().toString() + "premium"));
                    }
                }

                nameValuePairs.add(new BasicNameValuePair("initializing", initializing));

                HttpEntity entity = null;
                // Every failure is swallowed: if the request throws, entity stays null, the
                // conversion below throws and is caught, and the empty response makes
                // onPostExecute do nothing.
                try {
                    CloseableHttpClient httpClient = HttpClients.createDefault();
                    HttpPost httpPost = new HttpPost("https://api.example/PhotoRecovery/SVhwTeFkHmGetPost.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    entity = httpClient.execute(httpPost).getEntity();
                } catch (Exception e) {
                }

                String response = "";

                try {
                    response = EntityUtils.toString(entity);
                } catch (Exception e) {
                }
                return response;

            }

        }

        // No arguments are passed; the task reads the captured final parameters instead.
        new RegisterUUID().execute();
    }

    @Override
    public void onPurchasesUpdated(List<com.android.billingclient.api.g> purchases) {

    }

    @Override
    public void onBillingReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the image out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_large_image);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The listener's callback shows the same "saved" snackbar that recoverImage shows when no
        // interstitial is available.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void f() {
                Snackbar snackbar = Snackbar.make(dialogLayout, getString(R.string.saved), Snackbar.LENGTH_LONG);
                snackbar.d0(Color.parseColor("#ffffff"));
                snackbar.a0(Color.parseColor("#e8000000"));
                snackbar.N();
            }
        });
        billingManager = new BillingManager(this);

        // An interstitial is requested only when recoverCount is a multiple of 3 for a non-premium
        // user, e.g. counts 0, 3 or 6 load one and 1 or 2 load none.
        if (MainActivity.recoverCount % 3 == 0 && !billingManager.isPremium()) {
            interstitialAd.loadAd(AdRequestFactory.create(getApplicationContext()));
        }
        imageUri = getIntent().getStringExtra("uri");
        loadingIndicator = findViewById(R.id.waitTillAd);
        loadingIndicator.setVisibility(View.GONE);
        imageContainer = findViewById(R.id.largeImageRL);
        largeImage = findViewById(R.id.largeImage);
        recoverButton = findViewById(R.id.recoverButton);
        shareButton = findViewById(R.id.shareButton);
        rotateButton = findViewById(R.id.rotateButton);
        closeButton = findViewById(R.id.closeit);
        dialogLayout = findViewById(R.id.dialogImage);


        // Only exceptions thrown while setting up the Glide request land here; the screen then
        // closes with an error toast.
        try {
            Glide.with(this).load(imageUri).into(largeImage);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.err), Toast.LENGTH_SHORT).show();
            finish();
        }



        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The drawable stays null until Glide has delivered the image, so early taps are
                // ignored.
                if (largeImage.getDrawable() != null) {
                    recoverImage(largeImage.getDrawable());
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The view is captured at its current on-screen size; zero width or height
                    // makes createBitmap throw IllegalArgumentException, which is caught, as is a
                    // missing FileProvider configuration.
                    shareBitmap(captureView(largeImage, largeImage.getWidth(), largeImage.getHeight()));
                } catch (NullPointerException | IllegalArgumentException | OutOfMemoryError e) {
                    Snackbar.make(dialogLayout, getString(R.string.err), Snackbar.LENGTH_SHORT).N();
                }

            }
        });


        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!rotating) {
                        // The counter wraps 4 to 1: the fifth tap gives rotation 1, so 90 degrees,
                        // while the view has turned 450 degrees, which looks the same.
                        if (rotation < 4) {
                            rotation++;
                        } else {
                            rotation = 1;
                        }

                        // rotationBy is relative, so the view's rotation keeps accumulating across
                        // taps.
                        largeImage
                                .animate()
                                .rotationBy(90)
                                .setDuration(100)
                                .start();
                        rotating = true;

                        // The flag is cleared 110 ms later, just after the 100 ms animation, so
                        // the next tap starts from a finished turn.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rotating = false;
                            }
                        }, 110);
                    }
                } catch (NullPointerException ignored) {

                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Gray button backgrounds signal the limit only to non-premium users; any other value
        // restores the normal backgrounds.
        MainActivity.limitReached.f(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean reached) {
                if (reached && !billingManager.isPremium()) {
                    recoverButton.setBackground(getDrawable(R.drawable.imagebuttonsgray));
                    shareButton.setBackground(getDrawable(R.drawable.imagebuttonsgray));
                } else {
                    recoverButton.setBackground(getDrawable(R.drawable.imagebuttons));
                    shareButton.setBackground(getDrawable(R.drawable.imagebuttons));
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: the limit gate first, then the rating prompt, and only then the
     * actual save, so a prompted tap saves nothing and must be repeated.
     */
    void recoverImage(Drawable drawable) {

        Snackbar s;

        // The shared value may still be null if nothing has been stored yet; null counts as "not
        // reached".
        Boolean limitWasReached = MainActivity.limitReached.d();
        if ((limitWasReached == null ? false : limitWasReached) && !billingManager.isPremium()) {
            s = Snackbar.make(dialogLayout, getString(R.string.limitReached), Snackbar.LENGTH_INDEFINITE);
            s.d0(Color.parseColor("#ffffff"));
            s.a0(Color.parseColor("#e8000000"));
            s.Z(Color.parseColor("#FFC81B"));
            s.setAction(getString(R.string.okay), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LargeImageActivity.this, ProActivity.class);
                    startActivity(intent);
                }
            });
            // Raises the line cap so the longer limit message is not cut short.
            TextView snackbarText = s.B().findViewById(R.id.snackbar_text);
            snackbarText.setMaxLines(3);
            s.N();
            return;
        } else {
            // After two saves, ask for a rating until the user has been sent to the store
            if (!rateShown && savedCount >= 2){
                AlertDialog.Builder builder = new AlertDialog.Builder(LargeImageActivity.this, R.style.AlertDialogStyle);
                builder.g(getString(R.string.rateus));
                builder.d(false);
                builder.i(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tries the store app's market: scheme first and falls back to the web
                        // page when no app handles it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.photorecovery"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.photorecovery")));
                        }
                        try {
                            // The delay keeps rateShown false for five seconds, so a save tapped
                            // in that window shows the dialog again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rateShown = true;
                                }
                            }, 5000);
                        } catch (NullPointerException e) {
                            rateShown = true;
                        }
                    }
                });
                builder.l();
                return;
            } else {
                // Incremented before the save is attempted, so a failed save still counts toward
                // the every-third-time ad check.
                MainActivity.recoverCount++;
                try {
                    // The cast assumes Glide produced a BitmapDrawable; any other drawable type
                    // throws ClassCastException, which the catch below turns into the error
                    // snackbar.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    reportInitialization("F", this, billingManager.isPremium());
                    // With no rotate taps rotation is 0, so the bitmap is saved at 0 degrees.
                    saveImage(rotateBitmap(bitmap, 90 * rotation), "Recovered Photos");
                    if (!billingManager.isPremium()) {
                        // Non-premium users get a three-second locked, dimmed state; afterwards a
                        // loaded interstitial is shown, or else the "saved" snackbar.
                        loadingIndicator.setVisibility(View.VISIBLE);
                        largeImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        largeImage.setAlpha(0.5f);
                        recoverButton.setBackground(getDrawable(R.drawable.imagebuttonsgray));
                        recoverButton.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recoverButton.setClickable(true);
                                loadingIndicator.setVisibility(View.GONE);
                                largeImage.setColorFilter(null);
                                largeImage.setAlpha(1f);
                                recoverButton.setBackground(getDrawable(R.drawable.imagebuttons));
                                if (interstitialAd.a()) {
                                    interstitialAd.g();
                                } else {
                                    Snackbar snackbar = Snackbar.make(dialogLayout, getString(R.string.saved), Snackbar.LENGTH_LONG);
                                    snackbar.d0(Color.parseColor("#ffffff"));
                                    snackbar.a0(Color.parseColor("#e8000000"));
                                    snackbar.N();
                                }
                            }
                        }, 3000);
                    } else {
                        s = Snackbar.make(dialogLayout, getString(R.string.saved), Snackbar.LENGTH_LONG);
                        s.d0(Color.parseColor("#ffffff"));
                        s.a0(Color.parseColor("#e8000000"));
                        s.N();
                    }
                    // Only reached when no exception occurred, so failed saves never move the user
                    // toward the rating prompt.
                    savedCount += 1;
                    return;
                } catch (Exception e) {
                    // The error snackbar is built here but passed to the shared s.N() call after
                    // the branches.
                    e.printStackTrace();
                    s = Snackbar.make(dialogLayout, getString(R.string.err), Snackbar.LENGTH_SHORT);
                    s.d0(Color.parseColor("#ffffff"));
                    s.a0(Color.parseColor("#e8000000"));
                }

            }
        }
        // Only the error path reaches this line; every other branch returns earlier.
        s.N();
    }

    /**
     * Builds a new bitmap through the matrix with filtering on; for 90 or 270 degrees the sides
     * swap, e.g. 400x300 becomes 300x400.
     */
    Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Android 10 and later insert a pending media-store row under Pictures/<folder>, write to it,
     * then clear IS_PENDING; older versions write a .png file under external storage and register
     * its path. Names are "PRO1" plus the current milliseconds.
     */
    void saveImage(Bitmap bitmap, String folderName) {
        String date = String.valueOf(System.currentTimeMillis());
        String fileName = "PRO" + "1" + date;
        ContentResolver resolver = getBaseContext().getContentResolver();
        OutputStream os = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentValues values = createMediaValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
            values.put(MediaStore.MediaColumns.IS_PENDING, true);
            values.put(MediaStore.MediaColumns.TITLE, fileName);

            // If insert returns null, nothing is written and no error reaches the caller.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    os = resolver.openOutputStream(uri);
                    compressToStream(bitmap, os);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Mark the entry as complete so it becomes visible
                values.put(MediaStore.MediaColumns.IS_PENDING, false);
                // The whole value set is written again, now with IS_PENDING false.
                resolver.update(uri, values, null, null);
            }
        } else {
            File external = Environment.getExternalStorageDirectory();
            File file = new File(external.toString() + File.separator + folderName);
            // Make sure directory exists
            if (!file.exists()) {
                file.mkdirs();
            }
            fileName += ".png";
            File f = new File(file, fileName);
            try {
                os = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                // Rethrown unchecked so recoverImage's catch shows the error snackbar.
                throw new RuntimeException(e);
            }
            compressToStream(bitmap, os);

            if (f.getAbsolutePath() != null) {
                final ContentValues values = createMediaValues();
                values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /**
     * A null stream is skipped silently. PNG is lossless, so the quality of 100 has no effect. The
     * stream is always closed here, so callers must not reuse it.
     */
    void compressToStream(Bitmap bitmap, OutputStream out) {
        if (out != null)
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Paints a black background first so transparent areas do not share as transparent. view.draw
     * ignores the view's own rotation, which shareBitmap adds back.
     */
    public Bitmap captureView(View view, int width, int height) {
        Bitmap bm = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.parseColor("#000000"));
        view.draw(canvas);
        return bm;
    }

    void shareBitmap(Bitmap bitmap) {
        Snackbar snackbar;
        Boolean limitWasReached = MainActivity.limitReached.d();
        // Same limit gate as recoverImage, with the same snackbar leading to ProActivity.
        if ((limitWasReached == null ? false : limitWasReached) && !billingManager.isPremium()) {
            snackbar = Snackbar.make(dialogLayout, getString(R.string.limitReached), Snackbar.LENGTH_INDEFINITE);
            snackbar.d0(Color.parseColor("#ffffff"));
            snackbar.a0(Color.parseColor("#e8000000"));
            snackbar.Z(Color.parseColor("#FFC81B"));
            snackbar.setAction(getString(R.string.okay), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LargeImageActivity.this, ProActivity.class);
                    startActivity(intent);
                }
            });
            TextView snackbarText = snackbar.B().findViewById(R.id.snackbar_text);
            snackbarText.setMaxLines(3);
            snackbar.N();
        } else {
            bitmap = rotateBitmap(bitmap,90 * rotation);
            Random r = new Random();
            // nextInt(9000) + 1000 gives a four-digit number from 1000 to 9999; a repeated number
            // overwrites the older cached file.
            int random = r.nextInt(9000) + 1000;
            String fName = "PhotoRecovery(" + random + ").png";
            File imagePath = new File(getCacheDir(), "images");
            imagePath.mkdirs();
            File newFile = new File(imagePath, fName);
            try {
                FileOutputStream fos = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();

            }
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile throws IllegalArgumentException, which the share click handler
            // catches.
            Uri uriImage = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);
            Intent x = new Intent();
            x.setAction(Intent.ACTION_SEND);
            // The read grant lets the chosen app open the content URI without storage permission.
            x.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            x.setType("image/*");
            x.putExtra(Intent.EXTRA_SUBJECT, "");
            x.putExtra(Intent.EXTRA_TEXT, "Recovered by: " + "PhotoRecovery");

            x.putExtra(Intent.EXTRA_STREAM, uriImage);
            try {
                startActivity(Intent.createChooser(x, "Share Image?"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ProActivity sets this static flag after a purchase; resetting it first makes the
        // confirmation appear only once, and it closes itself after three seconds.
        if (ProActivity.premiumUnlocked) {
            ProActivity.premiumUnlocked = false;
            AlertDialog.Builder confirmation = new AlertDialog.Builder(LargeImageActivity.this, R.style.AlertDialogStyle);
            confirmation.g(getString(R.string.gotPremium));
            final AlertDialog dialog = confirmation.l();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 3000);
        }
    }
}
