/*
 * Opens the weapon and ammo managers before the ammo-type manager, so their type spinners are live
 * while types are added, renamed and deleted. After each step it checks this screen's own list and
 * both other lists, including that the weapon screen's selection stays on None.
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: managing ammo types, and the open ammo-type lists reloading after each change. */
@RunWith(RobolectricTestRunner.class)
public class ManageAmmoTypesTest {
    @Test
    public void newSaveAndDeleteATypeAndTheTypeListsFollow() {
        ManageWeapons weapons = Robolectric.setupActivity(ManageWeapons.class);
        ManageAmmo ammo = Robolectric.setupActivity(ManageAmmo.class);
        ManageAmmoTypes screen = Robolectric.setupActivity(ManageAmmoTypes.class);
        Spinner weaponTypes = weapons.findViewById(R.id.AmmoTypeList);
        Spinner ammoTypes = ammo.findViewById(R.id.AmmoTypeList);
        // The screen opens on None, a built-in type, so Save and Delete both start disabled.
        assertEquals("None", text(screen, R.id.AmmoName));
        assertFalse(screen.findViewById(R.id.Save).isEnabled());
        assertFalse(screen.findViewById(R.id.Delete).isEnabled());

        type(screen, R.id.AmmoName, "Laser cells");
        click(screen, R.id.New);
        assertEquals("Laser cells", selectedName(screen, R.id.AmmoTypeList));
        assertTrue(screen.findViewById(R.id.Save).isEnabled());
        // The weapon list shows 4 types plus the new one. The ammo list, which holds one row
        // fewer, goes from 3 to 4.
        assertEquals(5, weaponTypes.getCount());
        assertEquals("None", selectedName(weapons, R.id.AmmoTypeList));
        assertEquals(4, ammoTypes.getCount());

        type(screen, R.id.AmmoName, "Laser packs");
        click(screen, R.id.Save);
        assertEquals(screen.getString(R.string.SaveSuccessful), ShadowToast.getTextOfLatestToast());
        // The renamed type stays last: position 4 in the weapon list and position 3 in the ammo
        // list.
        assertEquals("Laser packs", nameAt(weaponTypes, 4));
        assertEquals("Laser packs", nameAt(ammoTypes, 3));

        click(screen, R.id.Delete);
        // Delete leaves 4 rows here, as there were before New.
        assertEquals(4, ((Spinner) screen.findViewById(R.id.AmmoTypeList)).getCount());
        assertEquals(4, weaponTypes.getCount());
        assertEquals(3, ammoTypes.getCount());
    }
}
