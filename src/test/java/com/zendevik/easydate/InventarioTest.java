/*
 * Drives the inventory screen end to end through the main activity's drawer, using helpers from
 * MainActivityTest to seed day files, open screens and read snackbars. open reaches the screen the
 * way a user does, then rebuilds it from the intent the drawer launched. text reads the summary
 * view, and lookUp types a name, clicks the button and returns the snackbar that follows. Between
 * them the tests cover case-insensitive counting, trimming of the typed name, an absent name, a
 * blank name and an empty inventory.
 */
package com.zendevik.easydate;

import static com.zendevik.easydate.MainActivityTest.drawer;
import static com.zendevik.easydate.MainActivityTest.snackbar;
import static com.zendevik.easydate.MainActivityTest.start;
import static com.zendevik.easydate.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventarioTest {
    /**
     * Two files hold three units: Latte five days ago, and latte plus Uova in three days. The
     * expected "2 LATTE" shows that an expired unit is counted and that names differing only in
     * case are merged under the upper-case form. The lookup pads the name with spaces, so it also
     * expects the search to trim its input.
     */
    @Test
    public void countsAllDatesIgnoringCaseAndLooksUpName() throws Exception {
        store(-5, "Latte");
        store(3, "latte", "Uova");
        Activity inventory = open();
        assertEquals("Nell'inventario sono presenti:\n* 2 LATTE\n* 1 UOVA", text(inventory));
        assertEquals("Al momento hai 2 LATTE.", lookUp(inventory, " latte "));
    }

    /**
     * With Uova stored, a name that isn't in the inventory and an empty name each produce their
     * own snackbar text instead of a count.
     */
    @Test
    public void lookUpTellsAbsentAndEmptyName() throws Exception {
        store(3, "Uova");
        Activity inventory = open();
        assertEquals("Al momento non hai RISO, forse dovresti comprarne? :)", lookUp(inventory, "riso"));
        assertEquals("Inserisci il nome del prodotto da cercare.", lookUp(inventory, ""));
    }

    /**
     * No day files exist, so the summary and the lookup both report an empty inventory, and the
     * lookup does so before it looks at the name.
     */
    @Test
    public void emptyInventorySaysSo() throws Exception {
        Activity inventory = open();
        assertEquals("Nell'inventario non è presente alcun prodotto.", text(inventory));
        assertEquals("L'inventario è vuoto, aggiungi nuovi prodotti prima di effettuare la ricerca.",
                lookUp(inventory, "uova"));
    }

    /**
     * Robolectric records the intent the drawer item starts but does not run it, so the target
     * class is read from that intent's component and built with setup, which creates, starts and
     * resumes it.
     */
    private static Activity open() throws Exception {
        MainActivity main = start();
        drawer(main, R.id.nav_inventario);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(Activity inventory) {
        return ((TextView) inventory.findViewById(R.id.textView6)).getText().toString();
    }

    /**
     * The click runs the lookup at once; snackbar idles the main looper before it searches the
     * view tree for the newest snackbar text.
     */
    private static String lookUp(Activity inventory, String name) {
        ((EditText) inventory.findViewById(R.id.editText)).setText(name);
        inventory.findViewById(R.id.button).performClick();
        return snackbar(inventory);
    }
}
