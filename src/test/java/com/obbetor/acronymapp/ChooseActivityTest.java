package com.obbetor.acronymapp;

import static com.obbetor.acronymapp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {
    private static final String ASSET_NAMES = "CPU,DNS,HTTP,LAN,PEST LE,RAM,SMART,USB,";

    @Test
    public void launchShowsTheAssetsAcronymsWithStoredTicks() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        prefs(splash).edit().putBoolean("check2", true).commit();
        assertTrue(splash.isFinishing());
        ChooseActivity list = follow(splash, ChooseActivity.class).get();

        assertEquals(ASSET_NAMES, names(list));
        assertEquals("CPU\nPart of a computer that runs the instructions", box(list, 0).getText().toString());
        assertTrue(box(list, 2).isChecked());
        assertFalse(box(list, 3).isChecked());
        assertEquals("1", label(list));
    }
}
