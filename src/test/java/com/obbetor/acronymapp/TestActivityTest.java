/*
 * Checks the quiz screen that the fab opens with the ticked acronyms. Each ticked acronym is asked
 * exactly once, shown as its description with a question mark. The first fab tap reveals one row
 * per element, each with a letter button and hidden text that clicks show or hide, and a second
 * tap moves on. It also checks that the back menu item closes both the edit screen and the quiz
 * screen.
 */
package com.obbetor.acronymapp;

import static com.obbetor.acronymapp.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Ticks the given rows, taps the fab and builds the quiz from the intent the fab started.
     */
    private static TestActivity startQuiz(int... ticked) {
        ChooseActivity list = launch().get();
        for (int i : ticked) box(list, i).performClick();
        tap(list.findViewById(R.id.fab));
        return follow(list, TestActivity.class).get();
    }

    @Test
    public void quizAsksEveryTickedAcronymOnceAndRevealsItsElements() {
        TestActivity quiz = startQuiz(0, 4);
        LinearLayout rows = quiz.findViewById(R.id.llTest);
        Set<String> asked = new HashSet<>();
        for (int round = 0; round < 2; round++) {
            // The question order is not fixed, so the question text tells which of the two
            // acronyms is being asked.
            String question = ((TextView) quiz.findViewById(R.id.txtQuestion)).getText().toString().trim();
            asked.add(question);
            assertEquals(0, rows.getChildCount());
            tap(quiz.findViewById(R.id.fabTest));

            boolean pestle = question.equals("factors outside a business?");
            // Each element gets a row, plus one more row: PEST LE has seven elements with the
            // blank one at index 4, and CPU has three.
            assertEquals(pestle ? 7 + 1 : 3 + 1, rows.getChildCount());
            if (pestle) assertEquals(0, ((LinearLayout) rows.getChildAt(4)).getChildCount());
            LinearLayout first = (LinearLayout) rows.getChildAt(0);
            Button letter = (Button) first.getChildAt(0);
            TextView text = (TextView) first.getChildAt(1);
            assertEquals(pestle ? "P" : "C", letter.getText().toString());
            assertEquals(pestle ? "Political" : "Central", text.getText().toString());
            assertEquals(View.INVISIBLE, text.getVisibility());
            // Clicking the letter toggles the text, and a click on the row shows it too.
            letter.performClick();
            assertEquals(View.VISIBLE, text.getVisibility());
            letter.performClick();
            assertEquals(View.INVISIBLE, text.getVisibility());
            first.performClick();
            assertEquals(View.VISIBLE, text.getVisibility());

            tap(quiz.findViewById(R.id.fabTest));
        }
        assertEquals(Set.of("part of a computer that runs the instructions?", "factors outside a business?"), asked);
        // The hint toast appears once over the whole quiz, not once per question.
        assertEquals("Tap the letters to reveal solutions", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backClosesTheEditAndQuizScreens() {
        ChooseActivity list = launch().get();
        menu(list, R.id.plus);
        EditActivity edit = follow(list, EditActivity.class).get();
        menu(edit, R.id.back);
        assertTrue(edit.isFinishing());

        TestActivity quiz = startQuiz(1);
        menu(quiz, R.id.back);
        assertTrue(quiz.isFinishing());
    }
}
