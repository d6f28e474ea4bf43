/*
 * Opens the database helper before each test and checks the row counts of the weapon, ammo and
 * ammo-type tables after a first open and after upgrades. reopenFrom() rewinds the stored schema
 * version and opens again, so the helper's upgrade path runs over rows the test has just written.
 */
package com.lorbezo.eproller;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the database's first open and its upgrades. */
@RunWith(RobolectricTestRunner.class)
public class MyOpenDBHelperTest {
    private MyOpenDBHelper db;

    @Before
    public void open() {
        db = new MyOpenDBHelper(RuntimeEnvironment.getApplication());
        db.open();
    }

    /**
     * fetchAmmoTypes(false) counts every type; the firstOpen case shows the true variant returning
     * one fewer.
     */
    private void assertCounts(int guns, int ammo, int types) {
        assertEquals(guns, db.fetchAllGunDescs().getCount());
        assertEquals(ammo, db.fetchAllAmmoDescs().getCount());
        assertEquals(types, db.fetchAmmoTypes(false).getCount());
    }

    /** Sets the stored version back, then opens again as a newer app would. */
    private void reopenFrom(int version) {
        // Written through the open connection, so the older version is stored before close.
        db.getWritableDatabase().setVersion(version);
        db.close();
        // Reopening finds the older stored version and runs the upgrade.
        open();
    }

    @Test
    public void firstOpenSeedsTheTables() {
        assertCounts(77, 25, 4);
        assertEquals(3, db.fetchAmmoTypes(true).getCount());
        Cursor gun = db.fetchGun(1);
        gun.moveToFirst();
        // Gun id 1 is the first seeded weapon.
        assertEquals("Diamond Axe", gun.getString(MyOpenDBHelper.GUNS_NAME));
    }

    @Test
    public void upgradeFromSixKeepsCustomRowsAndSeedsBuiltInsAgain() {
        long gun = db.newWeapon("Mine", 1, 1, 10, 0, false, 0, 0, "");
        db.newAmmo("Tracer", 2, 0, 10, 0, 0, 0, "");
        db.newAmmoType("Laser cells");
        db.updateWeapon(1, "Edited Axe", 1, 1, 10, 0, true, 0, 0, "");
        reopenFrom(6);
        // 79 is the 77 seeded weapons plus the added one and the edited row 1. 26 and 5 are the
        // seeded ammo and types plus one each.
        assertCounts(79, 26, 5); // the built-in types keep ids 1 to 4, which the seeded rows use
        assertEquals(4, db.fetchAmmoTypes(true).getCount()); // None keeps id 1
        // The custom weapon keeps its id across the upgrade.
        assertEquals(1, db.fetchGun(gun).getCount());
    }

    @Test
    public void upgradeFromBeforeSixRebuildsTheTables() {
        long gun = db.newWeapon("Mine", 1, 1, 10, 0, false, 0, 0, "");
        reopenFrom(5);
        assertCounts(77, 25, 4);
        // Below 6 the custom row is gone and the counts are back to the seeded ones.
        assertEquals(0, db.fetchGun(gun).getCount());
    }
}
