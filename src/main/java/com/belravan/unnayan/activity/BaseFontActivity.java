/*
 * Wraps the base context with Calligraphy so that layouts in subclasses get the library's font
 * handling when they are inflated.
 */
package com.belravan.unnayan.activity;

import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseFontActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
