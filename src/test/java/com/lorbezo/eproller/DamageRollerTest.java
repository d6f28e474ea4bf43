/*
 * Drives the damage-roller screen through its views and checks the damage it shows. start() builds
 * the screen, and roll() fills the extra-damage and armour fields, presses Roll and reads the
 * result. addWeapon() writes a row into the database before start(), so the new screen lists it.
 * Where dice make the result random, the test only bounds it; elsewhere it uses weapons whose
 * damage is fixed and checks each number exactly.
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 7: the damage roll and the menu to the management screens. */
@RunWith(RobolectricTestRunner.class)
public class DamageRollerTest {
    /**
     * Rebuilt by start() in each test that needs it, after any rows it must list have been added.
     */
    private DamageRoller screen;

    private void start() {
        screen = Robolectric.setupActivity(DamageRoller.class);
    }

    /**
     * An empty string leaves that field blank, and the armour cases rely on a blank AV taking
     * nothing off.
     */
    private int roll(String extra, String av) {
        type(screen, R.id.ExtraDV, extra);
        type(screen, R.id.AV, av);
        click(screen, R.id.Roll);
        // click() has already run the main-thread queue, so the result is on screen; number()
        // fails the test if it is not an integer.
        return number(screen, R.id.Result);
    }

    /** Custom weapons come first in the list; with no dice their damage is certain. */
    private void addWeapon(String name, int bonus, int ammoType, int ap, int special) {
        // Opens its own connection to the database the screen reads, so the row is there before
        // the weapon list loads.
        MyOpenDBHelper db = new MyOpenDBHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.newWeapon(name, ammoType, 0, 10, bonus, false, ap, special, "");
    }

    @Test
    public void rollAddsWeaponAmmoAndExtraDamage() {
        start();
        // 77 is the same count of seeded weapons that the database test expects on first open.
        assertEquals(77, ((Spinner) screen.findViewById(R.id.Weapon)).getCount());
        select(screen, R.id.Weapon, "Light Pistol (Firearm)");
        Spinner ammo = screen.findViewById(R.id.Ammo);
        assertEquals(View.VISIBLE, ammo.getVisibility());
        // Choosing the pistol shows the ammo spinner, with 18 rows for its type.
        assertEquals(18, ammo.getCount());
        select(screen, R.id.Ammo, "Hollow-Point");
        int damage = roll("3", "");
        // Three d10 give 3 to 30; adding 3 gives 6 to 33, and taking off 2 gives the bound of 4 to
        // 31.
        assertTrue("2d10 + 1d10 + 3 - 2 AP: " + damage, damage >= 4 && damage <= 31);
    }

    @Test
    public void armourLessApIsTakenOffButNeverBelowZero() {
        start();
        select(screen, R.id.Weapon, "Eelware");
        assertEquals(View.GONE, screen.findViewById(R.id.Ammo).getVisibility());
        // With a blank AV the whole 7 stands. AV 3 takes 3 off for 4, and AV 9 would give -2 but
        // is held at 0.
        assertEquals(7, roll("7", ""));
        assertEquals(4, roll("7", "3"));
        assertEquals(0, roll("7", "9"));
    }

    @Test
    public void ammoSpecialsAndApModifiers() {
        // A bonus of 10 with no dice makes every case below a fixed number. Being custom, this
        // weapon is listed first and is selected when the screen opens.
        addWeapon("Test gun", 10, 2, 0, 0);
        start();
        String[][] cases = {
            {"Armor-Piercing", "6", "7"},           // 10 - 2, AV 6 - 5
            {"Reactive Armor-Piercing", "2", "9"},  // 10 - 1, AV 2 - 6 is below 0: none off
            {"Capsule", "0", "4"},                  // halved to 5, AP + 1
            {"Jammer", "0", "0"},
            {"Plastic", "2", "1"},                  // halved to 5, AV doubled to 4
        };
        for (String[] c : cases) {
            select(screen, R.id.Ammo, c[0]);
            // The ammo name is the failure message, so a mismatch names the case that broke.
            assertEquals(c[0], Integer.parseInt(c[2]), roll("", c[1]));
        }
    }

    @Test
    public void weaponSpecialDoublesArmour() {
        addWeapon("Overloader", 10, 1, 0, 1);
        start();
        // Special 1 doubles AV 3 to 6, so 10 less 6 leaves 4.
        assertEquals(4, roll("", "3"));
    }

    @Test
    public void badNumbersComplainAndKeepTheLastResult() {
        start();
        select(screen, R.id.Weapon, "Eelware");
        // Sets a known last result of 5, which the bad inputs below must leave in place.
        roll("5", "");
        type(screen, R.id.AV, "-");
        click(screen, R.id.Roll);
        assertEquals(screen.getString(R.string.InvalidAV), ShadowToast.getTextOfLatestToast());
        // AV is cleared first, so the bad extra damage is the only error left to report.
        type(screen, R.id.AV, "");
        type(screen, R.id.ExtraDV, "x");
        click(screen, R.id.Roll);
        assertEquals(screen.getString(R.string.InvalidAdditionalDamage), ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(screen, R.id.Result));
    }

    @Test
    public void menuOpensTheManagementScreens() {
        start();
        ShadowActivity shadow = shadowOf(screen);
        // A RoboMenu stands in for the options menu, so items can be selected without showing it.
        Menu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        int[] items = {R.id.manageweapons, R.id.manageammo, R.id.manageammotypes};
        Class<?>[] screens = {ManageWeapons.class, ManageAmmo.class, ManageAmmoTypes.class};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity takes intents in the order they were started, so each check
            // must follow its own item's selection.
            assertTrue(screen.onOptionsItemSelected(menu.findItem(items[i])));
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void closingTheScreenReleasesItsReceiversAndDatabase() {
        // The weapon spinner's cursor shows whether the screen's database was closed on destroy.
        assertReleasedOnDestroy(DamageRoller.class, R.id.Weapon);
    }
}
