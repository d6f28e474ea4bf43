package com.lorbezo.eproller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class ManageAmmo extends Activity implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
	private MyOpenDBHelper dbHelper;
	/**
	 * Listens for the refreshammotypes action that the ammo type screen sends, so the type list is
	 * reloaded after each ammo type change.
	 */
	protected BroadcastReceiver ammotyperefresher = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Cursor c = dbHelper.fetchAmmoTypes(true);
			Spinner ammoTypes = (Spinner) findViewById(R.id.AmmoTypeList);

			SimpleCursorAdapter a = (SimpleCursorAdapter) ammoTypes.getAdapter();
			a.changeCursor(c);
			
		}
		
	};
	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			String name = ((EditText) findViewById(R.id.Name)).getText().toString();
			long ammoType = ((Spinner) findViewById(R.id.AmmoTypeList)).getSelectedItemId();
			// Empty or non-numeric fields are saved as 0 rather than rejected.
			int numDice = getIntOrZero(R.id.NumDice);
			// The die size spinner holds two entries: position 0 stores d10, anything else d5.
			// selectAmmo maps the value back, with 5 going to position 1 and anything else to 0.
			int dieSize = ((Spinner) findViewById(R.id.DieSize)).getSelectedItemPosition() == 0 ? 10 : 5;
			int additionalDamage = getIntOrZero(R.id.AdditionalDamage);
			int AP = getIntOrZero(R.id.AP);
			int special = ((Spinner) findViewById(R.id.Special)).getSelectedItemPosition();
			String damageCode = ((EditText) findViewById(R.id.Description)).getText().toString();
			long ammoId = ((Spinner) findViewById(R.id.AmmoList)).getSelectedItemId();

			//put the data in DB
			dbHelper.updateAmmo(ammoId,name,ammoType,numDice,dieSize,additionalDamage,AP,special,damageCode);
			
			//update the ammo adapter
			((SimpleCursorAdapter)((Spinner) findViewById(R.id.AmmoList)).getAdapter()).changeCursor(dbHelper.fetchAllAmmoDescs());

			//notify the user
			Context context = getApplicationContext();
			CharSequence text = getText(R.string.SaveSuccessful);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			//broadcast to other activities u did a save
			Intent i = new Intent().setAction("com.lorbezo.eproller.refreshammo");
			sendBroadcast(i);
		}
		
	};
	private View.OnClickListener newListener = new View.OnClickListener() {
		public void onClick(View v) {
			String name = ((EditText) findViewById(R.id.Name)).getText().toString();
			long ammoType = ((Spinner) findViewById(R.id.AmmoTypeList)).getSelectedItemId();
			int numDice = getIntOrZero(R.id.NumDice);
			int dieSize = ((Spinner) findViewById(R.id.DieSize)).getSelectedItemPosition() == 0 ? 10 : 5;
			int additionalDamage = getIntOrZero(R.id.AdditionalDamage);
			int AP = getIntOrZero(R.id.AP);
			int special = ((Spinner) findViewById(R.id.Special)).getSelectedItemPosition();
			String damageCode = ((EditText) findViewById(R.id.Description)).getText().toString();

			//insert the new ammo and keep its id
			long ammoId = dbHelper.newAmmo(name,ammoType,numDice,dieSize,additionalDamage,AP,special,damageCode);
			
			//update the ammo adapter
			Cursor c = dbHelper.fetchAllAmmoDescs();
			((SimpleCursorAdapter)((Spinner) findViewById(R.id.AmmoList)).getAdapter()).changeCursor(c);
			//select it: find the position of the new ammo in the list
			c.moveToFirst();
			// Walks the fresh list to find the row whose id matches the new one. This assumes the
			// new row appears in fetchAllAmmoDescs and that its id fits in an int.
			int i=0; while(c.getInt(0)!=ammoId) {i++; c.moveToNext();}
			((Spinner) findViewById(R.id.AmmoList)).setSelection(i);
			//broadcast to other activities that data changed
			Intent ii = new Intent().setAction("com.lorbezo.eproller.refreshammo");
			sendBroadcast(ii);

		}
		
	};
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			long ammoId = ((Spinner) findViewById(R.id.AmmoList)).getSelectedItemId();

			//delete the ammo
			dbHelper.deleteAmmo(ammoId);
			//update the ammo adapter
			((SimpleCursorAdapter)((Spinner) findViewById(R.id.AmmoList)).getAdapter()).changeCursor(dbHelper.fetchAllAmmoDescs());
			//broadcast to other activities that data changed
			Intent ii = new Intent().setAction("com.lorbezo.eproller.refreshammo");
			sendBroadcast(ii);
		}
		
	};
	private AdapterView.OnItemSelectedListener changeListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
			((EditText) findViewById(R.id.Description)).setText(buildDamageCode());
		}
		public void onNothingSelected(AdapterView<?> parent) {
			findViewById(R.id.Ammo).setVisibility(View.GONE);
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manageammo);
		//set up a database helper that'll open correctly if the DB exists
		dbHelper=new MyOpenDBHelper(this);
		dbHelper.open();
		//populate the ammo list
		Spinner ammolist = (Spinner) findViewById(R.id.AmmoList);
		Cursor c = dbHelper.fetchAllAmmoDescs();
		String[] from = new String[] {"name","desc","typename"};
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
								R.layout.ammo_row, c, from, new int[] {R.id.WeaponName,R.id.WeaponDesc,R.id.AmmoType} );
		ammolist.setAdapter(adapter);
		ammolist.setOnItemSelectedListener(this);
		//Hide the "+ SOM/10" row
		findViewById(R.id.PlusSOMRow).setVisibility(View.GONE);
		//populate the ammo type selector
		c=dbHelper.fetchAmmoTypes(true);
		String[] typeFrom = new String[] {"name"};
		int[] to = new int[] {android.R.id.text1};
		SimpleCursorAdapter typeAdapter = new SimpleCursorAdapter
		(this,android.R.layout.simple_spinner_item,c,typeFrom,to);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.AmmoTypeList)).setAdapter(typeAdapter);
		//Add listeners to the values
		/*
		When fields are modified, build the damage description
		*/
		findViewById(R.id.NumDice).setOnFocusChangeListener(this);
		((Spinner) findViewById(R.id.DieSize)).setOnItemSelectedListener(changeListener);
		findViewById(R.id.AdditionalDamage).setOnFocusChangeListener(this);
		findViewById(R.id.AP).setOnFocusChangeListener(this);
		((CheckBox) findViewById(R.id.PlusSOM)).setOnCheckedChangeListener(this);	
		((Spinner) findViewById(R.id.Special)).setOnItemSelectedListener(changeListener);
		//add listeners for buttons
		findViewById(R.id.Save).setOnClickListener(saveListener);
		findViewById(R.id.New).setOnClickListener(newListener);
		findViewById(R.id.Delete).setOnClickListener(deleteListener);

	
		//register with the broadcast
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.lorbezo.eproller.refreshammotypes");
		registerReceiver(ammotyperefresher,inf);
		//load the ammo with id 0, if any
		selectAmmo(0);
	}
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectAmmo(id);
	}
	private void selectAmmo(long id) {
		Cursor ammoC = dbHelper.fetchAmmo(id);
		if(ammoC.moveToFirst()) {
			((EditText) findViewById(R.id.Name)).setText(ammoC.getString(MyOpenDBHelper.AMMO_NAME));
			//Find the index of the ammo type, falling back to the first entry
			Cursor c = ((SimpleCursorAdapter)((Spinner) findViewById(R.id.AmmoTypeList)).getAdapter()).getCursor();
			// Finds the position of the ammo's type in the type list. If no id matches, i reaches
			// the count and the first type is picked instead.
			int i=0; c.moveToFirst();
			while (c.getInt(MyOpenDBHelper.AMMOTYPE_ID)!=ammoC.getInt(MyOpenDBHelper.AMMO_TYPE)) {
				i++;
				if(!c.moveToNext())break;
			}
			if (i<c.getCount()){
				((Spinner) findViewById(R.id.AmmoTypeList)).setSelection(i);
			} else {
			((Spinner) findViewById(R.id.AmmoTypeList)).setSelection(0);
			}
			((EditText) findViewById(R.id.NumDice)).setText(ammoC.getString(MyOpenDBHelper.AMMO_NDICE));
			((EditText) findViewById(R.id.AdditionalDamage)).setText(ammoC.getString(MyOpenDBHelper.AMMO_BONUS));
			((EditText) findViewById(R.id.AP)).setText(ammoC.getString(MyOpenDBHelper.AMMO_APMOD));
			// A stored size of 5 maps to position 1 and any other size maps to d10, matching the
			// save mapping.
			if(ammoC.getLong(MyOpenDBHelper.AMMO_DIESIZE)!=5) {
				((Spinner) findViewById(R.id.DieSize)).setSelection(0, false);
			} else {
				((Spinner)findViewById(R.id.DieSize)).setSelection(1, false);
			}
			((Spinner) findViewById(R.id.Special)).setSelection((int) ammoC.getLong(MyOpenDBHelper.AMMO_SPECIAL), false);
			// A changed spinner queues its listener, which rebuilds the description; the stored one
			// is queued after it so that it stays.
			final String desc = ammoC.getString(MyOpenDBHelper.AMMO_DESC);
			findViewById(R.id.Description).post(new Runnable() {
				public void run() {
					((EditText) findViewById(R.id.Description)).setText(desc);
				}
			});
			
			//User cannot edit stock ammo. Disable the Save and Delete buttons
			boolean isCustom = ammoC.getInt(MyOpenDBHelper.AMMO_CUSTOM)>0;
			if(!isCustom) {
				findViewById(R.id.Save).setEnabled(false);
				findViewById(R.id.Delete).setEnabled(false);
			} else {
				findViewById(R.id.Save).setEnabled(true);
				findViewById(R.id.Delete).setEnabled(true);

			}
			
			
		}
		ammoC.close();
	}
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Example: AP -2, 1d10, +3 gives "-2 AP, +1d10 + 3 DV". Special 2 gives "no damage" and keeps
	 * the AP part.
	 */
	private String buildDamageCode()
	{
	/*
		This takes the form 
		N AP, +NdS DV, +x DV, + (SOM/10) DV, or a special case
	*/
		String ap = "";
		int i = getIntOrZero(R.id.AP);
		// A zero AP is left out, while negative and positive values both appear.
		if(i!=0) {
			ap = Integer.toString(i)+" AP";
		}
		String dv = "";
		i = getIntOrZero(R.id.NumDice);
		if(i>0) {
			int j = ((Spinner) findViewById(R.id.DieSize)).getSelectedItemPosition() == 0 ? 10 : 5;
			dv = "+"+Integer.toString(i)+"d"+Integer.toString(j);
		}
	
		i = getIntOrZero(R.id.AdditionalDamage);
		if(i>0) {
			// The == test works only because every empty value is the "" literal. A separator is
			// added only after dice text.
			dv += dv==""?"":" ";
			dv += "+ "+Integer.toString(i);
		}
		boolean useSOM = false;
		if(useSOM)
		{
			dv += "+ (SOM / 10) ";
		}
		dv += dv==""?"":" DV";
		/*
		Check for special conditions
		*/
		switch(((Spinner) findViewById(R.id.Special)).getSelectedItemPosition())
		{
		case 1:
			dv = "-half DV";
			break;
		case 2:
			dv = "no damage";
			break;
		case 3:
			dv = "-half DV";
			ap = "AV doubled";
			break;
		default:
			break;
			
		}
		//assemble final
		return (ap!="" && dv!="") ? ap+", "+dv : ap+dv;

	}
	private int getIntOrZero(int id){
		int i = 0;
		// Any unparseable or empty text returns 0 without notice, so the damage code and the save
		// both treat bad input as 0.
		try{ i=Integer.parseInt(((EditText)findViewById(id)).getText().toString());}catch(NumberFormatException e){}
		return i;
	}

	/**
	 * Rebuilds the damage code only when focus leaves a field, so typing does not rewrite the
	 * description on every key.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		/*
		Only interested if they're leaving the field! 
		*/
		if(!hasFocus) {
			((EditText) findViewById(R.id.Description)).setText(buildDamageCode());
		}
		
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((EditText) findViewById(R.id.Description)).setText(buildDamageCode());
		
	}
	@Override
	protected void onDestroy() {
		//release what onCreate took
		unregisterReceiver(ammotyperefresher);
		dbHelper.close();
		super.onDestroy();
	}

}
