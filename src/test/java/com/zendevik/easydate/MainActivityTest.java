/*
 * Tests the main screen under Robolectric: the launch state, the three-dialog add flow, the
 * expired and expiring sections of the list, row selection, search, removal with and without
 * confirmation, undo, the settings dialog and the drawer links. Products live as files in the
 * app's files directory, one file per expiry day named yyyy-MM-dd with one line per unit, so store
 * and read act on that format directly. Helpers at the bottom launch the app, press dialog
 * buttons, tap rows and pick menu items; each of them idles the main looper afterwards so posted
 * work and dialogs settle before the next assertion. InventarioTest and
 * NotificationServiceStarterReceiverTest import several of these helpers.
 */
package com.zendevik.easydate;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Launching with no products and no stored settings shows the message view, hides the list and
     * already has an alarm scheduled with the AlarmManager.
     */
    @Test
    public void startsFromLauncherEntryWithMessageAndAlarm() throws Exception {
        MainActivity activity = (MainActivity) Start.launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tBenvenuto).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lista).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * Both launches happen in one test, so nothing resets in between. The first launch must
     * therefore record that the app has already been started, and the second shows the empty-list
     * message instead of the welcome.
     */
    @Test
    public void welcomeShowsOnFirstStartOnly() throws Exception {
        assertTrue(message(Start.launch()).startsWith("Benvenuto in EasyDate!"));
        assertTrue(message(Start.launch()).startsWith("Non hai prodotti in scadenza!"));
    }

    /**
     * The three dialogs appear in order (name, quantity, date), and each new dialog replaces the
     * previous one as the latest AlertDialog. Quantity 3 writes three identical lines to the file
     * for day 5.
     */
    @Test
    public void addsProductThroughThreeDialogs() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        ((EditText) dialog().findViewById(R.id.prodotto)).setText("Latte");
        press(BUTTON_POSITIVE);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(3);
        press(BUTTON_POSITIVE);
        Calendar day = day(5);
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(BUTTON_POSITIVE);
        assertEquals(asList("Latte", "Latte", "Latte"), read(5));
        // A product five days away falls under the expiring heading, and three equal lines are
        // merged into one row ending in " - x3".
        assertEquals(asList("(*) PRODOTTI IN SCADENZA:", date(5) + " - Latte - x3"), rows(activity));
        assertEquals("Ho aggiunto 3 LATTE ai tuoi prodotti!", snackbar(activity));
    }

    /**
     * A name made only of spaces is rejected: a new name dialog replaces the first one and shows a
     * warning in red.
     */
    @Test
    public void blankNameReopensNameDialogWithWarning() throws Exception {
        start().findViewById(R.id.fab).performClick();
        AlertDialog first = dialog();
        ((EditText) first.findViewById(R.id.prodotto)).setText("  ");
        press(BUTTON_POSITIVE);
        assertNotSame(first, dialog());
        TextView warning = dialog().findViewById(R.id.textView);
        assertTrue(warning.getText().toString().startsWith("Attenzione: non hai inserito il nome"));
        assertEquals(Color.RED, warning.getCurrentTextColor());
    }

    /**
     * Expired files come first, under their own heading and followed by a blank " " row. Inside a
     * day, only adjacent equal lines are merged, so Latte, Latte, Uova, Latte gives x2, Uova, then
     * a single Latte. The product 400 days away still appears with no stored settings.
     */
    @Test
    public void listsExpiredAndExpiringSectionsWithMergedRuns() throws Exception {
        store(-1, "Pane");
        store(2, "Latte", "Latte", "Uova", "Latte");
        store(400, "Sale");
        assertEquals(asList("(!) PRODOTTI SCADUTI:", date(-1) + " - Pane", " ", "(*) PRODOTTI IN SCADENZA:",
                date(2) + " - Latte - x2", date(2) + " - Uova", date(2) + " - Latte", date(400) + " - Sale"),
                rows(start()));
    }

    @Test
    public void listWindowEndsOnItsLastDayWhateverTheMonthLengths() throws Exception {
        int last = toNextJanuary31();
        // gmax is set to the exact number of days up to the next 31 January. The list must include
        // that day and leave out the following one.
        settings().edit().putInt("gmax", last).commit();
        store(last, "Latte");
        store(last + 1, "Uova");
        assertEquals(asList("(*) PRODOTTI IN SCADENZA:", date(last) + " - Latte"), rows(start()));
    }

    /**
     * Row 0 is the heading. Tapping row 1, the first product, shows both removal menu items;
     * tapping the heading hides them again.
     */
    @Test
    public void tappingRowSelectsItAndHeaderClearsSelection() throws Exception {
        store(1, "Latte");
        MainActivity activity = start();
        tap(activity, 1);
        assertTrue(removeShown(activity));
        tap(activity, 0);
        assertFalse(removeShown(activity));
    }

    /**
     * The rows are heading, Latte, blank, heading and Pane, so the matching Pane row sits at
     * position 4. posizione must point past the blank row and the second heading, and the match
     * also counts as a selection that shows the removal items.
     */
    @Test
    public void searchSelectsMatchPastTheBlankRow() throws Exception {
        store(-2, "Latte");
        store(2, "Pane", "Pane");
        MainActivity activity = start();
        search(activity, "pane");
        assertEquals(date(2) + " - Pane - x2", rows(activity).get(activity.posizione));
        assertTrue(removeShown(activity));
    }

    /**
     * A blank search keeps the dialog open with a warning. The name typed next, riso, is missing,
     * so the snackbar says so and posizione stays at -1, meaning no row is selected.
     */
    @Test
    public void searchWarnsOnEmptyNameAndTellsAbsentName() throws Exception {
        store(2, "Pane");
        MainActivity activity = start();
        search(activity, " ");
        assertEquals("Attenzione: non hai inserito il nome del prodotto da cercare.",
                ((TextView) dialog().findViewById(R.id.textView)).getText().toString());
        ((EditText) dialog().findViewById(R.id.prodotto)).setText("riso");
        press(BUTTON_POSITIVE);
        assertEquals("Al momento non hai RISO, forse dovresti comprarne? :)", snackbar(activity));
        assertEquals(-1, activity.posizione);
    }

    /**
     * With no day files at all, the search reports an empty inventory instead of a missing name.
     */
    @Test
    public void searchOnEmptyListSaysSo() throws Exception {
        MainActivity activity = start();
        search(activity, "pane");
        assertEquals("L'inventario è vuoto, aggiungi nuovi prodotti prima di effettuare la ricerca.",
                snackbar(activity));
    }

    /**
     * Removing a single unit asks for confirmation with the upper-case name and the day's date.
     * Afterwards one line is left in the file, the snackbar gives the remaining count, and the
     * selection is cleared, which hides the removal items.
     */
    @Test
    public void removesOneUnitAfterConfirmation() throws Exception {
        store(2, "Latte", "Latte");
        MainActivity activity = start();
        tap(activity, 1);
        menu(activity, R.id.remove);
        assertEquals("Sei sicuro di voler rimuovere LATTE\ncon scadenza: " + date(2) + " ?", dialogMessage());
        press(BUTTON_POSITIVE);
        assertEquals(asList("Latte"), read(2));
        assertEquals("Ho rimosso 1 LATTE, ne rimangono 1.", snackbar(activity));
        assertFalse(removeShown(activity));
    }

    /**
     * The picker's maximum equals the unit count in the selected row (12). Picking 10 brings a
     * confirmation that names the count, and two lines are left in the file.
     */
    @Test
    public void removesSeveralUnitsUpToTwoDigitCount() throws Exception {
        store(2, "Uova", "Uova", "Uova", "Uova", "Uova", "Uova", "Uova", "Uova", "Uova", "Uova", "Uova", "Uova");
        MainActivity activity = start();
        tap(activity, 1);
        menu(activity, R.id.removep);
        NumberPicker picker = dialog().findViewById(R.id.numberPicker);
        assertEquals(12, picker.getMaxValue());
        picker.setValue(10);
        press(BUTTON_POSITIVE);
        assertEquals("Sei sicuro di voler rimuovere 10 UOVA\ncon scadenza: " + date(2) + " ?", dialogMessage());
        press(BUTTON_POSITIVE);
        assertEquals(asList("Uova", "Uova"), read(2));
        assertEquals("Ho rimosso 10 UOVA, ne rimangono 2.", snackbar(activity));
    }

    /**
     * With conf false, confirming the picker removes the units at once, so no new dialog opens and
     * the latest one is still the picker. Removing every unit deletes the day file, and read
     * returns null.
     */
    @Test
    public void removingLastUnitsWithoutConfirmationDeletesFile() throws Exception {
        settings().edit().putBoolean("conf", false).commit();
        store(2, "Pane", "Pane", "Pane");
        MainActivity activity = start();
        tap(activity, 1);
        menu(activity, R.id.removep);
        AlertDialog picked = dialog();
        NumberPicker picker = picked.findViewById(R.id.numberPicker);
        assertEquals(3, picker.getMaxValue());
        picker.setValue(3);
        press(BUTTON_POSITIVE);
        assertEquals(picked, dialog());
        assertNull(read(2));
        assertEquals("Ho rimosso 3 PANE, ne rimangono 0.", snackbar(activity));
    }

    /**
     * The row text is "date - Coca-Cola" with no count suffix, so the name itself contains the
     * same hyphen that separates the fields; removal must still find the file line and delete the
     * file.
     */
    @Test
    public void removesHyphenatedNameWithoutCount() throws Exception {
        store(2, "Coca-Cola");
        MainActivity activity = start();
        tap(activity, 1);
        menu(activity, R.id.remove);
        press(BUTTON_POSITIVE);
        assertNull(read(2));
    }

    @Test
    public void removalWithoutSelectionAsksForOne() throws Exception {
        store(2, "Pane");
        MainActivity activity = start();
        menu(activity, R.id.remove);
        assertEquals("Seleziona un prodotto dalla lista per rimuoverlo.", snackbar(activity));
        assertEquals(asList("Pane"), read(2));
    }

    /**
     * The undo action sits next to the snackbar text in the same parent. Clicking it writes the
     * unit back to the day file, shows its own snackbar and reloads the list.
     */
    @Test
    public void undoRestoresRemovedUnit() throws Exception {
        store(2, "Latte");
        MainActivity activity = start();
        tap(activity, 1);
        menu(activity, R.id.remove);
        press(BUTTON_POSITIVE);
        assertNull(read(2));
        ((View) snackbarText(activity).getParent()).findViewById(com.google.android.material.R.id.snackbar_action)
                .performClick();
        assertEquals(asList("Latte"), read(2));
        assertEquals("Ho riaggiunto 1 LATTE ai tuoi prodotti.", snackbar(activity));
        assertEquals(asList("(*) PRODOTTI IN SCADENZA:", date(2) + " - Latte"), rows(activity));
    }

    /**
     * Seek bar 2 at progress 0 means 15 days, and seek bar 1 at progress 1 stores amax 1. Saving
     * writes gmax, amax and conf, and the list reloads at once, so Uova at 20 days drops out while
     * Latte at 10 stays.
     */
    @Test
    public void settingsSaveWindowsAndConfirmationAndRefreshList() throws Exception {
        store(10, "Latte");
        store(20, "Uova");
        MainActivity activity = start();
        drawer(activity, R.id.nav_manage);
        ((SeekBar) dialog().findViewById(R.id.seekBar2)).setProgress(0);
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(1);
        ((Switch) dialog().findViewById(R.id.switch1)).setChecked(false);
        assertEquals("Mostra prodotti che\nscadono entro 15 giorni", text(R.id.textView5));
        press(BUTTON_POSITIVE);
        assertEquals(15, settings().getInt("gmax", -1));
        assertEquals(1, settings().getInt("amax", -1));
        assertFalse(settings().getBoolean("conf", true));
        assertEquals(asList("(*) PRODOTTI IN SCADENZA:", date(10) + " - Latte"), rows(activity));
        assertEquals("Le tue impostazioni sono state salvate.", snackbar(activity));
    }

    /**
     * The dialog opens at the stored values: gmax 30 puts seek bar 2 at progress 1 ("1 mese"), and
     * amax 14 puts the other bar at progress 4 ("2 settimane").
     */
    @Test
    public void settingsOpenAtStoredValuesAndSaveWhatTheyShow() throws Exception {
        settings().edit().putInt("gmax", 30).putInt("amax", 14).putBoolean("conf", false).commit();
        MainActivity activity = start();
        drawer(activity, R.id.nav_manage);
        assertEquals(1, ((SeekBar) dialog().findViewById(R.id.seekBar2)).getProgress());
        assertEquals("Mostra prodotti che\nscadono entro 1 mese", text(R.id.textView5));
        assertEquals(4, ((SeekBar) dialog().findViewById(R.id.seekBar)).getProgress());
        assertEquals("Notifica per prodotti che scadono entro 2 settimane", text(R.id.textView4));
        assertFalse(((Switch) dialog().findViewById(R.id.switch1)).isChecked());
        // The preferences are cleared before saving, so the 30, 14 and false read back afterwards
        // can only come from what the dialog controls show.
        settings().edit().clear().commit();
        press(BUTTON_POSITIVE);
        assertEquals(30, settings().getInt("gmax", -1));
        assertEquals(14, settings().getInt("amax", -1));
        assertFalse(settings().getBoolean("conf", true));
    }

    /**
     * A move made on seek bar 2 and then cancelled must not carry over: reopening and saving
     * without touching anything stores 0 as gmax, the value shown when nothing is stored.
     */
    @Test
    public void settingsSavedUnmovedKeepStoredWindowAfterACancel() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_manage);
        ((SeekBar) dialog().findViewById(R.id.seekBar2)).setProgress(2);
        press(BUTTON_NEGATIVE);
        drawer(activity, R.id.nav_manage);
        press(BUTTON_POSITIVE);
        assertEquals(0, settings().getInt("gmax", -1));
    }

    /**
     * The first click starts the market URI. Robolectric does not check that an activity resolves
     * it, so the intent is just recorded.
     */
    @Test
    public void primePagineOpensStorePageOrWebPage() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_primepagine);
        assertEquals(Uri.parse("market://details?id=com.example.primepagine"),
                shadowOf(activity).getNextStartedActivity().getData());
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.primepagine");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        // Once activities are checked, starting an intent that no activity resolves throws. Only
        // the web URI has a resolver, so the second click is expected to fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        drawer(activity, R.id.nav_primepagine);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * The rating link is a market URI carrying this app's own package name.
     */
    @Test
    public void valutaOpensThisAppsStorePage() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_valuta);
        assertEquals(Uri.parse("market://details?id=com.zendevik.easydate"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void infoShowsVersion() throws Exception {
        drawer(start(), R.id.nav_info);
        assertEquals("Versione dell'app: 1.6.5", text(R.id.Info1));
    }

    /**
     * Back with the drawer open closes the drawer and does not finish the activity. The closing
     * runs as an animation, hence the idle calls around the scroll frame.
     */
    @Test
    public void backClosesOpenDrawer() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        idle();
        drawer.computeScroll(); // the frame that lets the closing slide settle
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    /**
     * Setting nuovo to false first skips the welcome that a first start shows, so tests see the
     * normal empty or list state.
     */
    static MainActivity start() throws Exception {
        settings().edit().putBoolean("nuovo", false).commit();
        return (MainActivity) Start.launch();
    }

    /**
     * These are the preferences the app reads its settings from, named Settings; keys used here
     * are nuovo, gmax, amax and conf.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Relative to the current day, so dates and file names move with the day the tests run; a
     * negative value gives a past day.
     */
    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    /**
     * Days to a 31 January still ahead. A window that ends there, where months of unlike lengths
     * meet, is off by days when months are counted from 1.
     */
    static int toNextJanuary31() {
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(LocalDate.now().getYear() + 1, 1, 31));
    }

    /**
     * Formats as dd/MM/yyyy, the form used in list rows, dialogs and notifications; for example 5
     * March 2025 becomes 05/03/2025.
     */
    static String date(int fromToday) {
        return String.format("%td/%<tm/%<tY", day(fromToday));
    }

    /**
     * %tF gives yyyy-MM-dd, the name of a day's file in the app's files directory.
     */
    static File file(int fromToday) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), String.format("%tF", day(fromToday)));
    }

    /**
     * Lines are joined with \n and no trailing newline, then written as one file, replacing any
     * existing file for that day.
     */
    static void store(int fromToday, String... lines) throws IOException {
        Files.write(file(fromToday).toPath(), String.join("\n", lines).getBytes());
    }

    /**
     * Returns null, not an empty list, when the file is gone, so tests can tell a deleted day
     * apart from an empty one.
     */
    static List<String> read(int fromToday) throws IOException {
        return file(fromToday).exists() ? Files.readAllLines(file(fromToday).toPath()) : null;
    }

    /**
     * Returns null when the message view is hidden, so a caller can tell "no message" apart from
     * an empty text.
     */
    static String message(Activity activity) {
        TextView message = activity.findViewById(R.id.tBenvenuto);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    /**
     * Collects every adapter item as a string, including the headings and the blank " " row, so
     * list positions match the indexes here.
     */
    static List<String> rows(MainActivity activity) {
        MainActivity.Adapter adapter = (MainActivity.Adapter) ((RecyclerView) activity.findViewById(R.id.lista)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }

    /**
     * Runs the main looper's tasks due within the next second, covering posted work and short
     * animations such as dialog and snackbar transitions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The newest AlertDialog shown, whether or not it is still on screen; after a button press it
     * is whichever dialog the click opened.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * Idles afterwards so the dialog the click opens, or the list reload it triggers, exists
     * before the next lookup.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Needs the row to be bound already; the view holder lookup returns null for a position the
     * RecyclerView hasn't laid out.
     */
    static void tap(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.lista);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static Toolbar toolbar(MainActivity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /**
     * True only when both removal items are visible; the app shows or hides them together on
     * selection.
     */
    static boolean removeShown(MainActivity activity) {
        return toolbar(activity).getMenu().findItem(R.id.remove).isVisible()
                && toolbar(activity).getMenu().findItem(R.id.removep).isVisible();
    }

    /**
     * Runs the toolbar item's action directly, without opening the overflow menu.
     */
    static void menu(MainActivity activity, int id) {
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void drawer(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Opens the search dialog from the toolbar, types the name and confirms; the result is a new
     * dialog, a snackbar or a selected row.
     */
    static void search(MainActivity activity, String name) {
        menu(activity, R.id.search);
        ((EditText) dialog().findViewById(R.id.prodotto)).setText(name);
        press(BUTTON_POSITIVE);
    }

    /**
     * Idles first so a snackbar shown by the previous step is attached to the window before the
     * search.
     */
    static TextView snackbarText(Activity activity) {
        idle();
        return last(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and keeps the last snackbar text found, so when older snackbars
     * are still attached, the one added most recently wins.
     */
    private static TextView last(View view) {
        TextView found = view.getId() == com.google.android.material.R.id.snackbar_text ? (TextView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView inner = last(((ViewGroup) view).getChildAt(i));
            if (inner != null) found = inner;
        }
        return found;
    }

    static String snackbar(Activity activity) {
        return snackbarText(activity).getText().toString();
    }
}
