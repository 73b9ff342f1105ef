/*
 * Titles the screen from the "title" extra and hides the action bar unless the "actionBar" extra
 * is true; it defaults to false.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;

public class TourActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        if (!getIntent().getBooleanExtra("actionBar", false)) getActionBar().hide();
    }
}
