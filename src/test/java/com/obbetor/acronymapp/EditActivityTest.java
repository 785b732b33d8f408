/*
 * Checks the add and edit form. An edit button fills the form from one acronym, and saving writes
 * the acronym to the local file under a name built from the first letters of its elements. Empty
 * fields are refused. The saving tests pause the list screen before the form opens and resume it
 * after the form closes, as Android would, and then check the list that resume shows.
 */
package com.obbetor.acronymapp;

import static com.obbetor.acronymapp.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private static String field(EditActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /**
     * Fills all three fields; the refusal test reuses it to blank one field at a time.
     */
    private static void type(EditActivity edit, String description, String elements, String subject) {
        ((TextView) edit.findViewById(R.id.txtDescription)).setText(description);
        ((TextView) edit.findViewById(R.id.txtElements)).setText(elements);
        ((TextView) edit.findViewById(R.id.txtSubject)).setText(subject);
    }

    @Test
    public void editButtonFillsTheFormWithThatAcronym() {
        ChooseActivity list = launch().get();
        // Child 1 of row 4 is the edit button of the PEST LE row.
        row(list, 4).getChildAt(1).performClick();
        EditActivity edit = follow(list, EditActivity.class).get();

        assertEquals("Factors outside a business", field(edit, R.id.txtDescription));
        assertEquals("SA4 XY#", field(edit, R.id.txtSubject));
        // Elements come one per line, each followed by a newline, and the empty line stands for a
        // blank element.
        assertEquals("Political\nEconomic\nSocial\nTechnological\n\nLegal\nEnvironmental\n", field(edit, R.id.txtElements));
    }

    @Test
    public void savingANewAcronymInsertsItInNameOrderForGood() throws Exception {
        ActivityController<ChooseActivity> listScreen = launch();
        ChooseActivity list = listScreen.get();
        box(list, 2).performClick();
        menu(list, R.id.plus);
        listScreen.pause();
        ActivityController<EditActivity> editScreen = follow(list, EditActivity.class);
        EditActivity edit = editScreen.get();
        // The elements nice, blank, old  PATH and end give the name N OE, because a blank element
        // puts a space in the name. The saved file is expected to have each element capitalised
        // with the rest in lower case and the double space collapsed, the subject upper cased, and
        // the acronym marked custom.
        type(edit, "Way with a gap", "nice\n\nold  PATH\nend", "sp5");
        tap(edit.findViewById(R.id.fabEdit));

        assertEquals("Acronym saved", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertTrue(localFile(list).contains("<acronym description=\"Way with a gap\" name=\"N OE\" subject=\"SP5\" type=\"custom\">"
                + "<e>Nice</e><e/><e>Old path</e><e>End</e></acronym>"));
        editScreen.pause();
        listScreen.resume();
        // N OE sorts between LAN and PEST LE; the earlier tick on row 2 is gone and the label is
        // back at zero.
        String names = "CPU,DNS,HTTP,LAN,N OE,PEST LE,RAM,SMART,USB,";
        assertEquals(names, names(list));
        assertFalse(box(list, 2).isChecked());
        assertEquals("0", label(list));
        assertEquals(names, names(launch().get()));
    }

    @Test
    public void savingAnAcronymWithTheSameLettersOverwritesItInPlace() {
        ActivityController<ChooseActivity> listScreen = launch();
        ChooseActivity list = listScreen.get();
        row(list, 0).getChildAt(1).performClick();
        listScreen.pause();
        ActivityController<EditActivity> editScreen = follow(list, EditActivity.class);
        // The new elements still begin with C, P and U, so the name stays CPU and the existing row
        // is replaced instead of a row being added.
        type(editScreen.get(), "Brain of a computer", "central\nprocessing\nunit", "CP1");
        tap(editScreen.get().findViewById(R.id.fabEdit));
        editScreen.pause();
        listScreen.resume();

        assertEquals("CPU,DNS,HTTP,LAN,PEST LE,RAM,SMART,USB,", names(list));
        assertEquals("CPU\nBrain of a computer", box(list, 0).getText().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsWritten() throws Exception {
        ChooseActivity list = launch().get();
        String before = localFile(list);
        menu(list, R.id.plus);
        EditActivity edit = follow(list, EditActivity.class).get();
        // Each form blanks one field with a single space, showing that whitespace alone counts as
        // empty; the last entry in each form is the toast expected for it.
        String[][] forms = {{" ", "a", "CP1", "Add a description"}, {"d", " ", "CP1", "Add some elements"}, {"d", "a", " ", "Add a subject"}};
        for (String[] form : forms) {
            type(edit, form[0], form[1], form[2]);
            tap(edit.findViewById(R.id.fabEdit));
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        // After three refusals the form stays open and the file text is unchanged.
        assertFalse(edit.isFinishing());
        assertEquals(before, localFile(list));
    }
}
