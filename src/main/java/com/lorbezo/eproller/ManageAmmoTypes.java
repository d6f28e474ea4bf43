/*
 * Lets the user browse, rename, add and delete ammo types held by MyOpenDBHelper, through a
 * spinner of type names backed by a database cursor. Selecting an entry loads its name into the
 * text field and enables Save and Delete only for custom rows. Each button writes to the database,
 * swaps a freshly fetched cursor into the same spinner adapter, and sends the "refreshammotypes"
 * broadcast so a listening weapons screen reloads its own list. The helper is opened in onCreate
 * and closed in onDestroy, and every handler uses it in between.
 */
package com.lorbezo.eproller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class ManageAmmoTypes extends Activity implements OnItemSelectedListener {
	/**
	 * Shared by selectAmmoType and all three button listeners; valid only between open in onCreate
	 * and close in onDestroy.
	 */
	private MyOpenDBHelper dbHelper;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manageammotypes);

        // Open the database        
        dbHelper = new MyOpenDBHelper(this);
        // Must run before the fetch below and before selectAmmoType, which both query through the
        // helper.
        dbHelper.open();
        
        // Fill ammo types data
        {
	        // The false argument is passed through as is; the weapons screen's receiver asks for
	        // the same list.
	        Cursor c = dbHelper.fetchAmmoTypes(false);
	        // CursorAdapter needs an _id column in the cursor; its value becomes the item id that
	        // onItemSelected and getSelectedItemId return, so every handler works with row ids
	        // rather than positions.
	        String[] from = new String[] {"name"};
	        int[] to = new int[] {android.R.id.text1};
	        
	        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
	        		android.R.layout.simple_spinner_item, c, from, to);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner ammoTypes = (Spinner) findViewById(R.id.AmmoTypeList);
	        ammoTypes.setAdapter(adapter);
	        // The spinner reports its initial selection after layout, so this listener also fills
	        // the form on first display.
	        ammoTypes.setOnItemSelectedListener(this);

        }
        
        // Handle buttons

        Button b = (Button) findViewById(R.id.Save);
        b.setOnClickListener(saveListener);
        
        b = (Button) findViewById(R.id.New);
        b.setOnClickListener(newListener);
        
        b = (Button) findViewById(R.id.Delete);
        b.setOnClickListener(deleteListener);
        
        // Fills the form from the row with id 1 right away; if no such row exists, moveToFirst
        // fails and the fields keep their layout defaults.
        selectAmmoType(1);
    }
    
    /**
     * Queries one row by id, copies its name into the text field and sets both buttons from the
     * custom flag; an empty result changes nothing on screen.
     */
    private void selectAmmoType(long id) {
    	Cursor ammoTypeC = dbHelper.fetchAmmoType(id);
    	if (ammoTypeC.moveToFirst()) {
    		((EditText) findViewById(R.id.AmmoName)).setText(ammoTypeC.getString(MyOpenDBHelper.AMMOTYPE_NAME));
    		// Any positive value counts as custom; rows with 0 are read-only here, so Save and
    		// Delete are disabled for them.
    		boolean isCustom = ammoTypeC.getInt(MyOpenDBHelper.AMMOTYPE_CUSTOM) > 0;
    		
    		if(!isCustom) {
    			Button b = (Button) findViewById(R.id.Save);
    			b.setEnabled(false);
    			b = (Button) findViewById(R.id.Delete);
    			b.setEnabled(false);
    		} else {
    			Button b = (Button) findViewById(R.id.Save);
    			b.setEnabled(true);
    			b = (Button) findViewById(R.id.Delete);
    			b.setEnabled(true);
    		}
    	}
    	// Closed in both branches, since this cursor is never handed to an adapter.
    	ammoTypeC.close();
    }

    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
    	// id is the _id of the chosen row, not its position.
    	selectAmmoType(id);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
    	dbHelper.close();
    	super.onDestroy();
    }
    
    private OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Update into database
        	String name = ((EditText)findViewById(R.id.AmmoName)).getText().toString();
        	// The selected row is the one being renamed; the name comes from the edit field as
        	// typed.
        	long ammoType = ((Spinner)findViewById(R.id.AmmoTypeList)).getSelectedItemId();
        	dbHelper.updateAmmoType(ammoType, name);
        	
            // Update combo box
            SimpleCursorAdapter adapter;
            { 
            	adapter = (SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoTypeList)).getAdapter();
	            Cursor c = dbHelper.fetchAmmoTypes(false);
	            // changeCursor closes the previous cursor, so the adapter keeps only one open at a
	            // time.
	            adapter.changeCursor(c);
            }
            {
            	Context context = getApplicationContext();
            	CharSequence text = getText(R.string.SaveSuccessful);
            	int duration = Toast.LENGTH_LONG;

            	Toast toast = Toast.makeText(context, text, duration);
            	toast.show();
            }
            
            // Refresh weapon screen and selection, if present
	        Intent intent = new Intent().setAction("com.lorbezo.eproller.refreshammotypes");
    		sendBroadcast(intent);
    	}
    };

    
    private OnClickListener newListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Update into database
        	String name = ((EditText)findViewById(R.id.AmmoName)).getText().toString();
        	// newAmmoType returns the id of the inserted row, which is used below to find its
        	// position.
        	long ammoTypeId = dbHelper.newAmmoType(name);
        	
        	// Update combo box
            SimpleCursorAdapter adapter;
            Cursor c;
            adapter = (SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoTypeList)).getAdapter();
            c = dbHelper.fetchAmmoTypes(false);
            adapter.changeCursor(c);
            
            // Select new ammo type
            c.moveToFirst();
            // Walks the refreshed cursor until the id matches; for example, if the new id is 7 and
            // it is the third row, i ends at 2 and that position is selected.
            int i = 0;
            for(;;) {
            	if(c.getInt(MyOpenDBHelper.AMMOTYPE_ID) == ammoTypeId) {
            		break;
            	}
        		i++;
        		c.moveToNext();
        	}
            ((Spinner) findViewById(R.id.AmmoTypeList)).setSelection(i);
        	
            // Refresh weapon screen and selection, if present
	        Intent intent = new Intent().setAction("com.lorbezo.eproller.refreshammotypes");
    		sendBroadcast(intent);
        }
    };
    
    private OnClickListener deleteListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Delete from database
			long ammoType = ((Spinner)findViewById(R.id.AmmoTypeList)).getSelectedItemId();
        	// Removes the row the spinner currently shows; the list is then reloaded so it no
        	// longer appears.
        	dbHelper.deleteAmmoType(ammoType);

        	// Update combo box
            SimpleCursorAdapter adapter;
            { 
            	adapter = (SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoTypeList)).getAdapter();
	            Cursor c = dbHelper.fetchAmmoTypes(false);
	            adapter.changeCursor(c);
            }
            
            // Refresh weapon screen and selection, if present
	        Intent intent = new Intent().setAction("com.lorbezo.eproller.refreshammotypes");
    		sendBroadcast(intent);

        }
    };
}
