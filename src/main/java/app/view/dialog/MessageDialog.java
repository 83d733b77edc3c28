/*
 * Collects dialog settings in a Builder, and show then turns them into a platform AlertDialog on
 * the given activity. A resource id of 0 means not set: a zero message id falls back to the plain
 * message string, and a zero button id leaves that button out. Clicks go to whichever Listener is
 * set at the moment the button is pressed.
 */
package app.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Alert dialog with a title, a message and up to three buttons. Each button reports to the
 * listener with its action name and the dialog.
 */
public class MessageDialog {

    private final Builder builder;
    /**
     * Starts as a Listener with empty methods, so clicks before setListener do nothing instead of
     * failing.
     */
    private Listener listener = new Listener();

    private MessageDialog(Builder builder) {
        this.builder = builder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Every show builds a fresh AlertDialog from the same Builder, so one MessageDialog can be
        // shown more than once.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(builder.titleRes);
        if (builder.messageRes != 0) {
            dialog.setMessage(builder.messageRes);
        } else {
            dialog.setMessage(builder.message);
        }
        if (builder.positiveRes != 0) {
            // The lambda reads the listener field at click time, so a listener set after show
            // still receives the click; data is the DialogInterface that was clicked.
            dialog.setPositiveButton(builder.positiveRes, (d, which) -> listener.onPositive("positive", d));
        }
        if (builder.negativeRes != 0) {
            dialog.setNegativeButton(builder.negativeRes, (d, which) -> listener.onNegative("negative", d));
        }
        if (builder.neutralRes != 0) {
            dialog.setNeutralButton(builder.neutralRes, (d, which) -> listener.onNeutral("neutral", d));
        }
        dialog.show();
    }

    public static class Listener {

        public void onPositive(String action, Object data) {
        }

        public void onNegative(String action, Object data) {
        }

        public void onNeutral(String action, Object data) {
        }
    }

    public static final class Builder {
        private int titleRes, messageRes, positiveRes, negativeRes, neutralRes;
        private String message;

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setPositive(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public Builder setNegative(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public Builder setNeutral(int neutralRes) {
            this.neutralRes = neutralRes;
            return this;
        }

        public MessageDialog build() {
            return new MessageDialog(this);
        }
    }
}
