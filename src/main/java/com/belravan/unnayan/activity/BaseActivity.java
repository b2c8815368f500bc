/*
 * Common base for the app's activities that fixes the order of startup work and the hooks tied to
 * visibility. onCreate sets up crash reporting, restores Icepick state, calls the subclass's
 * doSomethingBeforeInflatingLayout, inflates getLayout() unless it is -1, and then adopts and
 * styles a view with id toolbar if one exists. A connectivity receiver is registered in onResume
 * and removed in onPause, so listeners only hear about network changes while the activity is in
 * the foreground. onStart reports a screen view, and leaving through a user action hides the
 * keyboard.
 */
package com.belravan.unnayan.activity;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.belravan.unnayan.utility.NetworkStateReceiver;

import icepick.Icepick;

public abstract class BaseActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
    @Nullable
    private NetworkStateReceiver networkStateReceiver;
    protected Toolbar toolbar;
    /**
     * Because the field is static, it holds the canonical name of whichever activity last ran
     * onCreate, and all subclasses share it.
     */
    protected static String TAG;

    static {
        // Set once when the class loads, before any subclass inflates a layout, so vector
        // drawables can be loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(this);
        TAG = this.getClass().getCanonicalName();

        Icepick.restoreInstanceState(this, savedInstanceState);
        doSomethingBeforeInflatingLayout(savedInstanceState);
        // Returning -1 lets a subclass skip inflation here and set its content view itself.
        if (getLayout() != -1)
            setContentView(getLayout());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // style the toolbar's title view
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    // The title TextView is found by matching its text against the toolbar title.
                    // The loop stops at the first match, so only one view is restyled.
                    if (tv.getText().equals(toolbar.getTitle())) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf"));
                        break;
                    }
                }
            }
        }
    }

    public abstract void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState);

    public abstract int getLayout();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume and paired with the unregister in onPause. The
        // null check and reset there keep the same receiver from being unregistered twice.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Belravan.getInstance().trackScreenView(getClass().getName(), this);
    }

    /**
     * Empty defaults so that subclasses override only the network callbacks they need.
     */
    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
    }

    public void changeTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        hideKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // When nothing has focus, a new View is used so the call still has a view to take a window
        // token from.
        View view = (getCurrentFocus() == null) ? new View(this) : getCurrentFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
