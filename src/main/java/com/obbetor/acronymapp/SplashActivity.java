/*
 * Opens the acronym selection screen at once and finishes, so Back from there does not return
 * here.
 */
package com.obbetor.acronymapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, ChooseActivity.class);
        startActivity(intent);
        finish();
    }
}
