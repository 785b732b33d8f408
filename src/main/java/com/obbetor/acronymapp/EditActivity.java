package com.obbetor.acronymapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Form for adding or editing one acronym. It changes ChooseActivity's static document in place and
 * writes the whole document back to the local file.
 */
public class EditActivity extends AppCompatActivity {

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
        if (selectedID == R.id.back) finish();
        return true;
    }

    /**
     * Validates the form, derives the acronym name from the elements' first letters, and saves. An
     * acronym is matched only by that derived name, so an existing one with the same letters is
     * overwritten and keeps its position.
     */
    public void saveAcronym() {
        String strDescription = ((TextView)findViewById(R.id.txtDescription)).getText().toString().trim();
        String strElements = ((TextView)findViewById(R.id.txtElements)).getText().toString().trim();
        String strSubject = ((TextView)findViewById(R.id.txtSubject)).getText().toString().trim().toUpperCase();

        // Runs of two or more spaces become one. Runs of three or more newlines become one, so a
        // single blank line (two newlines) survives as an empty element.
        String strNewElementSetWithSpacesRemoved = strElements.replaceAll("[ ]{2,}"," ");
        strNewElementSetWithSpacesRemoved = strNewElementSetWithSpacesRemoved.replaceAll("[\n]{3,}","\n");

        if (strDescription.equals("")) {
            Toast.makeText(this, "Add a description", Toast.LENGTH_LONG).show();
            return;
        } else if (strNewElementSetWithSpacesRemoved.equals("")) {
            Toast.makeText(this, "Add some elements", Toast.LENGTH_LONG).show();
            return;
        } else if (strSubject.equals("")) {
            Toast.makeText(this, "Add a subject", Toast.LENGTH_LONG).show();
            return;
        }

        //Split into elements array
        String[] elementsArray = strNewElementSetWithSpacesRemoved.split("\n");

        //Iterate through array and build the acronym name from the first letters
        //Capitalise first letter as well
        String strElementList = strDescription;
        String strAcronymName = "";
        // Example: "alpha\n\nbeta gamma" gives the elements "Alpha", "" and "Beta gamma" and the
        // name "A B". An empty element adds a space to the name.
        for (int i = 0; i < elementsArray.length; i++) {
            if (elementsArray[i].equals("")) {
                strAcronymName += (" ");
            } else {
                // Upper-cases the first letter and lower-cases the rest, so "hELLO" becomes
                // "Hello".
                elementsArray[i] = elementsArray[i].substring(0, 1).toUpperCase() + elementsArray[i].substring(1).toLowerCase();
                strAcronymName += (elementsArray[i].substring(0, 1));
            }
            strElementList += "~" + elementsArray[i];
        }

        try {
            Document acronyms = ChooseActivity.acronyms;

            Node node = null;
            NodeList nodeList = acronyms.getElementsByTagName("acronym");
            int numberOfNodes = nodeList.getLength();
            for (int i = 0; i < numberOfNodes; i++) {
                if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE){
                    Element eElement = (Element) nodeList.item(i);
                    Log.wtf("AAA","Checking: " + eElement.getAttribute("name") + " vs " + strAcronymName);
                    if (eElement.getAttribute("name").equals(strAcronymName)) {
                        //It's an old acronym, so delete child nodes (elements)
                        Log.wtf("AAA","Found old node");
                        node = nodeList.item(i);
                        // Existing element children are dropped and rebuilt below; the attributes
                        // are overwritten afterwards.
                        while (node.getChildNodes().getLength() > 0) {
                            Log.wtf("AAA","Deleting: " + node.getChildNodes().item(0));
                            node.removeChild(node.getChildNodes().item(0));
                        }
                        break;
                    }
                }
            }
            if (node == null) {
                //It's a new acronym, so can be created…
                Node root = acronyms.getElementsByTagName("acronyms").item(0);
                Element elem = acronyms.createElement("acronym");
                //Set attributes
                elem.setAttribute("name", strAcronymName);

                //Build a nodelist out of the acronym nodes (after reading the file, the XML document is a virtual representation of the document, traverseable via the DOM)
                NodeList nodeLst = acronyms.getElementsByTagName("acronym");
                //Find where to insert it
                int currentPosition = ChooseActivity.iNumberOfAcronyms;
                for (int i = 0; i < ChooseActivity.iNumberOfAcronyms; ++i) {
                    Node currentNode= nodeLst.item(i);
                    if (currentNode.getAttributes().getNamedItem("name").getNodeValue().compareTo(strAcronymName)>0){
                        currentPosition = i;
                        break;
                    }
                }
                Node nodeToInsertBefore=acronyms.getElementsByTagName("acronym").item(currentPosition);
                
                root.insertBefore(elem,nodeToInsertBefore);
                node = elem;
                // Only a new acronym shifts positions; overwriting one in place leaves the keys
                // valid.
                SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
                //Clear the "checked" list, as the acronym positions have shifted (the version stays)
                prefs.edit().clear().putString("version", ChooseActivity.strVersion).commit();
            }
            //Now run through array of elements and save as child nodes
            for (int i = 0; i < elementsArray.length; i++) {
                Element elem = acronyms.createElement("e");
                // Blank elements are saved as an empty e element so the blank line comes back when
                // the form is reloaded.
                if (elementsArray[i].length() != 0) {
                    Text text = acronyms.createTextNode(elementsArray[i]);
                    elem.appendChild(text);
                }
                node.appendChild(elem);
            }
            //Set description attribute
            ((Element) node).setAttribute("description",strDescription);
            //Set subject attribute
            ((Element) node).setAttribute("subject",strSubject);
            //Set acronym type ("custom" for user entered ones)
            ((Element) node).setAttribute("type","custom");

            //And then save acronyms to a file
            //First we transform acronym list
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try (FileOutputStream fos = openFileOutput(ChooseActivity.strLocalAcronymFile, MODE_PRIVATE)) {
                transformer.transform(new DOMSource(acronyms), new StreamResult(fos));
            }
            Toast.makeText(this, "Acronym saved", Toast.LENGTH_LONG).show();
            finish();
        }
        catch  (Exception e) {
            Log.wtf("AAA",e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);

        Intent mIntent = getIntent();
        // -1 means a new acronym. Any other value is an index into ChooseActivity's acronym list,
        // matching the checkbox id there.
        Integer iAcronymToEdit = mIntent.getIntExtra("acronymId", -1);

        FloatingActionButton myFab = (FloatingActionButton)findViewById(R.id.fabEdit);
        myFab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    saveAcronym();
                }
                return true;
            }
        });

        if (iAcronymToEdit > -1) {
            //Read this node, and load appropriate information into screen
            Document acronyms = ChooseActivity.acronyms;
            NodeList nodeLst = acronyms.getElementsByTagName("acronym");
            Node node = nodeLst.item(iAcronymToEdit);

            //First put in description
            (( TextView) findViewById(R.id.txtDescription)).setText(node.getAttributes().getNamedItem("description").getNodeValue());

            //Second put in subject
            (( TextView) findViewById(R.id.txtSubject)).setText(node.getAttributes().getNamedItem("subject").getNodeValue());

            NodeList childNodes = node.getChildNodes();
            String strFullText = "";
            // Each element child becomes one line, and an empty one gives a blank line.
            // saveAcronym's trim drops the trailing newline.
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node item = childNodes.item(j);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    strFullText+=item.getTextContent() + "\n";
                }
            }
            //Finally, put full text into text field
            ((TextView) findViewById(R.id.txtElements)).setText(strFullText);

        } else {
            setTitle("Add new acronym");
        }

    }

    // also called on Rotate and when back is pressed
    @Override
    protected  void onPause(){
        // Runs on every pause, whether or not anything was saved, so ChooseActivity always reloads
        // the file on return.
        super.onPause();
        //Set flag to rebuild list when we return to the activity
        ChooseActivity.setRebuildList(true);
    }
}
