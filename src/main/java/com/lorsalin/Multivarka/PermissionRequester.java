/*
 * Asks the user for one runtime permission, with an explanation dialog before the system prompt
 * and a denied dialog after it. The constructor registers a launcher with the activity. request
 * stores a callback and calls checkPermission, which reports a permission already held at once and
 * otherwise shows the rationale dialog. Accepting that dialog launches the system prompt, whose
 * result goes through handleGrantResult to the callback; a denial then offers the app's settings
 * page. The activity is held only weakly, so steps that need it check that it still exists.
 */
package com.lorsalin.Multivarka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.view.dialog.MessageDialog;

import java.lang.ref.WeakReference;

public class PermissionRequester {

    /**
     * Weak references keep this helper from holding a finished activity or fragment in memory;
     * once either is collected, getActivity yields null.
     */
    private WeakReference<ComponentActivity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    @Nullable
    protected Activity getActivity() {
        final WeakReference<ComponentActivity> activityRef = this.activityRef;
        if (activityRef == null) {

            final WeakReference<Fragment> fragmentRef = this.fragmentRef;
            if (fragmentRef != null) {
                final Fragment fragment = fragmentRef.get();
                if (fragment != null) {
                    return fragment.getActivity();
                }
            }
        } else {
            return activityRef.get();
        }

        return null;
    }

    protected final PermissionCallback getCallback() {
        return callback;
    }

    protected final ActivityResultLauncher<String> getPermissionLauncher() {
        return permissionLauncher;
    }

    protected final String getPermission() {
        return permission;
    }

    private String permission;
    private PermissionCallback callback;
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * onGranted gets true when the permission is already held or the prompt grants it, and false
     * on denial; getRationale supplies the explanation dialog's text.
     */
    public abstract static class PermissionCallback {

        public abstract void onGranted(final boolean granted);

        public abstract void onRationaleAccepted();

        public abstract String getRationale();

    }

    /**
     * AndroidX accepts registerForActivityResult only before the activity reaches STARTED, so this
     * helper must be built early, such as in onCreate. Results go through handleGrantResult so a
     * subclass can override it.
     */
    public PermissionRequester(String permission, ComponentActivity componentActivity) {
        this.permission = permission;
        this.activityRef = new WeakReference<>(componentActivity);
        this.permissionLauncher = componentActivity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> this.handleGrantResult(isGranted));
    }

    /**
     * Does nothing when the activity is gone or no callback is set; while the permission is
     * missing, the rationale shows on every call.
     */
    protected void checkPermission() {
        final Activity activity = getActivity();
        final PermissionCallback callback = this.callback;
        if (activity != null && callback != null) {
            if (isGranted(activity)) {
                callback.onGranted(true);
            } else {
                showRationale(activity, callback.getRationale());
            }
        }
    }

    public boolean isGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, this.permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces any earlier callback, so the result of a prompt still open reaches the newest one.
     */
    public <T extends PermissionCallback> void request(@NonNull T callback) {
        this.callback = callback;
        checkPermission();
    }

    /**
     * The callback hears the result before the denied dialog, which is skipped when the activity
     * has been collected.
     */
    protected void handleGrantResult(boolean granted) {
        PermissionCallback callback = this.callback;
        if (callback != null) {
            callback.onGranted(granted);
        }

        if (!granted) {
            showDenied(getActivity());
        }
    }

    protected void showRationale(Activity activity, String rationale) {
        final MessageDialog.Builder builder = new MessageDialog.Builder();
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(rationale);
        builder.setPositive(R.string.pp_accept);
        builder.setNegative(android.R.string.cancel);
        final MessageDialog dialog = builder.build();
        dialog.setListener(new MessageDialog.Listener() {
            // onNegative only reports onRationaleAccepted; the system prompt is started from
            // onPositive.
            @Override
            public void onNegative(String action, Object data) {
                final PermissionCallback callback = PermissionRequester.this.callback;
                if (callback != null) {
                    callback.onRationaleAccepted();
                }
            }

            @Override
            public void onPositive(String action, Object data) {
                permissionLauncher.launch(PermissionRequester.this.permission);
            }
        });
        dialog.show(activity);
    }

    protected void showDenied(Activity activity) {
        if (activity == null) {
            return;
        }

        final MessageDialog.Builder builder = new MessageDialog.Builder();
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.permission_error);
        builder.setPositive(android.R.string.ok);
        // Only the neutral button has an action; the positive button just closes the dialog.
        builder.setNeutral(R.string.show);
        final MessageDialog dialog = builder.build();
        dialog.setListener(new MessageDialog.Listener() {
            @Override
            public void onNeutral(String action, Object data) {
                PermissionRequester.this.openAppSettings(activity);
            }
        });
        dialog.show(activity);
    }

    /**
     * Targets this app's system details page through a package: URI, started in a new task kept
     * out of history and the recents list.
     */
    public final void openAppSettings(@NonNull final Activity activity) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

}
