/*
 * Runs an opposed percentile roll between two players: each result from 0 to 99 is checked against
 * that player's skill plus a difficulty modifier, and the outcome, margin and any critical are
 * shown. The Roll button, the two Moxy buttons and a detected shake all lead into onClick. A Moxy
 * button swaps the digits of one player's shown result and checks both results again. The
 * accelerometer listener counts shakes in fields shared between calls and, after enough of them,
 * fires the same path as the Roll button.
 */
package com.lorbezo.eproller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class OpposedRoll extends Activity implements View.OnClickListener, SensorEventListener {
	private SensorManager sensormanager;
	/**
	 * Components of the previous accelerometer sample, so each event can measure how much the
	 * reading changed since the last one.
	 */
	private float lastx, lasty, lastz;
	/**
	 * Time of the last counted shake; it is also pushed forward after a shake roll to hold off the
	 * next one.
	 */
	private long lastShakeTime;
	private int shakeCount;
	private static final int timeout = 1000; /* must shake 3 times in 1 second */
	private static final int shakesToRoll = 3;
	/** Monitors changes to the difficulty spinners **/
	private AdapterView.OnItemSelectedListener difficultyListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int item, long id) {
			EditText customdiff;
			if (parent.getId() == R.id.Difficulty1) {
				customdiff = (EditText)findViewById(R.id.CustomDifficulty1);
			} else {
				customdiff = (EditText)findViewById(R.id.CustomDifficulty2);
			}
			if (parent.getSelectedItemPosition() == 7) {
				customdiff.setVisibility(View.VISIBLE);
			} else {
				customdiff.setVisibility(View.GONE);
			}
		}
		// With nothing selected there is no custom entry, so the matching field is hidden.
		public void onNothingSelected(AdapterView<?> parent) {
			EditText customdiff;
			if (parent.getId() == R.id.Difficulty1) {
				customdiff = (EditText)findViewById(R.id.CustomDifficulty1);
			} else {
				customdiff = (EditText)findViewById(R.id.CustomDifficulty2);
			}
			customdiff.setVisibility(View.GONE);
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.opposed);
		
		// Register button events
		Button button = (Button) findViewById(R.id.Roll);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.Moxy1);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.Moxy2);
		button.setOnClickListener(this);
		
		Spinner spinner = (Spinner) findViewById(R.id.Difficulty1);
		spinner.setSelection(3); /* Default to 0 (no modifiers) */
		spinner.setOnItemSelectedListener(difficultyListener);
		spinner = (Spinner) findViewById(R.id.Difficulty2);
		spinner.setSelection(3); /* Default to 0 (no modifiers) */
		spinner.setOnItemSelectedListener(difficultyListener);
		
		/* Set up the accelerometer sensors */
		sensormanager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		// registerListener returns false when the accelerometer listener could not be registered,
		// and the listener is then removed again.
		boolean accelSupported = sensormanager.registerListener(this,
				sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_NORMAL);
		if (!accelSupported) {
			sensormanager.unregisterListener(this);
		}
    }
    protected void onResume() {
    	super.onResume();
    	// Registers again on resume, because onStop removes the listener.
    	sensormanager.registerListener(this,
				sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_NORMAL);
    }
    protected void onStop() {
    	sensormanager.unregisterListener(this);
    	super.onStop();
    }
	/**
	 * Builds both results, validates skills and difficulties, and then colours each player's
	 * result and sets its margin and critical label. Any invalid entry shows a toast and returns
	 * before the display changes.
	 */
	public void onClick(View v) {
	    Random generator = new Random();
	    Resources res = getResources();
	    
	    /* Get spinner values since I own this code, I will trust that 
	     * they contain valid values. */
	    Spinner difficultySpin1 = (Spinner)findViewById(R.id.Difficulty1);
	    Spinner difficultySpin2 = (Spinner)findViewById(R.id.Difficulty2);
	    
		int result1, result2, skill1, skill2, difficulty1, difficulty2;
		
		/* Is this a standard roll or a Moxy roll */
		if (v.getId() == R.id.Roll) {
			/* For a "standard roll", get 2 independent random 
			 * numbers between 0 and 99 **/
			result1 = generator.nextInt(100);
			result2 = generator.nextInt(100);
		} else if (v.getId() == R.id.Moxy1) {
			/* Player 1 wants to reroll */
			result1 = Integer.parseInt(((TextView)findViewById(R.id.Result1)).getText().toString());
			// Swaps the two digits of player 1's shown result, for example 37 becomes 3 + 70 = 73.
			// It reads the value now in Result1, so a roll must already be on screen.
			result1 = (result1/10)+(result1%10)*10;
			result2 = Integer.parseInt(((TextView)findViewById(R.id.Result2)).getText().toString());
		} else if (v.getId() == R.id.Moxy2) {
			/* Player 2 wants to reroll */
			result1 = Integer.parseInt(((TextView)findViewById(R.id.Result1)).getText().toString());
			result2 = Integer.parseInt(((TextView)findViewById(R.id.Result2)).getText().toString());
			// Same digit swap for player 2, for example 08 becomes 0 + 80 = 80, while player 1's
			// result stays as shown.
			result2 = (result2/10)+(result2%10)*10;
		} else {
			/* This should never happen, but exit if it does */
			return;
		}
		
		/* Get both skill levels entered by the player */
		try {
			skill1 = Integer.parseInt(((EditText)findViewById(R.id.Skill1)).getText().toString());
			skill2 = Integer.parseInt(((EditText)findViewById(R.id.Skill2)).getText().toString());
		} catch (NumberFormatException e) {
			complain(R.string.InvalidNumber);
			return;
		}
	    
		/* Reject skills outside 0 to 99 */
	    if ((skill1 > 99) || (skill1 < 0) || (skill2 > 99) || (skill2 < 0)) {
	    	complain(R.string.SkillTooHigh);
	    	return;
	    }
	    
	    /* Modify target with selected difficulty levels. A custom
	     * difficulty must lie between -60 and +60. */
	    if (difficultySpin1.getSelectedItemPosition() == 7) {
	    	try {
	    		// Plus signs are stripped so an entry such as "+20" parses as 20.
	    		difficulty1 = Integer.parseInt(((EditText)findViewById(R.id.CustomDifficulty1)).getText().toString().replaceAll("\\+", ""));
	    	} catch (NumberFormatException e) {
		    	complain(R.string.InvalidDifficulty);	    		
	    		return;
	    	}
	    	if (difficulty1 > 60 || difficulty1 < -60) {
	    		complain(R.string.InvalidDifficulty);
	    		return;
	    	}
	    } else {
		    // A preset position becomes a modifier in steps of ten: position 0 gives +30, 3 gives
		    // 0 and 6 gives -30.
		    difficulty1 = (3 - difficultySpin1.getSelectedItemPosition())*10;
	    }
	    
	    if (difficultySpin2.getSelectedItemPosition() == 7) {
	    	try {
	    		difficulty2 = Integer.parseInt(((EditText)findViewById(R.id.CustomDifficulty2)).getText().toString().replaceAll("\\+", ""));
	    	} catch (NumberFormatException e) {
		    	complain(R.string.InvalidDifficulty);
	    		return;
	    	}
	    	if (difficulty2 > 60 || difficulty2 < -60) {
	    		complain(R.string.InvalidDifficulty);
	    		return;
	    	}	    	
	    } else {
	    	difficulty2 = (3 - difficultySpin2.getSelectedItemPosition())*10;
	    }

	    /* Modify TNs of both players */
    	skill1 += difficulty1;
    	skill2 += difficulty2;
    	/* Don't allow skill above 99 */
    	if (skill1 > 99) {
    		skill1 = 99;
    	}
    	if (skill2 > 99) {
    		skill2 = 99;
    	}
	    
	    /* Prepare the UI */
		TextView resultText1 = (TextView)findViewById(R.id.Result1);
		TextView resultText2 = (TextView)findViewById(R.id.Result2);
		TextView MoSLabel1   = (TextView)findViewById(R.id.MoSLabel1);
		TextView MoSLabel2   = (TextView)findViewById(R.id.MoSLabel2);
		TextView MoS1        = (TextView)findViewById(R.id.MoS1);
		TextView MoS2        = (TextView)findViewById(R.id.MoS2);
		TextView critResult1 = (TextView)findViewById(R.id.CriticalResult1);
		TextView critResult2 = (TextView)findViewById(R.id.CriticalResult2);
		
		findViewById(R.id.VS).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.VS)).setTextSize(48);
    	resultText1.setText(Integer.toString(result1));
    	resultText1.setTextSize(64);
    	MoS1.setTextSize(40);
    	// A result of 0 always succeeds, even with a negative target. The inner check then makes
    	// 99 fail even when the target is 99.
    	if ((result1 == 0) || (result1 <= skill1)) {
    		if (result1 != 99) {
	        	resultText1.setTextColor(res.getColor(R.color.Success));
	        	// On success the margin shown is the result itself, for example a roll of 42
	        	// against 60 shows 42.
	        	MoS1.setText(Integer.toString(result1));
	        	MoSLabel1.setText(R.string.MarginOfSuccess);    			
    		} else {
        		/* Only a result of 99 is an auto failure (automatic success should be caught above */
	        	resultText1.setTextColor(res.getColor(R.color.Failure));
	        	// The margin of failure is the result minus the target, for example 99 against 99
	        	// shows 0.
	        	MoS1.setText(Integer.toString(result1-skill1));
	        	MoSLabel1.setText(R.string.MarginOfFailure);
    		}
    	} else {
        	resultText1.setTextColor(res.getColor(R.color.Failure));
        	MoS1.setText(Integer.toString(result1-skill1));
        	MoSLabel1.setText(R.string.MarginOfFailure);
    	}
    	
    	/* Check for Criticals */
    	if (result1 % 11 != 0) { 	    /* doubles (00, 11, 22, ...) are criticals */
			findViewById(R.id.Moxy1).setVisibility(View.VISIBLE);
    		critResult1.setVisibility(View.GONE);
    	} else {
    		findViewById(R.id.Moxy1).setVisibility(View.GONE);
    		critResult1.setVisibility(View.VISIBLE);
			critResult1.setTextSize(24);
    		/* Either critical failure or critical success? */
        	if ((result1 != 0) && (result1 > skill1) || (result1 == 99)) {
            	critResult1.setText(getString(R.string.CriticalFailure));
            	critResult1.setTextColor(res.getColor(R.color.Failure));
            } else {
            	critResult1.setText(getString(R.string.CriticalSuccess));
            	critResult1.setTextColor(res.getColor(R.color.Success));
            }
    	}
    	
    	/* **********************************************************
    	 * 				Follow all of the above for Player 2
    	 * ********************************************************** */
    	resultText2.setText(Integer.toString(result2));
    	resultText2.setTextSize(64);
    	MoS2.setTextSize(40);
    	if ((result2 == 0) || (result2 <= skill2)) {
    		if (result2 != 99) {
	        	resultText2.setTextColor(res.getColor(R.color.Success));
	        	MoS2.setText(Integer.toString(result2));
	        	MoSLabel2.setText(R.string.MarginOfSuccess);    			
    		} else {
        		/* Only a result of 99 is an auto failure (automatic success should be caught above */
	        	resultText2.setTextColor(res.getColor(R.color.Failure));
	        	MoS2.setText(Integer.toString(result2-skill2));
	        	MoSLabel2.setText(R.string.MarginOfFailure);
    		}
    	} else {
        	resultText2.setTextColor(res.getColor(R.color.Failure));
        	MoS2.setText(Integer.toString(result2-skill2));
        	MoSLabel2.setText(R.string.MarginOfFailure);
    	}
    	
    	/* Check for Criticals */
    	if (result2 % 11 != 0) {     /* doubles (00, 11, 22, ...) are criticals */
			findViewById(R.id.Moxy2).setVisibility(View.VISIBLE);
    		critResult2.setVisibility(View.GONE);
    	} else {
    		findViewById(R.id.Moxy2).setVisibility(View.GONE);
    		critResult2.setVisibility(View.VISIBLE);
			critResult2.setTextSize(24);
        	if ((result2 != 0) && (result2 > skill2) || (result2 == 99)) {
            	critResult2.setText(getString(R.string.CriticalFailure));
            	critResult2.setTextColor(res.getColor(R.color.Failure));
            } else {
            	critResult2.setText(getString(R.string.CriticalSuccess));
            	critResult2.setTextColor(res.getColor(R.color.Success));
            }
    	}
	}
	/* Informs the user of mistakes with a long toast */
	private void complain(int message) {
		Context context = getApplicationContext();
		CharSequence text = getText(message);
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
    }
	
	@Override
	/* Not used */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// Length of the change vector between this sample and the previous one, not the absolute
		// acceleration. The device must jolt to exceed the threshold, not just be held still.
		float accel = (float) Math.sqrt((x-lastx)*(x-lastx)+(y-lasty)*(y-lasty)+(z-lastz)*(z-lastz));
		long curTime = System.currentTimeMillis();
		// The window is counted from the last counted shake, so three shakes must follow each
		// other within a second of one another.
		if ((curTime - lastShakeTime) > timeout) { 
			shakeCount = 0;	/* Clear shake count if more than 1 second elapsed */
		}
		if (accel > 10 
				&& (curTime - lastShakeTime > 25)) { /* With at least 1/40 seconds between */
			shakeCount++;
			lastShakeTime = curTime;
		}
		if (shakeCount >= shakesToRoll) {
			// Runs the same path as tapping Roll, including validation toasts.
			onClick(findViewById(R.id.Roll));
			shakeCount = 0;
			// This moves lastShakeTime past now, so curTime minus lastShakeTime stays below 25 for
			// about half a second and no new shake is counted.
			lastShakeTime += 500; /* Add a minimum .5 sec pause between shake rolls */
		}
		
		// The previous sample is always updated, even when no shake was counted, so each event
		// compares only against the one before it.
		lastx = x;
		lasty = y;
		lastz = z;
	}
}
