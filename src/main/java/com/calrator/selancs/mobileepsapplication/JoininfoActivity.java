package com.calrator.selancs.mobileepsapplication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the static joining information layout only: the photo and passport images registration
 * asks for.
 */
public class JoininfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joininfo);
    }
}
