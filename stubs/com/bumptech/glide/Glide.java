// Stand-in for Glide: decodes the picture that a uri or path names into the view, or leaves it empty.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

public class Glide {

    private final Activity activity;
    private String model;

    private Glide(Activity activity) {
        this.activity = activity;
    }

    public static Glide with(Activity activity) {
        return new Glide(activity);
    }

    public Glide load(String model) {
        this.model = model;
        return this;
    }

    public void into(ImageView view) {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.parse(model);
            try (InputStream in = activity.getContentResolver().openInputStream(
                    uri.getScheme() == null ? Uri.fromFile(new File(model)) : uri)) {
                // Decodes at once on the calling thread, whereas real Glide loads asynchronously
                // and sets the drawable later.
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception ignored) {
        }
        view.setImageDrawable(bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap));
    }
}
