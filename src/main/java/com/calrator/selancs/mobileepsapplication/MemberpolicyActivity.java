/*
 * A screen that only inflates the fixed personal-information policy layout; it keeps no state and
 * reads no extras.
 */
package com.calrator.selancs.mobileepsapplication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the static personal-information policy layout only.
 */
public class MemberpolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberpolicy);
    }
}
