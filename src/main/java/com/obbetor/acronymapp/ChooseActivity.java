/*
 * Lists every acronym from the app's local XML file as a checkbox row with an edit button, and
 * opens the test or edit screens. Each tick is stored in shared preferences under "check" plus the
 * row's position. onCreate copies the bundled asset to local storage unless a local copy exists
 * whose stored version equals strVersion, and onResume rebuilds the rows from that file while the
 * static rebuild flag is set. The parsed Document, the acronym count and the tick count are static
 * so the edit and test screens can read them. Deleting or inserting shifts positions, so tick
 * preferences are cleared then.
 */
package com.obbetor.acronymapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChooseActivity extends AppCompatActivity {
    /**
     * Number of ticked rows, shown on the fab label; recounted by createChoiceList and
     * checkboxAll, and moved by one on each checkbox click.
     */
    public static Integer iNumberOfChoices = 0;
    /**
     * Parsed local acronym file, replaced on every createChoiceList; row position i maps to the
     * i-th "acronym" element only until the document is edited.
     */
    public static Document acronyms;
    /**
     * Set by onCreate and, through setRebuildList, by other screens; createChoiceList resets it
     * even when loading fails.
     */
    private static boolean bRebuildList = false;
    /**
     * Keeps repeated fab releases from launching several test screens; onResume clears it.
     */
    private static boolean bTestStarted = false;
    /**
     * Subject filters for the select-subject dialog, each matched as a substring of an acronym's
     * subject attribute.
     */
    private CharSequence[] subjects = {"CP1", "SP2", "SP5", "SP7","SP8","SA4","XY#"};
    private AlertDialog alertDialog1;
    /**
     * Element count of the last loaded document; bounds loops here that address checkboxes and
     * preference keys by position.
     */
    public static Integer iNumberOfAcronyms;


    public static final String strSourceAcronymFile = "acronyms2020.xml";
    public static final String strLocalAcronymFile = "acronyms.xml";
    /**
     * Saved under "version" after the asset is copied; a mismatch at launch makes a fresh copy
     * replace the local file.
     */
    public static final String strVersion = "2020";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_title, menu);
        return true;
    }

    public static void setRebuildList(boolean set) {
        bRebuildList = set;
    }

    //Check/uncheck boxes - strSubject is only used to filter acronyms
    public void checkboxAll(Boolean bVal, CharSequence strSubject) {
        // The count restarts at zero and every row's state is rewritten, one synchronous commit
        // per row. With an empty subject each row takes bVal; otherwise bVal is ignored and a row
        // is ticked only if its subject contains strSubject, e.g. filter "SP2" ticks subject "SP2
        // SP5" but not "SP7".
        Node node;
        iNumberOfChoices = 0;
        boolean bCheck;
        NodeList nodeLst = acronyms.getElementsByTagName("acronym");
        SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);

        for (int i = 0; i < iNumberOfAcronyms; i++) {
            node = nodeLst.item(i);
            bCheck = bVal;
            if (strSubject.equals("")==false) {
                // Every acronym element needs a subject attribute here, or getNamedItem returns
                // null and the method throws.
                bCheck = node.getAttributes().getNamedItem("subject").getNodeValue().contains(strSubject);
            }
            if (bCheck) iNumberOfChoices++;
            prefs.edit().putBoolean("check" + i, bCheck).commit();
            ((CheckBox) findViewById(i)).setChecked(bCheck);
        }
        ((TextView) findViewById(R.id.fabLabel)).setText(iNumberOfChoices.toString());
    }

    /**
     * Asks for confirmation first; Yes removes each ticked element, rewrites the local file,
     * clears tick preferences and rebuilds the rows, while No does nothing.
     */
    public void deleteSelected() {
        if (iNumberOfChoices == 0) {
            Toast.makeText(this, "Choose at least one acronym before deleting", Toast.LENGTH_LONG).show();
            return;
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            Node node;
                            SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
                            // Goes from high positions to low so each removal leaves the positions
                            // of ticked nodes not yet visited unchanged; the live NodeList is
                            // fetched again on each pass.
                            for (int i = iNumberOfAcronyms; i >= 0; i--) {
                                if (prefs.getBoolean("check" + i, false)) {
                                    NodeList nodeLst = acronyms.getElementsByTagName("acronym");
                                    node = nodeLst.item(i);
                                    node.getParentNode().removeChild(node);
                                }
                            }

                            //First we transform acronym list
                            Transformer transformer = TransformerFactory.newInstance().newTransformer();
                            // The whole local file is overwritten with the edited document;
                            // try-with-resources closes the stream even if transform throws.
                            try (FileOutputStream fos = openFileOutput(strLocalAcronymFile, MODE_PRIVATE)) {
                                transformer.transform(new DOMSource(acronyms), new StreamResult(fos));
                            }

                            //And then clear all "checkbox" preferences
                            // Positions have shifted, so the old "check"+i keys would tick the
                            // wrong rows; they are cleared rather than remapped. The version stays,
                            // so the next launch keeps the edited local file.
                            prefs.edit().clear().putString("version", strVersion).commit();
                            ChooseActivity.setRebuildList(true);
                            // Rebuilding reloads the file just written, so rows, positions and the
                            // static Document agree again.
                            createChoiceList();
                        } catch (Exception e) {
                            // Any failure in deleting or saving is only logged.
                            Log.wtf("AAA", e.getMessage());
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // For example, one choice asks about "this acronym?", three ask about "these 3 acronyms?".
        builder.setMessage("Are you sure you want to delete " + (iNumberOfChoices == 1 ? "this acronym?" : "these " + iNumberOfChoices + " acronyms?")).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.selectsubject:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select subject");
                // -1 preselects no subject; picking one ticks only matching rows through
                // checkboxAll.
                builder.setSingleChoiceItems(subjects, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Toast.makeText(getApplicationContext(), String.valueOf(subjects[item])+" acronyms only", Toast.LENGTH_LONG).show();
                        checkboxAll(true, subjects[item]);
                        // alertDialog1 holds the dialog created just below, so the item handler
                        // can dismiss it.
                        alertDialog1.dismiss();
                    }
                });
                alertDialog1 = builder.create();
                alertDialog1.show();
                break;
            case R.id.plus:
                intent = new Intent(this, EditActivity.class);
                // -1 makes the edit screen start a new acronym instead of loading an existing one.
                intent.putExtra("acronymId",-1);
                startActivity(intent);
                break;
            case R.id.deselectall:
                checkboxAll(false, "");
                break;
            case R.id.delete:
                deleteSelected();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        // The edit screen sets the flag in its onPause, so saved edits appear here; the test
        // screen's onPause clears it, so returning from a test keeps the rows as they are.
        super.onResume();
        //Rebuild list if it's needed
        if (bRebuildList) createChoiceList();
        //Set the test started flag to false so it can be started again
        bTestStarted = false;
    }

    /**
     * Clears the layout and rebuilds one row per acronym element from the local file, restoring
     * each tick from "check"+i and recounting ticks. Any exception, such as a missing file or
     * attribute, is swallowed, leaving only the rows built so far.
     */
    public void createChoiceList() {
        //Build list from XML file
        Node node;
        LinearLayout lineWithTextAndButton;
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.llList);
        Button editButton;

        myLayout.removeAllViews();

        iNumberOfChoices = 0;
        // Cleared first so a failed parse leaves null rather than the previous document.
        acronyms = null;
        try {
            //Load acronym document
            InputSource is = new InputSource(openFileInput(strLocalAcronymFile));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder parser = factory.newDocumentBuilder();
            acronyms = parser.parse(is);
            //Normalize the document
            acronyms.getDocumentElement().normalize();
            //And then build a nodelist out of the acronym nodes (after reading the file, the XML document is a virtual representation of the document, traverseable via the DOM)
            NodeList nodeLst = acronyms.getElementsByTagName("acronym");
            iNumberOfAcronyms = nodeLst.getLength();
            for (int i = 0; i < nodeLst.getLength(); ++i) {
                node = nodeLst.item(i);

                lineWithTextAndButton = new LinearLayout(this);
                LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lineWithTextAndButton.setLayoutParams(myLayoutParams);
                lineWithTextAndButton.setOrientation(LinearLayout.HORIZONTAL);
                lineWithTextAndButton.setVerticalGravity(Gravity.CENTER);

                //Create checkbox first
                CheckBox cb = new CheckBox(this);
                cb.setText(node.getAttributes().getNamedItem("name").getNodeValue() + "\n" + node.getAttributes().getNamedItem("description").getNodeValue());
                cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                cb.setPadding(10, 10, 10, 10);
                // The checkbox id equals its position, which checkboxAll and the click listener
                // use with findViewById to match the "check"+i key.
                cb.setId(i);
                cb.setTextSize(18);

                //When the checkbox is clicked, then update the preferences for the checkbox (true or false)
                cb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);

                        boolean bChecked = ((CheckBox) findViewById(view.getId())).isChecked();
                        // Adjusts the shared count rather than recounting, since each click flips
                        // exactly one box.
                        iNumberOfChoices += (bChecked ? 1 : -1);
                        ((TextView) findViewById(R.id.fabLabel)).setText(iNumberOfChoices.toString());

                        prefs.edit().putBoolean("check" + view.getId(), bChecked).commit();
                    }
                });

                //And then retrieve where we came from - the preferences will be empty if this is the first time...
                SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
                boolean bValue = prefs.getBoolean("check" + i, false);
                cb.setChecked(bValue);
                iNumberOfChoices += (bValue ? 1 : 0);

                lineWithTextAndButton.addView(cb);

                //Add edit button to edit this acronym
                editButton = new Button(this);
                // Layout sizes given as plain ints are pixels.
                editButton.setLayoutParams(new LinearLayout.LayoutParams(55, 55));
                editButton.setBackgroundResource(R.drawable.edit);
                // Copied into a final local so each button's listener keeps its own row's
                // position.
                final Integer iAcronymToEdit = i;
                editButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(ChooseActivity.this, EditActivity.class);
                        intent.putExtra("acronymId",iAcronymToEdit);
                        startActivity(intent);
                    }
                });

                lineWithTextAndButton.addView(editButton);
                myLayout.addView(lineWithTextAndButton);
            }
            ((TextView) findViewById(R.id.fabLabel)).setText(iNumberOfChoices.toString());

            //One extra horizontal linear layout for some overflow verticality
            LinearLayout currentLLayout = new LinearLayout(this);
            // 120 pixels of bottom padding leave extra space below the last row.
            currentLLayout.setPadding(10, 10, 10, 120);
            myLayout.addView(currentLLayout);
        } catch (Exception e) {
        }
        //And we built the list, so we can turn off the rebuild flag
        bRebuildList = false;
    }

    //Called when the fab is tapped
    public void startTest(View v) {
        //Restrict if we haven't chosen anything useful to test
        if (iNumberOfChoices == 0) {
            Toast.makeText(this, "Choose at least one acronym before starting the test", Toast.LENGTH_LONG).show();
            return;
        }
        // The test screen opens at most once until onResume clears the flag.
        if (bTestStarted) return;
        bTestStarted = true;

        //They want to be tested!
        Intent intent = new Intent(this, TestActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_activity);
        // Makes the first onResume build the rows after the file copy below has run.
        bRebuildList = true; // Rebuild the list on launch

        //When the fab is tapped, then start the test
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.fab);
        myFab.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release of a touch starts the test; returning true consumes every
                // event, so the fab's own click handling is not reached.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startTest(v);
                }
                return true;
            }
        });

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.menu.choose_title);

        // Copy the source acronym file unless the local file exists and has the current version
        SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        InputStream myInput = null;

        try {
            //Keep the file if it exists and it's the correct version
            if (new File(getApplicationContext().getFilesDir(), strLocalAcronymFile).exists()) {
                // Defaults to "new" when no version was ever stored, so such a local file is
                // replaced.
                String strLoadedVersion = prefs.getString("version", "new");
                if (strLoadedVersion.equals(strVersion)) {
                    Log.wtf("AAA", "File exists and it's the right version.");
                    // Returning here only skips the copy; the fab listener is already set.
                    return;
                }
            }

            try {
                myInput = getAssets().open(strSourceAcronymFile);

                InputSource is = new InputSource(myInput);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder parser = factory.newDocumentBuilder();
                // The asset is parsed, then serialised into the private file, replacing any older
                // local copy and the edits in it.
                Document documentIn = parser.parse(is);
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource source = new DOMSource (documentIn);
                try (FileOutputStream fos = openFileOutput(strLocalAcronymFile, MODE_PRIVATE)) {
                    StreamResult result = new StreamResult (fos);
                    transformer.transform(source, result);
                }

                //set preference to latest version
                prefs.edit().putString("version", strVersion).commit();
            } catch (IOException e) {
            } finally {
                // Closes the asset stream in every case; an IOException from the copy is dropped
                // by the inner catch, other failures by the outer one.
                if (myInput != null) myInput.close();
            }
        } catch (Exception e) {
        }
    }
}
