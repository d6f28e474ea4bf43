/*
 * Runs a percentile roll screen. The Roll button, or three quick shakes of the device, draws 0 to
 * 99 and compares it with the typed skill after a difficulty modifier is applied. It then shows
 * the result, its margin and any doubled-digit critical. onClick does all rolling and display, the
 * spinner listener only toggles the custom difficulty field, and onSensorChanged counts shakes
 * into onClick. The shake fields keep their values from one sensor event to the next.
 */
package com.lorbezo.eproller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

@SuppressWarnings("deprecation")
public class SimpleRoll extends Activity implements View.OnClickListener, SensorEventListener {
	
	/**
	 * Milliseconds without a counted shake after which the shake count starts over.
	 */
	private static final int timeout = 1000;
	private static final int shakesToRoll = 3;
	/**
	 * The previous accelerometer reading, which each event measures its change against. These
	 * start at zero.
	 */
	private float lastx, lasty, lastz;
	private long lastShakeTime;
	private int shakeCount;
	private SensorManager sensormanager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple);
		
		// Both buttons send clicks to onClick, which tells them apart by view id.
		Button rollButton = (Button)findViewById(R.id.Roll);
		rollButton.setOnClickListener(this);
		
		Button moxyButton = (Button)findViewById(R.id.Moxy);
		moxyButton.setOnClickListener(this);
		
		((Spinner)findViewById(R.id.Difficulty)).setSelection(3);
		((Spinner)findViewById(R.id.Difficulty)).setOnItemSelectedListener(difficultyListener);
		
		
		sensormanager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// registerListener returns false when no accelerometer can be used, and the listener is
		// then removed.
		boolean accelSupported = sensormanager.registerListener(this,
		sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		SensorManager.SENSOR_DELAY_NORMAL);

		if (!accelSupported) {
			// no accelerometer on this device
			sensormanager.unregisterListener(this);
		}
	}
	
	/**
	 * Registers again on every return to the foreground, because onStop removes the listener.
	 */
	protected void onResume(){
		super.onResume();
		
		//register this class as a listener for the accelerometer
		sensormanager.registerListener(this,
			sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop(){
		//unregister listener
		sensormanager.unregisterListener(this);
		super.onStop();
	}
    
	@Override
	public void onClick(View v) {
		boolean noSkill = false;
		Random generator = new Random();
		Resources res = getResources();
		int result = 0;
		int skillLevel = 0;
		final EditText skillField = (EditText)findViewById(R.id.Skill);
		final Spinner difficultySpin = (Spinner)findViewById(R.id.Difficulty);
		
		// Roll draws 0 to 99. Moxy swaps the tens and units of the shown result, so 47 becomes
		// 7*10+4 = 74.
		if (v.getId() == R.id.Roll) {
			result = generator.nextInt(100);
		} else if (v.getId() == R.id.Moxy) {
			result = Integer.parseInt(((TextView)findViewById(R.id.Result)).getText().toString());
			result = ((result % 10) * 10) + (result / 10); 
		} else {
			return;
		}
		
		// An empty skill field skips all checks and shows only the raw number.
		if (skillField.getText().toString().length() > 0) {
			try {
				skillLevel = Integer.parseInt(skillField.getText().toString());
			} catch (NumberFormatException e) {
				complain(R.string.InvalidNumber);
				return;
			}
			if (skillLevel > 99 || skillLevel < 0) {
				complain(R.string.SkillTooHigh);
				return;
			}
			int difficulty;
			// Position 7 means a custom modifier. Plus signs are dropped, so "+20" parses as 20,
			// and the value must lie from -60 to 60. Other positions give 10*(3-position), so 0 is
			// +30, the default 3 is 0 and 6 is -30.
			if (difficultySpin.getSelectedItemPosition() == 7) {
				//need to read the custom difficulty, then.
				try {
					difficulty = Integer.parseInt(((EditText)findViewById(R.id.CustomDifficulty)).getText().toString().replaceAll("\\+", ""));
				} catch (NumberFormatException e) {
					complain(R.string.InvalidDifficulty);
					return;
				}
				if (difficulty > 60 || difficulty < -60) {
					complain(R.string.InvalidDifficulty);
					return;
				}
			} else {
				//difficulty is derived from the spinner position.
				difficulty = 10*(3-difficultySpin.getSelectedItemPosition());
			}
			skillLevel += difficulty;
			// The adjusted target is capped at 99.
			if (skillLevel > 99) {
				skillLevel = 99;
			}
		} else {
			noSkill = true;
		}
		
		TextView resultText = (TextView)findViewById(R.id.Result);
		TextView mosLabel = (TextView)findViewById(R.id.MoSLabel);
		TextView mos = (TextView)findViewById(R.id.MoS);
		TextView critResult = (TextView)findViewById(R.id.CriticalResult);
		
		resultText.setText(Integer.toString(result));
		resultText.setTextSize(64);
		
		if (!noSkill) {
			mos.setTextSize(40);
			mosLabel.setVisibility(View.VISIBLE);
			mos.setVisibility(View.VISIBLE);
			// A roll of 00 always succeeds and 99 always fails; otherwise a roll above the target
			// fails. With target 60 and a roll of 74 the margin of failure is 14, while a success
			// shows the roll itself as its margin.
			if ((result != 0 && result > skillLevel) || result == 99) {
				resultText.setTextColor(res.getColor(R.color.Failure));
				mos.setText(Integer.toString(result - skillLevel));
				mosLabel.setText(R.string.MarginOfFailure);
			} else {
				resultText.setTextColor(res.getColor(R.color.Success));
				mos.setText(Integer.toString(result));
				mosLabel.setText(R.string.MarginOfSuccess);
			}
			// Multiples of 11 (00, 11, ..., 99) are criticals. For these the Moxy button is
			// hidden, since swapping the digits gives the same number.
			if (result % 11 != 0) {
				//no critical hit!
				findViewById(R.id.Moxy).setVisibility(View.VISIBLE);
				critResult.setVisibility(View.GONE);
			} else {
				//critical hit!
				findViewById(R.id.Moxy).setVisibility(View.GONE);
				critResult.setVisibility(View.VISIBLE);
				critResult.setTextSize(24);
				if ((result != 0 && result > skillLevel) || result == 99) {
					critResult.setText(getString(R.string.CriticalFailure));
					critResult.setTextColor(res.getColor(R.color.Failure));
				} else {
					critResult.setText(getString(R.string.CriticalSuccess));
					critResult.setTextColor(res.getColor(R.color.Success));
				}
			}
		} else {
			//no skill! make margin of success/failure invisible
			resultText.setTextColor(Color.WHITE);
			// Without a skill the margin views keep their space but are hidden, and a critical has
			// no success or failure.
			mosLabel.setVisibility(View.INVISIBLE);
			mos.setVisibility(View.INVISIBLE);
			if (result % 11 != 0) {
				//no critical hit!
				findViewById(R.id.Moxy).setVisibility(View.VISIBLE);
				critResult.setVisibility(View.GONE);
			} else {
				//critical hit!
				findViewById(R.id.Moxy).setVisibility(View.GONE);
				critResult.setVisibility(View.VISIBLE);
				critResult.setTextSize(24);
				critResult.setText(getString(R.string.CriticalResult));
				critResult.setTextColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Shows the custom difficulty field only while position 7 is selected.
	 */
	private AdapterView.OnItemSelectedListener difficultyListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parentView, View view,
				int position, long id) {
			if (parentView.getSelectedItemPosition() == 7)
			{
				findViewById(R.id.CustomDifficulty).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.CustomDifficulty).setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			findViewById(R.id.CustomDifficulty).setVisibility(View.GONE);
		}
		
	};
    
	/**
	 * Shows the string resource as a long toast and leaves the inputs as they are.
	 */
	private void complain(int id) {
		Context context = getApplicationContext();
		CharSequence text = getText(id);
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// required by the interface; accuracy changes are not used.
	}

	public void onSensorChanged(SensorEvent e) {
		float x = e.values[0];
		float y = e.values[1];
		float z = e.values[2];
		
		// Length of the change between this reading and the previous one.
		float accel = (float) Math.sqrt((x - lastx)*(x - lastx) + (y - lasty)*(y - lasty) + (z - lastz)*(z - lastz));
		
		long curTime = System.currentTimeMillis();
		
		if (curTime - lastShakeTime > timeout) {
			shakeCount = 0;
		}
		
		// The 25 ms gap stops one jolt that spans several close events from counting twice.
		if (accel > 10 && curTime - lastShakeTime > 25) {
			//a change in acceleration above 10 m/s^2 counts as one shake
			shakeCount++;
			Log.i("EPRoller", "accel=" + Float.toString(accel) + "; Shake count = " + shakeCount);
			lastShakeTime = curTime;
		}
		
		// Three counted shakes take the same path as the Roll button. Adding 500 means no shake
		// counts for about 525 ms afterward, and the count resets only after 1500 ms.
		if (shakeCount >= shakesToRoll) {
			// at least shakesToRoll shakes in a row count as a roll, then calm down a little first
			onClick(findViewById(R.id.Roll));
			shakeCount = 0;
			lastShakeTime += 500;
		}
		
		// Stored after the checks, so the next event measures its change from this reading.
		lastx = x;
		lasty = y;
		lastz = z;

	}

}
