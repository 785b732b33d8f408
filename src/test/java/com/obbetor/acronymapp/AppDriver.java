/*
 * Drives the app under Robolectric the way a user and the system would. launch runs
 * SplashActivity, then follow builds the next activity from the intent that was left behind. menu,
 * tap and answer act on the screen and then idle the main looper, so that posted work, dialogs,
 * toasts and started activities are in place before a test asserts. row, box, names and label read
 * the list screen's views by position, and prefs and localFile read what the app stored. Calls
 * must come in the order a user would make them.
 */
package com.obbetor.acronymapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as the user and as Android: launch the app, tap, pick menu items. */
class AppDriver {
    /** Taps the launcher icon: SplashActivity starts, and the intent it sends starts the list. */
    static ActivityController<ChooseActivity> launch() {
        return follow(Robolectric.setupActivity(SplashActivity.class), ChooseActivity.class);
    }

    /** Starts the activity that the given one asked for last. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed only once; a later call returns the next intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one for another class, fails the test at once instead of building
        // the wrong screen.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + next);
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Picks a menu item on AppCompat's toolbar. */
    static void menu(Activity activity, int itemId) {
        // Idling first lets posted work that sets up the toolbar's menu run; idling afterwards
        // lets a dialog, toast or started activity from the action settle.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on a view, as the fabs expect. */
    static void tap(View view) {
        // Both events go through dispatchTouchEvent rather than performClick, with the up 50 ms
        // after the down, so the view sees a whole gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on screen. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index i counts rows from the top of llList; the blank row is the last child.
     */
    static LinearLayout row(Activity list, int i) {
        return (LinearLayout) ((LinearLayout) list.findViewById(R.id.llList)).getChildAt(i);
    }

    /**
     * The check box is the row's first child; the tests use child 1 as the row's edit button.
     */
    static CheckBox box(Activity list, int i) {
        return (CheckBox) row(list, i).getChildAt(0);
    }

    /** The rows' acronym names, comma after each, without the blank row under the list. */
    static String names(Activity list) {
        LinearLayout rows = list.findViewById(R.id.llList);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            // The box text is the name, a newline and the description, so "CPU\nPart of a computer
            // that runs the instructions" yields "CPU,"; a list with only the blank row yields "".
            names.append(box(list, i).getText().toString().split("\n")[0]).append(',');
        }
        return names.toString();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    /** The app's local copy of the acronyms. */
    static String localFile(Context context) throws Exception {
        // Reads the whole file as UTF-8, and throws if the app has not written it yet.
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "acronyms.xml").toPath()), StandardCharsets.UTF_8);
    }

    static String label(Activity list) {
        return ((TextView) list.findViewById(R.id.fabLabel)).getText().toString();
    }
}
