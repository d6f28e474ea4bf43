package com.lorbezo.eproller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class DamageRoller extends Activity implements View.OnClickListener,SensorEventListener {
	private MyOpenDBHelper dbHelper;
	/*
	Intent recipient for refreshing the ammo spinner whenever the ammo data changes.
	 */
	private BroadcastReceiver ammorefresher = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			//Get the selected weapon
			Spinner weapons = (Spinner) findViewById(R.id.Weapon);
			Cursor gunC = dbHelper.fetchGun(weapons.getSelectedItemId());
			gunC.moveToFirst();
			Spinner ammo = (Spinner) findViewById(R.id.Ammo);
			//if it has a type above 1, must be ammo-powered
			if(gunC.getInt(MyOpenDBHelper.GUNS_AMMOTYPE)>1) {
				//show the ammo spinner 
				ammo.setVisibility(View.VISIBLE);
				//Swap in a fresh cursor for the existing adapter
				Cursor c = dbHelper.fetchAllAmmoDescsOfType(gunC.getInt(MyOpenDBHelper.GUNS_AMMOTYPE));
				SimpleCursorAdapter a = (SimpleCursorAdapter) ammo.getAdapter();
				a.changeCursor(c);
				
			}
			gunC.close();
		}
		
	};
	/*
	helper method for complaining. Call it if you don't have specifics, use toast directly otherwise
	*/
	private void complain(int resource){
		Context context = getApplicationContext();
		CharSequence text = getText(resource);
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	/*
	Intent recipient for refreshing the weapon selector spinner
	*/
	private BroadcastReceiver weaponrefresher = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			//find the Weapon spinner element
			Spinner weapons = (Spinner) findViewById(R.id.Weapon);
			//get all the weapons, cursor-wise
			Cursor c = dbHelper.fetchAllGunDescs();

			SimpleCursorAdapter a = (SimpleCursorAdapter) weapons.getAdapter();
			a.changeCursor(c);
		}
		
	};
	/*
	spinner listener to switch ammo off/on
	*/
	private AdapterView.OnItemSelectedListener weaponListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
			Cursor gunC = dbHelper.fetchGun(id);
			gunC.moveToFirst();
			Spinner ammo = (Spinner) findViewById(R.id.Ammo);
			if(gunC.getInt(MyOpenDBHelper.GUNS_AMMOTYPE)!=1) {
				ammo.setVisibility(View.VISIBLE);

				// A new adapter is built on each selection, which replaces the one ammorefresher
				// later updates in place; the replaced adapter's cursor is closed.
				Cursor c = dbHelper.fetchAllAmmoDescsOfType(gunC.getInt(MyOpenDBHelper.GUNS_AMMOTYPE));
				String[] from = new String[] {"name","desc"};
				SimpleCursorAdapter newAdapter = new SimpleCursorAdapter(view.getContext(), 
										R.layout.guns_row, c, from, new int[] {R.id.WeaponName,R.id.WeaponDesc} );
				SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) ammo.getAdapter();
				ammo.setAdapter(newAdapter);
				if(oldAdapter != null) {
					oldAdapter.getCursor().close();
				}
			}else{
				ammo.setVisibility(View.GONE);
			}
			gunC.close();
		}
		public void onNothingSelected(AdapterView<?> parent) {
			findViewById(R.id.Ammo).setVisibility(View.GONE);
		}
		
	};
	@Override
	public void onClick(View v) {
		Spinner weapons = (Spinner) findViewById(R.id.Weapon);
		TextView result = (TextView) findViewById(R.id.Result);
		//find the currently chosen gun
		Cursor gunC = dbHelper.fetchGun(weapons.getSelectedItemId());
		gunC.moveToFirst(); //move to first (should be only) element
		//parse out the values
		int nDice = gunC.getInt(MyOpenDBHelper.GUNS_NDICE); //number of dice
		int dieSize = gunC.getInt(MyOpenDBHelper.GUNS_DIESIZE); //size of dice
		int bonus = gunC.getInt(MyOpenDBHelper.GUNS_BONUS); 
		int AP = gunC.getInt(MyOpenDBHelper.GUNS_AP);
		/*
		Running total of damage. Starts as roll of gun plus direct modifiers
		*/
		int damage = 0;
		/* 
		Build a random number generator, roll nDice random numbers between 1 and 
		dieSize inclusive and add the results to the damage
		*/
		Random generator = new Random();
		int i;
		for (i=0;i<nDice;i++) {
			// nextInt(dieSize) gives 0..dieSize-1, so adding 1 gives a face from 1 to dieSize.
			damage += (generator.nextInt(dieSize) + 1);
		}
		damage += bonus;
		int AV;
		try {
			AV =
				Integer.parseInt(((EditText) findViewById(R.id.AV)).getText().toString());
		} catch(NumberFormatException e) {
			if(((EditText)findViewById(R.id.AV)).getText().toString().length()>0){
				complain(R.string.InvalidAV);
				gunC.close();
				return;
			} else {
				AV = 0;
			}
		
		}
		int extraDamage;
		try{ extraDamage = Integer.parseInt(((EditText) 
				findViewById(R.id.ExtraDV)).getText().toString());
		}catch(NumberFormatException e){
			if(((EditText)findViewById(R.id.ExtraDV)).getText().toString().length()>0){
				complain(R.string.InvalidAdditionalDamage);
				gunC.close();
				return;
			} else {
				extraDamage=0;
			}
		
		}
		
		damage += extraDamage;

		// Ammo is added only when the gun's ammo type is above 1. The selection listener shows the
		// spinner for any value other than 1, so a value of 0 shows the spinner without the ammo
		// being used.
		if(gunC.getInt(MyOpenDBHelper.GUNS_AMMOTYPE)>1) {
			//get number of dice, type for ammo spinner
			Spinner ammo = (Spinner) findViewById(R.id.Ammo);
			//create the cursor
			Cursor ammoC = dbHelper.fetchAmmo(ammo.getSelectedItemId());
			// If no ammo row is selected, the roll goes ahead with the gun's own figures.
			if(ammoC.getCount()>0) {
				ammoC.moveToFirst();
				//we've selected on ID, so number of rows *should* be one. 
				//assume there's an element in the 0 position of cursor.
				int ammoNDice = ammoC.getInt(MyOpenDBHelper.AMMO_NDICE);
				int ammoDieSize = ammoC.getInt(MyOpenDBHelper.AMMO_DIESIZE); 
				int ammoBonusD = ammoC.getInt(MyOpenDBHelper.AMMO_BONUS);
				int ammoAPMod = ammoC.getInt(MyOpenDBHelper.AMMO_APMOD);
				int ammoSpecial = ammoC.getInt(MyOpenDBHelper.AMMO_SPECIAL);	
				for(i=0;i<ammoNDice; i++) {
					damage += (generator.nextInt(ammoDieSize) + 1);
				}	
				damage += ammoBonusD;
				AP += ammoAPMod;
				// Special 1 halves, 2 zeroes and 3 halves damage and doubles AV. Halving uses
				// integer division and comes before the armour step, e.g. 15 becomes 7.
				switch(ammoSpecial) {
					case 1:
						damage = damage / 2;
						break;
					case 2:
						damage = 0;
						break;
					case 3:
						AV = AV * 2;
						damage = damage / 2;
						break;
					default:
						break;
				}
			}
			ammoC.close();
		}
		//compute extra modifiers
		if(gunC.getInt(MyOpenDBHelper.GUNS_SPECIAL)>0) {
			//switch off the modifier type
			switch(gunC.getInt(MyOpenDBHelper.GUNS_SPECIAL)) {
			case 1:
				AV = AV * 2;
				break;
			default:
				break;
			}
		}
		gunC.close();
		//no matter how, reduce damage
		AV += AP;
		if(AV>0) {
			damage -= AV;
		}
		// Damage never goes below zero once armour has been subtracted.
		if(damage < 0) {
			damage = 0;
		}
			result.setText(Integer.toString(damage));				
    		result.setTextSize(64);


		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gun);
		
		dbHelper = new MyOpenDBHelper(this);
		dbHelper.open();
		//get weapons
		Spinner weapons = (Spinner) findViewById(R.id.Weapon);
		//populate it from the DB
		Cursor c = dbHelper.fetchAllGunDescs();
		// Other screens broadcast these actions after they edit the database, so the spinners here
		// stay current while this screen is open.
		IntentFilter ammoFilter = new IntentFilter();
		ammoFilter.addAction("com.lorbezo.eproller.refreshammo");
		registerReceiver(ammorefresher,ammoFilter);
		IntentFilter weaponFilter = new IntentFilter();
		weaponFilter.addAction("com.lorbezo.eproller.refreshweapon");
		registerReceiver(weaponrefresher,weaponFilter);
		String[] from = new String[] {"name","desc"};
		SimpleCursorAdapter w = new SimpleCursorAdapter(this, 
								R.layout.guns_row, c, from, new int[] {R.id.WeaponName,R.id.WeaponDesc} );
		weapons.setAdapter(w);
		weapons.setOnItemSelectedListener(weaponListener);
		
		//register listener for button
		Button rollButton = (Button) findViewById(R.id.Roll);
		rollButton.setOnClickListener(this);
		
		//register shake listener
		sensormanager = (SensorManager)getSystemService(SENSOR_SERVICE);
		// If there is no accelerometer, registration fails and the listener is removed again.
		// Rolling still works from the button.
		boolean accelSupported = sensormanager.registerListener(this,
				sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		if (!accelSupported) {
			sensormanager.unregisterListener(this);
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gunmenu, menu);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean activityStarted = true;
		switch (item.getItemId()) {
			case R.id.manageweapons:
				startActivity((new Intent()).setClass(this, ManageWeapons.class));
				break;
			case R.id.manageammo:
				startActivity((new Intent()).setClass(this, ManageAmmo.class));
				break;
			case R.id.manageammotypes:
				startActivity((new Intent()).setClass(this, ManageAmmoTypes.class));
				break;
			default:
				activityStarted = super.onOptionsItemSelected(item);
		}
		return activityStarted;
	}
	/*When resume after suspend or termination, register event listener for 
	accelerometer*/
	protected void onResume() {
		super.onResume();
		// Registers again on resume because onStop removes the listener.
		sensormanager.registerListener(this,
			    sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			    SensorManager.SENSOR_DELAY_NORMAL);
	}
	/**
	Accuracy changes are ignored
	*/
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	//accelerometer state variables
	private float lastx;
	private float lasty;
	private float lastz;
	private int shakeCount;
	private long lastShakeTime;
	private SensorManager sensormanager;
	private static final int shakesToRoll = 3; 
	/**
	Milliseconds without a shake before the shake count resets
	*/
	private static final int timeout = 1000;

	/*
	Respond to onSensorChanged events for the accelerometer
	*/
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float dx = x-lastx;
		float dy = y-lasty;
		float dz = z-lastz;
		// Magnitude of the change in acceleration since the previous event, not of raw
		// acceleration, so gravity alone does not count as a shake. The first event compares
		// against 0,0,0 and so can register one shake on its own.
		float accel = (float) Math.sqrt((dx * dx + dy * dy + dz * dz));
		long curTime = System.currentTimeMillis();
		
		// A gap longer than timeout since the last counted shake drops the count, so three shakes
		// must fall within about a second of each other.
		if(curTime - lastShakeTime > timeout) {
			shakeCount = 0;
		}
		// A shake counts only above 10 in sensor units and at least 25 ms after the last counted
		// shake, so one jolt spread over several events is not counted more than once.
		if (accel > 10.0f && (curTime-lastShakeTime>25)) {
			shakeCount++;
			lastShakeTime = curTime;
		}
		// Rolls through the same path as the button, so shake and tap give the same result.
		if(shakeCount >= shakesToRoll) {
			onClick(findViewById(R.id.Roll));
			shakeCount = 0;
			// Pushing lastShakeTime into the future keeps the 25 ms gap check failing for about
			// half a second, so the shaking that just rolled cannot start the next roll at once.
			lastShakeTime += 500;
		}

		lastx=x;
		lasty=y;
		lastz=z;
	}
	protected void onStop() {
		// Make sure the listener is unregistered
		sensormanager.unregisterListener(this);
		super.onStop();
	}
	protected void onDestroy() {
		// Release what onCreate took: both receivers and the database
		unregisterReceiver(ammorefresher);
		unregisterReceiver(weaponrefresher);
		dbHelper.close();
		super.onDestroy();
	}
}
