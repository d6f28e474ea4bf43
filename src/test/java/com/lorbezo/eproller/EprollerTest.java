/*
 * Starts the launcher activity and checks its tab host: the first tab is current, and each tab has
 * a label, an icon and an intent naming one roller activity. Each intent is then used to build
 * that activity, which must show a view from that roller's layout.
 */
package com.lorbezo.eproller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/** Job 1: the launcher shows three tabs, each starting its roller. */
@RunWith(RobolectricTestRunner.class)
public class EprollerTest {
    @Test
    public void startShowsThreeTabsThatStartTheirRollers() {
        eproller main = Robolectric.setupActivity(eproller.class);
        TabHost host = main.getTabHost();
        ShadowTabHost tabs = shadowOf(host);
        // "simple" is current straight after setup, so the standard roller is the one that opens
        // first.
        assertEquals("simple", host.getCurrentTabTag());
        String[][] expected = {
            {"simple", "Standard", SimpleRoll.class.getName(), String.valueOf(R.id.Roll)},
            {"opposed", "Opposed", OpposedRoll.class.getName(), String.valueOf(R.id.Moxy1)},
            {"damage", "Damage", DamageRoller.class.getName(), String.valueOf(R.id.Weapon)},
        };
        for (String[] tab : expected) {
            TabHost.TabSpec spec = tabs.getSpecByTag(tab[0]);
            assertEquals(tab[1], shadowOf(spec).getIndicatorLabel());
            assertNotNull(shadowOf(spec).getIndicatorIcon());
            // The tab content is an intent, so it can be launched on its own, outside the tab
            // host.
            Intent intent = shadowOf(spec).getContentAsIntent();
            assertEquals(tab[2], intent.getComponent().getClassName());
            // Built from the tab's own intent, so the activity starts exactly as the tab would
            // start it.
            Activity screen = Robolectric.buildActivity(activityClass(tab[2]), intent).setup().get();
            assertNotNull(screen.findViewById(Integer.parseInt(tab[3])));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
