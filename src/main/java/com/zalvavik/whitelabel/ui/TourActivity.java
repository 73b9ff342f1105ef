package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;

public class TourActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setText(R.string.txt_about);
        setContentView(about);
        setTitle(getIntent().getStringExtra("title"));
        if (!getIntent().getBooleanExtra("actionBar", false)) {
            getActionBar().hide();
        }
    }
}
