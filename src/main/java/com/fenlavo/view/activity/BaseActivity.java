/*
 * Activity base that splits start-up into hooks: onCreate runs onPreCreate before the platform's
 * onCreate, then initialize, which hands the launch Intent and then its extras to onIntentReceived
 * and onExtrasReceived. An Intent delivered later to a running instance reaches only
 * onExtrasReceived. Titles go to the support action bar, and any showing progress dialog is
 * dismissed on pause.
 */
package com.fenlavo.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    private ProgressDialog progressDialog;

    protected void dispatchIntentData() {
        Intent intent = getIntent();
        // getExtras returns null when the Intent carries no extras, so onExtrasReceived must
        // accept null.
        Bundle bundle = intent.getExtras();

        onIntentReceived(intent);
        onExtrasReceived(bundle);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    protected void onIntentReceived(Intent intent) {
    }

    protected void onExtrasReceived(Bundle extras) {
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a support action bar the title is dropped rather than set on the window.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void initialize() {
        dispatchIntentData();
    }

    protected void onPreCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The only hook that runs before super.onCreate; initialize runs after it.
        onPreCreate();
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        onExtrasReceived(bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
