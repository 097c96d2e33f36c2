// Stand-in for Material's Snackbar, members named as the app calls them (d0 text colour, a0 background,
// Z action colour, B the bar, N show): a bar at the bottom of the window, until its action if INDEFINITE.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import abdelrahman.photorecovery.R;

public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup window;
    private final LinearLayout bar;
    private final TextView text;
    private final int duration;
    private int actionColor = Color.WHITE;

    private Snackbar(View view, CharSequence message, int duration) {
        window = view.getRootView().findViewById(android.R.id.content);
        bar = new LinearLayout(view.getContext());
        text = new TextView(view.getContext());
        text.setId(R.id.snackbar_text);
        text.setText(message);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public void d0(int color) {
        text.setTextColor(color);
    }

    public void a0(int color) {
        bar.setBackgroundColor(color);
    }

    public void Z(int color) {
        // Colours only actions added after this call, whereas Material's setActionTextColor also
        // recolours an action that already exists.
        actionColor = color;
    }

    public void setAction(CharSequence label, final View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(label);
        button.setTextColor(actionColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            window.removeView(bar);
        });
        bar.addView(button);
    }

    public View B() {
        return bar;
    }

    public void N() {
        // Bars stack here, whereas Material's SnackbarManager shows one Snackbar at a time and
        // dismisses the current one for a new one.
        window.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(() -> window.removeView(bar), duration == LENGTH_LONG ? 2750 : 1500);
        }
    }
}
