// Stand-in for AppCompat's AlertDialog: a platform dialog (g message, d cancelable, i okay, l show).
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int themeResId) {
            builder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        public Builder g(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder d(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder i(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog l() {
            // Shows a platform android.app.AlertDialog, whereas AppCompat's builder shows its own
            // AppCompat dialog class.
            return new AlertDialog(builder.show());
        }
    }
}
