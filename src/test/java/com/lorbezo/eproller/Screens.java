package com.lorbezo.eproller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Looper;
import android.widget.CursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Test helpers: reading and filling an activity's views as a user would. */
final class Screens {
    private Screens() {}

    /** Runs what the main thread has queued: spinner selections, layouts, broadcasts. */
    static void idle() {
        // Spinner selections and broadcasts run from the main queue, so a click or selection is
        // not done until this has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Does not run the queue; the tests follow typing with a click or selection that does.
     */
    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Picks the row whose column "name" is the given one in a database-backed spinner. */
    static void select(Activity a, int spinnerId, String name) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(nameAt(spinner, i))) {
                select(a, spinnerId, i);
                return;
            }
        }
        // Names the missing row, so a renamed seeded row shows in the failure.
        throw new AssertionError("no row " + name);
    }

    static String nameAt(Spinner spinner, int position) {
        // Works only for spinners backed by a cursor with a "name" column; any other throws.
        Cursor c = (Cursor) spinner.getItemAtPosition(position);
        return c.getString(c.getColumnIndexOrThrow("name"));
    }

    static String selectedName(Activity a, int spinnerId) {
        Spinner spinner = a.findViewById(spinnerId);
        return nameAt(spinner, spinner.getSelectedItemPosition());
    }

    static int number(Activity a, int id) {
        String shown = text(a, id);
        // Rejects empty text, so a missing result fails with the shown text and not a parse error.
        assertTrue("not a number: " + shown, shown.matches("-?\\d+"));
        return Integer.parseInt(shown);
    }

    /**
     * Opens the screen and closes it, as a rotation or Back does: it must leave no broadcast
     * receiver behind, and the database behind its list must be closed.
     */
    static void assertReleasedOnDestroy(Class<? extends Activity> screen, int listId) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counted before opening, so receivers left by earlier screens in the test don't count.
        int receivers = app.getRegisteredReceivers().size();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Spinner list = controller.get().findViewById(listId);
        // The cursor is taken before destroy, when the adapter may no longer hold it.
        SQLiteCursor rows = (SQLiteCursor) ((CursorAdapter) list.getAdapter()).getCursor();
        // Steps the screen through the lifecycle in order, as Back does.
        controller.pause().stop().destroy();
        assertEquals(receivers, app.getRegisteredReceivers().size());
        assertFalse(rows.getDatabase().isOpen());
    }
}
