/*
 * Checks the weapon management screen. Built-in rows fill the fields read-only; custom weapons can
 * be added, renamed and deleted while a damage roller follows along; and field changes rebuild the
 * description. Each test starts from a fresh screen made by start().
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: managing weapons, and the Damage tab's weapon list following each change. */
@RunWith(RobolectricTestRunner.class)
public class ManageWeaponsTest {
    private ManageWeapons screen;

    @Before
    public void start() {
        screen = Robolectric.setupActivity(ManageWeapons.class);
    }

    /**
     * Reads a spinner's selected position, for spinners such as DieSize and Special whose rows are
     * checked by index.
     */
    private int position(int spinnerId) {
        return ((Spinner) screen.findViewById(spinnerId)).getSelectedItemPosition();
    }

    @Test
    public void pickingABuiltInWeaponFillsItsFieldsReadOnly() {
        // The SOM row shows on this screen but is hidden on the ammo screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.PlusSOMRow).getVisibility());
        assertEquals("None", nameAt(screen.findViewById(R.id.AmmoTypeList), 0));
        select(screen, R.id.AmmoList, "Light Pistol (Firearm)");
        assertEquals("Light Pistol (Firearm)", text(screen, R.id.Name));
        assertEquals("Regular", selectedName(screen, R.id.AmmoTypeList));
        assertEquals("2", text(screen, R.id.NumDice));
        // Position 0 is d10, which matches the 2d10 in the description below.
        assertEquals(0, position(R.id.DieSize));
        assertEquals("0", text(screen, R.id.AP));
        assertFalse(((CheckBox) screen.findViewById(R.id.PlusSOM)).isChecked());
        assertEquals("0 AP, 2d10 DV", text(screen, R.id.Description));
        // Save and Delete are both off, since built-in rows cannot be changed.
        assertFalse(screen.findViewById(R.id.Save).isEnabled());
        assertFalse(screen.findViewById(R.id.Delete).isEnabled());

        select(screen, R.id.AmmoList, "Overload (Microseeker)");
        assertEquals("Missile", selectedName(screen, R.id.AmmoTypeList));
        // Position 1 is the d5 die; the rebuilt description later shows 2d5 for it.
        assertEquals(1, position(R.id.DieSize));
        assertEquals(1, position(R.id.Special));
        assertEquals("(AV x 2), 1d10 / 2", text(screen, R.id.Description)); // kept, not rebuilt
        select(screen, R.id.AmmoList, "Cybernetic Hand Laser"); // type 0 has no row: None
        // A type with no matching row falls back to position 0.
        assertEquals("None", selectedName(screen, R.id.AmmoTypeList));
    }

    @Test
    public void newSaveAndDeleteACustomWeaponAndTheDamageTabFollows() {
        // Opened first so its weapon spinner can be watched while this screen edits.
        DamageRoller roller = Robolectric.setupActivity(DamageRoller.class);
        Spinner rollerWeapons = roller.findViewById(R.id.Weapon);
        type(screen, R.id.Name, "Laser Sword");
        click(screen, R.id.New);
        assertEquals("Laser Sword", selectedName(screen, R.id.AmmoList));
        assertTrue(screen.findViewById(R.id.Save).isEnabled());
        // 77 seeded weapons plus Laser Sword, which is listed first as a custom row.
        assertEquals(78, rollerWeapons.getCount());
        assertEquals("Laser Sword", nameAt(rollerWeapons, 0));

        type(screen, R.id.Name, "Laser Sabre");
        click(screen, R.id.Save);
        assertEquals(screen.getString(R.string.SaveSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals("Laser Sabre", nameAt(rollerWeapons, 0));

        click(screen, R.id.Delete);
        // Back to 77 both here and in the roller.
        assertEquals(77, ((Spinner) screen.findViewById(R.id.AmmoList)).getCount());
        assertEquals(77, rollerWeapons.getCount());
    }

    @Test
    public void changedFieldsRebuildTheDescription() {
        type(screen, R.id.NumDice, "2");
        type(screen, R.id.AdditionalDamage, "3");
        ((CheckBox) screen.findViewById(R.id.PlusSOM)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.PlusSOM)).setChecked(true);
        // Unchecking and then checking fires the checkbox listener whatever state the screen
        // opened in, and that adds the SOM term.
        assertEquals("-3 AP, 2d10 + 3 + (SOM / 10)  DV", text(screen, R.id.Description));
        screen.findViewById(R.id.AP).requestFocus();
        type(screen, R.id.AP, "0");
        screen.findViewById(R.id.NumDice).requestFocus();
        // With AP 0 the AP part is left out, unlike the stored "0 AP" of the built-in pistol.
        assertEquals("2d10 + 3 + (SOM / 10)  DV", text(screen, R.id.Description));
        select(screen, R.id.DieSize, 1);
        select(screen, R.id.Special, 1);
        // Die size 1 gives 2d5, and special 1 adds the AV doubling in front.
        assertEquals("AV doubled, 2d5 + 3 + (SOM / 10)  DV", text(screen, R.id.Description));
    }

    @Test
    public void closingTheScreenReleasesItsReceiversAndDatabase() {
        assertReleasedOnDestroy(ManageWeapons.class, R.id.AmmoList);
    }
}
