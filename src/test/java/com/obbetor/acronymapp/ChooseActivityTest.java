/*
 * Checks the list screen that launch builds. It covers which acronyms the list shows from the
 * bundled asset or from the local file. It also covers how ticks are stored per row position in
 * the shared preferences and counted in the label. Finally it checks what select subject, deselect
 * all, delete, plus and the fab do to the screen, the preferences and the local file. Robolectric
 * starts each test from fresh app state, so every test begins from the eight asset rows.
 */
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
    /**
     * The eight asset names in row order, as names returns them, each followed by a comma.
     */
    private static final String ASSET_NAMES = "CPU,DNS,HTTP,LAN,PEST LE,RAM,SMART,USB,";

    @Test
    public void launchShowsTheAssetsAcronymsWithStoredTicks() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The tick is stored after the splash runs but before the list is built, which shows that
        // the list reads stored ticks when it starts; row 2 is HTTP.
        prefs(splash).edit().putBoolean("check2", true).commit();
        assertTrue(splash.isFinishing());
        ChooseActivity list = follow(splash, ChooseActivity.class).get();

        assertEquals(ASSET_NAMES, names(list));
        assertEquals("CPU\nPart of a computer that runs the instructions", box(list, 0).getText().toString());
        assertTrue(box(list, 2).isChecked());
        assertFalse(box(list, 3).isChecked());
        assertEquals("1", label(list));
    }

    @Test
    public void firstLaunchCopiesTheAssetAndLaterLaunchesKeepTheLocalFile() throws Exception {
        ChooseActivity list = launch().get();
        // The first launch records the version and writes the asset's acronyms to the local file.
        assertEquals("2020", prefs(list).getString("version", null));
        assertTrue(localFile(list).contains("name=\"USB\""));

        Files.write(new File(list.getFilesDir(), "acronyms.xml").toPath(),
                "<acronyms><acronym name=\"OWN\" description=\"Mine\" subject=\"CP1\"><e>Own</e></acronym></acronyms>".getBytes(StandardCharsets.UTF_8));
        // After the local file is overwritten, a new launch shows only OWN, so a later launch
        // reads the local file and does not copy the asset over it.
        assertEquals("OWN,", names(launch().get()));
    }

    @Test
    public void tickingARowStoresItAndMovesTheLabel() {
        ChooseActivity list = launch().get();
        box(list, 3).performClick();
        // Ticks are stored under check plus the row index; a second click stores false and lowers
        // the label again.
        assertTrue(prefs(list).getBoolean("check3", false));
        assertEquals("1", label(list));

        box(list, 3).performClick();
        assertFalse(prefs(list).getBoolean("check3", true));
        assertEquals("0", label(list));
    }

    @Test
    public void selectSubjectTicksExactlyTheAcronymsOfThatSubject() {
        ChooseActivity list = launch().get();
        box(list, 0).performClick();
        menu(list, R.id.selectsubject);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the subject dialog is SP2, the subject of rows 1 and 5.
        dialog.getListView().performItemClick(null, 1, 1); // SP2

        assertEquals("SP2 acronyms only", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 8; i++) {
            boolean sp2 = i == 1 || i == 5; // DNS, RAM
            assertEquals("row " + i, sp2, box(list, i).isChecked());
            // The default is the opposite of the expected value, so a missing key also fails; row
            // 0, ticked before the choice, must end unticked.
            assertEquals("row " + i, sp2, prefs(list).getBoolean("check" + i, !sp2));
        }
        assertEquals("2", label(list));
    }

    @Test
    public void deselectAllUnticksEveryRow() {
        ChooseActivity list = launch().get();
        box(list, 1).performClick();
        box(list, 6).performClick();
        menu(list, R.id.deselectall);

        for (int i = 0; i < 8; i++) {
            assertFalse(box(list, i).isChecked());
            // A default of true makes a missing key fail, so every row's false must really be
            // written.
            assertFalse(prefs(list).getBoolean("check" + i, true));
        }
        assertEquals("0", label(list));
    }

    @Test
    public void deleteRefusesWithNothingTickedAndNoChangesNothing() throws Exception {
        ChooseActivity list = launch().get();
        menu(list, R.id.delete);
        assertEquals("Choose at least one acronym before deleting", ShadowToast.getTextOfLatestToast());
        // With nothing ticked, no dialog is shown at all, so getLatestDialog stays null.
        assertNull(ShadowDialog.getLatestDialog());

        box(list, 1).performClick();
        String before = localFile(list);
        menu(list, R.id.delete);
        // Answering no must leave the rows, the file and the tick exactly as they were.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ASSET_NAMES, names(list));
        assertEquals(before, localFile(list));
        assertTrue(box(list, 1).isChecked());
    }

    @Test
    public void deleteYesRemovesTheTickedAcronymsForGood() throws Exception {
        ChooseActivity list = launch().get();
        box(list, 1).performClick();
        box(list, 5).performClick();
        menu(list, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);

        String left = "CPU,HTTP,LAN,PEST LE,SMART,USB,";
        assertEquals(left, names(list));
        assertFalse(localFile(list).contains("name=\"DNS\""));
        // After the delete, the stored tick for row 1 is cleared and the label drops to zero.
        assertFalse(prefs(list).getBoolean("check1", false));
        assertEquals("0", label(list));
        // A fresh launch shows the same six rows, so the deletion was written to the local file.
        assertEquals(left, names(launch().get()));
    }

    @Test
    public void deletingEveryAcronymEmptiesTheListAndTheLabel() {
        ChooseActivity list = launch().get();
        for (int i = 0; i < 8; i++) box(list, i).performClick();
        menu(list, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);

        // With every acronym gone only the blank row remains, so names returns an empty string.
        assertEquals("", names(list));
        assertEquals("0", label(list));
    }

    @Test
    public void plusOpensAnEmptyAddForm() {
        ChooseActivity list = launch().get();
        menu(list, R.id.plus);
        EditActivity edit = follow(list, EditActivity.class).get();

        assertEquals("Add new acronym", edit.getTitle().toString());
        assertEquals("", ((TextView) edit.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals("", ((TextView) edit.findViewById(R.id.txtElements)).getText().toString());
    }

    @Test
    public void fabStartsTheQuizOnlyWithATickAndOnlyOnce() {
        ChooseActivity list = launch().get();
        tap(list.findViewById(R.id.fab));
        assertEquals("Choose at least one acronym before starting the test", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        box(list, 0).performClick();
        tap(list.findViewById(R.id.fab));
        tap(list.findViewById(R.id.fab));
        Intent quiz = shadowOf(list).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), quiz.getComponent().getClassName());
        // The second tap queued no further intent, so only one quiz was started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
