/*
 * Edits weapon rows held by MyOpenDBHelper: a weapon spinner drives selectWeapon, which copies the
 * row's name, ammo type, dice count and size, bonus, AP, strength flag, special effect and
 * description into the form, and locks Save and Delete for non-custom rows. Editing damage fields
 * rebuilds the description text through buildDamageCode, which reads the form via getIntOrZero.
 * Save, New and Delete write the form to the database, reload the weapon spinner's cursor and send
 * "refreshweapon". A receiver registered in onCreate and unregistered in onDestroy reloads the
 * ammo type spinner whenever the ammo type screen sends "refreshammotypes". Both spinners need
 * their adapters before selectWeapon runs, because it searches the ammo adapter's cursor for the
 * weapon's type.
 */
package com.lorbezo.eproller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class ManageWeapons extends Activity implements OnItemSelectedListener, OnFocusChangeListener, OnCheckedChangeListener  {
	/**
	 * Opened in onCreate before any fetch; the receiver, selectWeapon and all listeners use it,
	 * and it is closed in onDestroy only after the receiver is unregistered.
	 */
	private MyOpenDBHelper dbHelper;

	/**
	 * Reloads the ammo type spinner with fetchAmmoTypes(false), the list onCreate built, when the
	 * refresh broadcast arrives, keeping the adapter and its layout.
	 */
	protected BroadcastReceiver ammotyperefresher = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a handler, so onReceive runs on the main thread and may touch
			// views directly; changeCursor closes the old cursor.
			Cursor c = dbHelper.fetchAmmoTypes(false);
	    	Spinner ammoTypes = (Spinner) findViewById(R.id.AmmoTypeList);
	    	((SimpleCursorAdapter) ammoTypes.getAdapter()).changeCursor(c);
		}
	};

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manageammo);

        // Open the database        
        dbHelper = new MyOpenDBHelper(this);
        dbHelper.open();
        
        // Fill weapons data
        {
	        Spinner weaponList = (Spinner) findViewById(R.id.AmmoList);
	        // The _id of each row becomes the spinner's item id, which selectWeapon, Save and
	        // Delete use as the weapon id.
	        Cursor c = dbHelper.fetchAllGunDescs();
	        String[] from = new String[] {"name",
	        		"desc"};
	        int[] to = new int[] {R.id.WeaponName, R.id.WeaponDesc};
	        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
	        		R.layout.guns_row, c, from, to);
	        weaponList.setAdapter(adapter);
	        // Each selection calls selectWeapon with that row's id.
	        weaponList.setOnItemSelectedListener(this);
	        
	        /* Show the plus SOM row */
	        
	       findViewById(R.id.PlusSOMRow).setVisibility(View.VISIBLE);
        }
        
        /* Attach ammunition list */
        {        
	        // Same query the receiver re-runs later, so the columns stay identical when the cursor
	        // is swapped.
	        Cursor c = dbHelper.fetchAmmoTypes(false);
	        String[] from = new String[] {"name"};
	        int[] to = new int[] {android.R.id.text1};
	        
	        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
	        		android.R.layout.simple_spinner_item, c, from, to);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner ammoTypes = (Spinner) findViewById(R.id.AmmoTypeList);
	        // No selection listener here: the chosen ammo type is read only when Save or New is
	        // pressed.
	        ammoTypes.setAdapter(adapter);
        }
        
        /* Load special effect list */
        {
	        Spinner spinner = (Spinner) findViewById(R.id.Special);
	        // The position in this list is what gets stored as the weapon's special value and
	        // restored with setSelection; buildDamageCode gives position 1 its own text.
	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	        		R.array.WeaponSpecial,
	        		android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
        }
       
        // Handle buttons

        Button b = (Button) findViewById(R.id.Save);
        b.setOnClickListener(saveListener);
        
        b = (Button) findViewById(R.id.New);
        b.setOnClickListener(newListener);
        
        b = (Button) findViewById(R.id.Delete);
        b.setOnClickListener(deleteListener);

        // Handle field change
        {
        	EditText t;
        	t = (EditText) findViewById(R.id.NumDice);
        	// Leaving this field rebuilds the description through onFocusChange; typing alone does
        	// not.
        	t.setOnFocusChangeListener(this);

        	Spinner s;
        	s = (Spinner) findViewById(R.id.DieSize);
        	// Picking a die size rebuilds the description through changeListener.
        	s.setOnItemSelectedListener(changeListener);
        	
        	t = (EditText) findViewById(R.id.AdditionalDamage);
        	t.setOnFocusChangeListener(this);
        	
        	t = (EditText) findViewById(R.id.AP);
        	t.setOnFocusChangeListener(this);
        	
        	CheckBox cb;
        	cb = (CheckBox) findViewById(R.id.PlusSOM);
        	// Toggling the strength bonus rebuilds the description through onCheckedChanged.
        	cb.setOnCheckedChangeListener(this);
        	
        	s = (Spinner) findViewById(R.id.Special);
        	s.setOnItemSelectedListener(changeListener);
        	
        }
        
        
        // Register buttons refresher
        IntentFilter inf = new IntentFilter();
        // The ammo type screen sends "refreshammotypes" after each change.
        inf.addAction("com.lorbezo.eproller.refreshammotypes");
        
        // The receiver is registered here and kept as a field so that onDestroy can unregister
        // the same object.
        registerReceiver(ammotyperefresher, inf);
        
        // Called with id 0; if no row has that id, moveToFirst fails and the form keeps its
        // defaults until the spinner's own first selection supplies a real id.
        selectWeapon(0);
    }
    
 
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // id is the weapon's _id from the cursor adapter.
        selectWeapon(id);
    }
    private void selectWeapon(long weaponId) {
        // Update fields
        Cursor gunC;
        
        gunC = dbHelper.fetchGun(weaponId);
        if(gunC.moveToFirst()) {
        	// Fill name
        	((EditText) findViewById(R.id.Name)).setText(gunC.getString(MyOpenDBHelper.GUNS_NAME));
        	
        	// Fill ammo type
        	Cursor c = ((SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoTypeList)).getAdapter()) .getCursor();
        	// Linear search for the weapon's ammo type id in the spinner's cursor; for example,
        	// ids 1, 2, 4 with stored type 4 give i = 2, and running off the end without a match
        	// resets i to 0 so the first type is shown.
        	int i = 0;
        	c.moveToFirst();
        	for(;;) {
        		if(c.getInt(MyOpenDBHelper.AMMOTYPE_ID) == gunC.getInt(MyOpenDBHelper.GUNS_AMMOTYPE)) {
        			break;
        		}
        		i++;
        		if(!c.moveToNext()) {
        			i = 0;
        			break;
        		}
        	}
        	if(i < c.getCount()) { 
        		((Spinner) findViewById(R.id.AmmoTypeList)).setSelection(i); }
        	else {
        		((Spinner) findViewById(R.id.AmmoTypeList)).setSelection(0);
        	}
        		
        	((EditText) findViewById(R.id.NumDice)).setText(gunC.getString(MyOpenDBHelper.GUNS_NDICE));
        	((EditText) findViewById(R.id.AdditionalDamage)).setText(gunC.getString(MyOpenDBHelper.GUNS_BONUS));
        	((EditText) findViewById(R.id.AP)).setText(gunC.getString(MyOpenDBHelper.GUNS_AP));

        	// A stored 5 selects position 1 and any other value position 0, mirroring the save
        	// mapping; the false argument skips the selection animation.
        	if(gunC.getLong(MyOpenDBHelper.GUNS_DIESIZE) != 5) {
        		((Spinner) findViewById(R.id.DieSize)).setSelection(0, false);
        	} else {
        		((Spinner) findViewById(R.id.DieSize)).setSelection(1, false);
        	}
        	
        	((CheckBox) findViewById(R.id.PlusSOM)).setChecked(gunC.getInt(MyOpenDBHelper.GUNS_USESOM) == 1);
        	
        	((Spinner) findViewById(R.id.Special)).setSelection((int)gunC.getLong(MyOpenDBHelper.GUNS_SPECIAL), false);
        	// A changed spinner queues its listener, which rebuilds the description; the stored
        	// one is queued after it so that it stays.
        	final String desc = gunC.getString(MyOpenDBHelper.GUNS_DESC);
        	findViewById(R.id.Description).post(new Runnable() {
        		public void run() {
        			((EditText) findViewById(R.id.Description)).setText(desc);
        		}
        	});
        	
        	/* Disable modification for non custom guns */
        	boolean isCustom = gunC.getInt(MyOpenDBHelper.GUNS_CUSTOM) > 0;
        	// Any positive custom flag enables editing; built-in weapons are shown but cannot be
        	// saved over or deleted.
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

        // Closed whether or not a row was found.
        gunC.close();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    private OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Update into database
        	String name = ((EditText)findViewById(R.id.Name)).getText().toString();
        	long ammoType = ((Spinner)findViewById(R.id.AmmoTypeList)).getSelectedItemId();
        	// Empty or non-numeric fields are saved as 0.
        	int numdice = getIntOrZero(R.id.NumDice);
        	int dicetype;
        	{
        		// Position 0 stores d10 and any other position stores d5; selectWeapon reverses this
        		// by checking for 5.
        		int sel = ((Spinner) findViewById(R.id.DieSize)).getSelectedItemPosition();
        		if(sel == 0) {
        			dicetype = 10;
        		} else {
        			dicetype = 5;
        		}
        	}
        	int additional = getIntOrZero(R.id.AdditionalDamage);
        	int AP = getIntOrZero(R.id.AP);
        	// Stored as the raw spinner position, which selectWeapon restores directly.
        	int special = ((Spinner)findViewById(R.id.Special)).getSelectedItemPosition();
        	String desc = ((EditText)findViewById(R.id.Description)).getText().toString();
        	// The row to update is whatever the weapon spinner currently shows, not a saved id.
        	long weaponId = ((Spinner)findViewById(R.id.AmmoList)).getSelectedItemId();
        	boolean SOM = ((CheckBox) findViewById(R.id.PlusSOM)).isChecked();

        	// Argument order puts SOM before AP, unlike the order the values are read above.
        	dbHelper.updateWeapon(weaponId, name, ammoType, numdice, dicetype,
        			additional, SOM, AP, special, desc);
        	
            // Update combo box
            SimpleCursorAdapter adapter;
            { 
            	adapter = (SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoList)).getAdapter();
	            Cursor c = dbHelper.fetchAllGunDescs();
	            // Reloads names and descriptions so an edited name appears in the list; the old
	            // cursor is closed by changeCursor.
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
	        Intent intent = new Intent().setAction("com.lorbezo.eproller.refreshweapon");
    		// Other screens listening for this action can reload weapons; this screen registers
    		// only for "refreshammotypes".
    		sendBroadcast(intent);
    	}
    };

    
    private OnClickListener newListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Update into database
        	String name = ((EditText)findViewById(R.id.Name)).getText().toString();
        	long ammoType = ((Spinner)findViewById(R.id.AmmoTypeList)).getSelectedItemId();
        	int numdice = getIntOrZero(R.id.NumDice);
        	int dicetype;
        	{
        		int sel = ((Spinner) findViewById(R.id.DieSize)).getSelectedItemPosition();
        		if(sel == 0) {
        			dicetype = 10;
        		} else {
        			dicetype = 5;
        		}
        	}
        	int additional = getIntOrZero(R.id.AdditionalDamage);
        	boolean SOM = ((CheckBox) findViewById(R.id.PlusSOM)).isChecked();
        	int AP = getIntOrZero(R.id.AP);
        	int special = ((Spinner)findViewById(R.id.Special)).getSelectedItemPosition();
        	String desc = ((EditText)findViewById(R.id.Description)).getText().toString();
        	// Collects the form exactly as Save does, then inserts instead of updating; the
        	// returned id locates the new row below.
        	long weaponId = dbHelper.newWeapon(name, ammoType, numdice, dicetype,
        			additional, SOM, AP, special, desc);
        	
        	// Update combo box
            SimpleCursorAdapter adapter;
            Cursor c;
            adapter = (SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoList)).getAdapter();
            c = dbHelper.fetchAllGunDescs();
            adapter.changeCursor(c);
            
            // Select new weapon
            c.moveToFirst();
            // Walks the refreshed cursor until the id matches; if the new weapon is the fifth row,
            // i ends at 4 and that position is selected.
            int i = 0;
            for(;;) {
            	// Column 0 is compared here, while other lookups go through named column
            	// constants.
            	if(c.getInt(0) == weaponId) {
            		break;
            	}
        		i++;
        		c.moveToNext();
        	}
            ((Spinner) findViewById(R.id.AmmoList)).setSelection(i);
        	
            // Refresh weapon screen and selection, if present
	        Intent intent = new Intent().setAction("com.lorbezo.eproller.refreshweapon");
    		sendBroadcast(intent);
        }
    };
    
    private OnClickListener deleteListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Delete from database
			long weaponId = ((Spinner)findViewById(R.id.AmmoList)).getSelectedItemId();
        	// Deletes the row currently shown in the weapon spinner, then reloads the list.
        	dbHelper.deleteWeapon(weaponId);

        	// Update combo box
            SimpleCursorAdapter adapter;
            { 
            	adapter = (SimpleCursorAdapter) ((Spinner) findViewById(R.id.AmmoList)).getAdapter();
	            Cursor c = dbHelper.fetchAllGunDescs();
	            adapter.changeCursor(c);
            }
            
            // Refresh weapon screen and selection, if present
	        Intent intent = new Intent().setAction("com.lorbezo.eproller.refreshweapon");
    		sendBroadcast(intent);
        }
    };
    
    /**
     * Shared by the die size and special effect spinners; any selection there rewrites the
     * description, overwriting text the user typed.
     */
    private OnItemSelectedListener changeListener = new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	// Fill in new description
        	((EditText) findViewById(R.id.Description)).setText(buildDamageCode());
        	
        }
		public void onNothingSelected(AdapterView<?> parent) {
			// Hides the Ammo view when either spinner reports nothing selected.
			findViewById(R.id.Ammo).setVisibility( View.GONE);
			
		}
    };
    
    /** Builds a damage code to be filled in the description */
	private String buildDamageCode() {
    	// Assembles the text from the current form; for example, 2 dice, d10, bonus 3, strength
    	// checked, AP -2 and special 0 give "-2 AP, 2d10 + 3 + (SOM / 10)  DV".
    	String result = "";
    	
    	/* Loads necessary info */
    	boolean SOM = ((CheckBox) findViewById(R.id.PlusSOM)).isChecked();
    	int AP = getIntOrZero(R.id.AP);
    	
    	String apstr = "";
    	// Zero AP adds nothing; negative values are shown with their sign.
    	if( AP != 0 ) {
    		apstr += Integer.toString(AP) + " AP";
    	}
    	
    	int numdice = getIntOrZero(R.id.NumDice);
    	String dicecode = "";
    	// The dice part appears only for a positive count; the size uses the same position mapping
    	// as saving.
    	if( numdice > 0 ) {
    		int dicetype;
    		{
    			int sel = ((Spinner) findViewById(R.id.DieSize)).getSelectedItemPosition();
    			if(sel == 0) {
    				dicetype = 10;
    			} else {
    				dicetype = 5;
    			}
    		}
    		
    		dicecode += Integer.toString(numdice) + "d";
    		dicecode += Integer.toString(dicetype);
    	}
    	
    	// Additional damage
    	int additional = getIntOrZero(R.id.AdditionalDamage);
    	// Only a positive bonus is added, joined with " + " when dice text precedes it.
    	if ( additional > 0 ) {
    		if(dicecode != "") { dicecode += " + "; }
    		dicecode += Integer.toString(additional);
    	}
    	
    	// Strength bonus
    	if(SOM) {
    		if(dicecode != "") { dicecode += " + "; }
    		// The trailing space here plus the leading space of " DV" produces a double space
    		// before DV.
    		dicecode += "(SOM / 10) ";
    	}
    	
    	// " DV" is appended only if some damage part was written.
    	if(dicecode != "") { dicecode += " DV"; }
    	
    	
    	
    	/* Handle special case */
    	int special = ((Spinner)findViewById(R.id.Special)).getSelectedItemPosition();
    	// Position 1 replaces any AP text with "AV doubled"; every other position leaves the AP
    	// text as built.
    	switch (special) {
    	case 0:
    		break;
    	
    	case 1:
    		apstr = "AV doubled";
    		break;
    		
    	default:
    		break;
    	}
    	
    	// The comma separator is used only when both parts have text; otherwise whichever part
    	// exists is returned alone, or an empty string.
    	if( apstr != "" && dicecode != "") {
    		result += apstr + ", " + dicecode;
    	} else {
    		result += apstr + dicecode;
    	}
    	
    	return result;
	}
	
	/** Gets an integer value in an EditText
	 * and interprets empty values and errors as zeroes */
	private int getIntOrZero( int id ) {
		// parseInt throws NumberFormatException for empty text, letters or values outside int
		// range, all of which become 0; "12" gives 12, "" gives 0.
		int value = 0;
		EditText t = (EditText) findViewById(id);

    	try {
    		value = Integer.parseInt(t.getText().toString());
    	}
    	catch (java.lang.NumberFormatException e) {
    		value = 0;
    	}
		return value;
	}
	
    public void onFocusChange(View v, boolean hasFocus) {
    	// Rebuilding only on focus loss keeps the description from changing while the user is
    	// still typing.
    	if (!hasFocus) {
    		EditText desc = (EditText) findViewById(R.id.Description);
            desc.setText(buildDamageCode());
    	}
    }

	/**
	 * Runs on every toggle, including when selectWeapon sets the checkbox from the database.
	 */
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		((EditText) findViewById(R.id.Description)).setText(buildDamageCode());
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the helper is closed so no late broadcast queries a closed database.
		unregisterReceiver(ammotyperefresher);
		dbHelper.close();
		super.onDestroy();
	}


}
