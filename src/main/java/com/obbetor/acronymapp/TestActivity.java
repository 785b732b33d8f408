package com.obbetor.acronymapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Quiz over the ticked acronyms. Each fab tap alternates between showing a new question and
 * revealing its answer rows. Every chosen acronym is asked once before any repeats.
 */
public class TestActivity extends AppCompatActivity {
    private Document acronyms = null;
    private String strOutput = "";

    private Boolean bFirstQuestion = true;
    //TestState is 0 if choosing acronym to test, and 1 if responding
    private Integer iTestState = 0;
    /**
     * Document index of the current acronym. It is kept as an Integer so myList.remove removes
     * this value, not the entry at this position.
     */
    private Integer iAcronymToTest = -1;


    private ArrayList<Integer> myList =  new ArrayList<>();
    private ArrayList<Integer> mySafeList =  new ArrayList<>(); //to refill myList once every chosen acronym has been tested

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_title, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        long selectedID = item.getItemId();
        if (selectedID==R.id.back) finish();

        return true;
    }

    /**
     * Called on launch and on each fab tap. State 0 picks an acronym and shows only the question;
     * state 1 shows the same question plus one row per element.
     */
    void nextQuestion() {
        //Do next action based on test state
        try{
            // Math.random() is below 1, so the pick is 0 to size-1. myList must be non-empty here;
            // it is refilled below whenever it empties.
            if (iTestState == 0) {
                //In this case, choose a number from the list
                iAcronymToTest = myList.get((int)(Math.random()*myList.size()));
            }

            NodeList nodeLst = acronyms.getElementsByTagName("acronym");
            LinearLayout myLLayout = (LinearLayout) findViewById(R.id.llTest);
            myLLayout.removeAllViews();

            for (int i = 0; i < nodeLst.getLength(); i++) {
                if (i==iAcronymToTest) {
                    Node node = nodeLst.item(i);

                    //First, just display the question
                    String strQuestion = node.getAttributes().getNamedItem("description").getNodeValue();
                    // Lower-cases only the first character and appends a question mark, so "Some
                    // term" becomes "some term?".
                    strQuestion = strQuestion.substring(0, 1).toLowerCase() + strQuestion.substring(1);
                    strOutput = strQuestion + "?<br/>";
                    ((TextView)findViewById(R.id.txtQuestion)).setText(Html.fromHtml(strOutput));

                    if (iTestState == 1) {
                        // The hint is shown only before the first answer.
                        if (bFirstQuestion) Toast.makeText(this, "Tap the letters to reveal solutions", Toast.LENGTH_LONG).show();
                        bFirstQuestion = false;
                        strOutput += "<br/>";

                        //Next, we process the solution
                        NodeList childNodes = node.getChildNodes();
                        for(int j=0; j<childNodes.getLength(); j++) {
                            Node item = childNodes.item(j);
                            if(item.getNodeType() == Node.ELEMENT_NODE) {
                                //Make a new horizontal layout
                                if (item.getTextContent().equals("")==false) {
                                    LinearLayout currentLLayout = new LinearLayout(this);
                                    LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    currentLLayout.setLayoutParams(myLayoutParams);
                                    currentLLayout.setPadding(10, 10, 10, 20);
                                    currentLLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    currentLLayout.setVerticalGravity(Gravity.CENTER);
                                    // The tag is the element's child index j. The matching text
                                    // view gets id j*1000, so child 3 maps to id 3000, and both
                                    // click listeners rely on this.
                                    currentLLayout.setTag(j);

                                    Button btn = new Button(this);
                                    btn.setText(item.getTextContent().substring(0, 1));
                                    btn.setBackgroundResource(R.color.colorPrimary);
                                    btn.setTextColor(Color.parseColor("#FFFFFF"));
                                    btn.setPadding(10, 10, 10, 10);
                                    btn.setTag(j);
                                    btn.setTextSize(20);
                                    btn.setLayoutParams(new LinearLayout.LayoutParams(100, 100));

                                    // Each button needs a click listener, and the tag will have the associated number (basically the id, if we had one!)
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int whichone = (int) v.getTag()*1000;
                                            TextView textElement = (TextView) findViewById(whichone);
                                            if(textElement.getVisibility() == View.INVISIBLE) {
                                                textElement.setVisibility(View.VISIBLE);
                                            } else {
                                                textElement.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });

                                    // Layout can be clicked to reveal text as well
                                    currentLLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int whichone = (int) v.getTag()*1000;
                                            TextView textElement = (TextView) findViewById(whichone);
                                            if(textElement.getVisibility() == View.INVISIBLE) {
                                                textElement.setVisibility(View.VISIBLE);
                                            } else {
                                                textElement.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });

                                    currentLLayout.addView(btn);

                                    TextView textView = new TextView(this);
                                    textView.setId(j*1000);
                                    textView.setTextSize(16);
                                    textView.setTextColor(getResources().getColor(R.color.colorText));
                                    textView.setPadding(20,0,0,0);
                                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                    textView.setText(item.getTextContent());
                                    // Answers start hidden; the button or the row toggles them.
                                    textView.setVisibility(View.INVISIBLE);
                                    currentLLayout.addView(textView);

                                    myLLayout.addView(currentLLayout);
                                } else {
                                    //Empty line
                                    LinearLayout currentLLayout = new LinearLayout(this);
                                    LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    currentLLayout.setLayoutParams(myLayoutParams);
                                    // An empty element becomes a taller spacer row with no button.
                                    currentLLayout.setPadding(10, 10, 10, 50);
                                    myLLayout.addView(currentLLayout);
                                }
                            } // End of first if (on the database item)
                        }

                        //And then remove acronym from list of available acronyms until they're all done…
                        myList.remove(iAcronymToTest);
                        // Once every chosen acronym has been answered, the pool is refilled from
                        // mySafeList.
                        if (myList.size()==0) {
                            //fill myList from mySafeList
                            for (int s=0;s<mySafeList.size();s++) {
                                myList.add(mySafeList.get(s));
                            }
                        }

                        //One extra horizontal linear layout for some overflow verticality
                        LinearLayout currentLLayout = new LinearLayout(this);
                        currentLLayout.setPadding(10, 10, 10, 120);
                        myLLayout.addView(currentLLayout);
                    } //end of this block for test state of 1
                } // element found in node list
            } //Enumerate over elements
            //Toggle test state - first time will be 1, second time will be 0, etc.
            iTestState += 1;
            // Flips between 0 and 1 after each completed call.
            iTestState = iTestState%2;
        } catch (Exception e) { }
    }

    /**
     * Fills the candidate lists and takes ChooseActivity's document before the first nextQuestion
     * call, which relies on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity);


        final SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);

        FloatingActionButton myFab = (FloatingActionButton)findViewById(R.id.fabTest);
        myFab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    nextQuestion();
                }
                return true;
            }
        });

        //Load acronym list into ArrayList for random selection, only if it's been ticked..
        for (int i=0; i< ChooseActivity.iNumberOfAcronyms; i++) {
            // Only ticked positions become candidates; the same i indexes acronyms in
            // nextQuestion.
            if(prefs.getBoolean("check" + i, false)==true){
                myList.add(i);
                mySafeList.add(i);
            }
        }
        //get acronyms from Choose activity
        acronyms = ChooseActivity.acronyms;

        //Set the first question
        nextQuestion();
    }

    // also called on Rotate and when back is pressed
    @Override
    protected  void onPause(){
        super.onPause();
        //No need to rebuild the list when we return to the activity
        ChooseActivity.setRebuildList(false);
    }
}
