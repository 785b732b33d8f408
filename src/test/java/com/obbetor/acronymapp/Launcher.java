/*
 * Prints the list screen as plain text: the title, then one line per acronym with a tick mark and
 * its name and description joined by a dash, then the ticked count.
 */
package com.obbetor.acronymapp;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (mvn test leaves it out): does what Android does when the user taps
 * the app icon, with Robolectric as the device, and prints the list screen that the user then sees.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        ChooseActivity choose = AppDriver.launch().get();

        System.out.println("== " + choose.getTitle() + " ==");
        LinearLayout list = choose.findViewById(R.id.llList);
        // Unlike names, this walks every child and skips the childless blank row by its content
        // instead of assuming it is last.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.row(choose, i).getChildCount() == 0) continue; // the blank row below the list
            CheckBox box = AppDriver.box(choose, i);
            System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText().toString().replace("\n", " - ") + "  [Edit]");
        }
        System.out.println("Ticked: " + AppDriver.label(choose) + "  [Test]");
    }
}
