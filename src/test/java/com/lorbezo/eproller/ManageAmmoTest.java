/*
 * Checks the ammo management screen. Picking a built-in row fills its fields and leaves Save
 * disabled; New, Save and Delete change custom rows; and editing a field rebuilds the description.
 * One test keeps a damage roller open alongside, to check that its ammo spinner follows each
 * change once the main thread is idled.
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: managing ammo, and the Damage tab's ammo list following each change. */
@RunWith(RobolectricTestRunner.class)
public class ManageAmmoTest {
    /**
     * Built fresh before every test by start(), over the seeded database.
     */
    private ManageAmmo screen;

    @Before
    public void start() {
        screen = Robolectric.setupActivity(ManageAmmo.class);
    }

    @Test
    public void pickingBuiltInAmmoFillsItsFieldsReadOnly() {
        // The SOM checkbox row, which the weapon screen shows, is hidden here.
        assertEquals(View.GONE, screen.findViewById(R.id.PlusSOMRow).getVisibility());
        Spinner types = screen.findViewById(R.id.AmmoTypeList);
        // This type list has 3 rows starting at Regular, while the weapon screen's type list
        // starts with None.
        assertEquals(3, types.getCount());
        assertEquals("Regular", nameAt(types, 0));
        Spinner list = screen.findViewById(R.id.AmmoList);
        // The list's cursor also carries a typename column, read here to reach a built-in row of
        // another type.
        Cursor last = (Cursor) list.getItemAtPosition(list.getCount() - 1);
        assertEquals("Missile", last.getString(last.getColumnIndexOrThrow("typename")));
        select(screen, R.id.AmmoList, list.getCount() - 1);
        // Selecting a row moves the type spinner to that row's type.
        assertEquals("Missile", selectedName(screen, R.id.AmmoTypeList));
        select(screen, R.id.AmmoList, "Armor-Piercing");
        assertEquals("Armor-Piercing", text(screen, R.id.Name));
        assertEquals("Regular", selectedName(screen, R.id.AmmoTypeList));
        assertEquals("-2", text(screen, R.id.AdditionalDamage));
        assertEquals("-5", text(screen, R.id.AP));
        assertEquals("-5 AP, -2 DV", text(screen, R.id.Description));
        // Save is off for built-in rows, so they can only be read.
        assertFalse(screen.findViewById(R.id.Save).isEnabled());
        select(screen, R.id.AmmoList, "Capsule");
        assertEquals("+1 AP, -half DV", text(screen, R.id.Description)); // kept, not rebuilt
        select(screen, R.id.AmmoList, "Plastic");
        // Plastic's stored special puts the Special spinner at position 3.
        assertEquals(3, ((Spinner) screen.findViewById(R.id.Special)).getSelectedItemPosition());
    }

    @Test
    public void newSaveAndDeleteCustomAmmoAndTheDamageTabFollows() {
        // Opened first, with the pistol picked so its ammo spinner is showing, to watch that list
        // change while this screen edits.
        DamageRoller roller = Robolectric.setupActivity(DamageRoller.class);
        select(roller, R.id.Weapon, "Light Pistol (Firearm)");
        Spinner rollerAmmo = roller.findViewById(R.id.Ammo);
        type(screen, R.id.Name, "Tracer");
        click(screen, R.id.New);
        assertEquals("Tracer", selectedName(screen, R.id.AmmoList));
        assertTrue(screen.findViewById(R.id.Delete).isEnabled());
        // 18 seeded rows plus Tracer; custom ammo is listed first, so Tracer is at position 0.
        assertEquals(19, rollerAmmo.getCount());
        assertEquals("Tracer", nameAt(rollerAmmo, 0));

        type(screen, R.id.Name, "Glow");
        click(screen, R.id.Save);
        assertEquals(screen.getString(R.string.SaveSuccessful), ShadowToast.getTextOfLatestToast());
        // Save renames the same row in place, so it stays at position 0 and the count does not
        // change.
        assertEquals("Glow", nameAt(rollerAmmo, 0));

        click(screen, R.id.Delete);
        // Back to the 18 rows listed before New.
        assertEquals(18, rollerAmmo.getCount());
    }

    @Test
    public void changedFieldsRebuildTheDamageCode() {
        type(screen, R.id.NumDice, "1");
        type(screen, R.id.AdditionalDamage, "3");
        // Focus moves into AP and back out around the edit, and the new AP is checked only after
        // focus has left the field.
        screen.findViewById(R.id.AP).requestFocus();
        type(screen, R.id.AP, "-2");
        screen.findViewById(R.id.NumDice).requestFocus();
        // Built from 1 die, 3 extra damage and -2 AP.
        assertEquals("-2 AP, +1d10 + 3 DV", text(screen, R.id.Description));
        select(screen, R.id.Special, 2);
        // Special 2 replaces the damage part with "no damage" but keeps the AP part.
        assertEquals("-2 AP, no damage", text(screen, R.id.Description));
        select(screen, R.id.Special, 3);
        // With special 3 the AP part is gone and the armour doubling is shown instead.
        assertEquals("AV doubled, -half DV", text(screen, R.id.Description));
    }

    @Test
    public void closingTheScreenReleasesItsReceiversAndDatabase() {
        assertReleasedOnDestroy(ManageAmmo.class, R.id.AmmoList);
    }
}
