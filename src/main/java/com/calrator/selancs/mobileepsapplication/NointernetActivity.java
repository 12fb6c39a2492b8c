/*
 * Shows the no-internet screen by inflating its layout; no other behaviour is defined here.
 */
package com.calrator.selancs.mobileepsapplication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NointernetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);
    }
}
