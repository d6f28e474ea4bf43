/*
 * Feeds accelerometer readings to roller screens through Robolectric's sensor manager and checks
 * when a roll appears. Each screen's result starts empty, so an empty result means no roll, and
 * number() proves that one happened. reading() sends one x-axis value, runs the main thread and
 * waits, so each reading is a separate, timed event.
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 6: three jolts, each within a second of the last, roll on each roller screen. */
@RunWith(RobolectricTestRunner.class)
public class ShakeToRollTest {
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        // The accelerometer is added before any screen is built, so each screen can find it when
        // it starts.
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Sends one reading, then lets more than the 25 ms between counted shakes pass. */
    private void reading(float x) throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
        idle();
        Thread.sleep(40);
    }

    @Test
    public void threeJoltsRollOnEachRollerScreen() throws InterruptedException {
        Object[][] screens = {
            {SimpleRoll.class, R.id.Result}, {OpposedRoll.class, R.id.Result1}, {DamageRoller.class, R.id.Result},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup();
            Activity screen = controller.get();
            // Opposed rolls need both skills; without them a roll only complains.
            if (screen instanceof OpposedRoll) {
                type(screen, R.id.Skill1, "50");
                type(screen, R.id.Skill2, "50");
            }
            int result = (Integer) s[1];
            reading(20);
            reading(0);
            // Two readings are not enough; the third one rolls.
            assertEquals("", text(screen, result));
            reading(20);
            number(screen, result);
            // The screen is paused and stopped before the next one is built, so only one roller is
            // running while readings are sent.
            controller.pause().stop();
        }
    }

    @Test
    public void weakOrSlowJoltsDoNotCount() throws InterruptedException {
        SimpleRoll screen = Robolectric.setupActivity(SimpleRoll.class);
        reading(20);
        reading(0);
        // More than a second passes, so the next jolt starts the count again.
        Thread.sleep(1100);
        reading(20);
        // 11 is only 9 away from the 20 before and after it, so these weak steps do not count.
        reading(11);
        reading(20);
        assertEquals("", text(screen, R.id.Result));
        // 0 and then 20 are full steps of 20, which complete three jolts with the 20 sent after
        // the pause.
        reading(0);
        reading(20);
        number(screen, R.id.Result);
    }
}
