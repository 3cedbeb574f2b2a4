/*
 * Keeps a list of products with expiry dates in the app's private files folder and shows it in a
 * list, grouped into an expired section and an expiring section. Each date has one file named
 * year-month-day, and each line of that file is one unit of a product. Adding appends lines, and
 * removing deletes matching lines and drops the file once it is empty. aggiorna rebuilds the rows
 * from the files and then calls invent to recount the names; the add, remove and undo paths call
 * aggiorna after writing. The selected row index and the name, date and quantity parsed from it
 * are kept in fields, which the chained add, remove and undo dialogs read in turn, while list,
 * notice and confirmation settings come from the "Settings" preferences.
 */
package com.zendevik.easydate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the drawer's item listener; onCreate registers it with the navigation view.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Only read to fill anno, mese and giorno; aggiorna declares its own local data, which shadows
     * this field.
     */
    GregorianCalendar data = new GregorianCalendar();
    /**
     * mese is the 1-based month, as in file names; GregorianCalendar counts months from 0, so
     * dataOggi and the file dates are built with the month less one.
     */
    int anno = data.get(Calendar.YEAR), mese = data.get(Calendar.MONTH) + 1,
            giorno = data.get(Calendar.DAY_OF_MONTH);
    /**
     * aa, mm and gg hold the date last picked in aggiungi3, with mm 1-based. gmax is the list
     * window in days and amax the notice window, both loaded from preferences. num1 and num2 hold
     * the slider choices until Salva copies them into gmax and amax.
     */
    int aa, mm, gg, gmax, amax, num1, num2;
    /**
     * Midnight of today. A product dated today is not before it, so aggiorna lists it as expiring
     * rather than expired.
     */
    GregorianCalendar dataOggi = new GregorianCalendar(anno, mese - 1, giorno);
    /**
     * Name typed in the add or search dialog. An empty string makes the next add or search dialog
     * open with a red warning; Annulla puts back the text "null" so that warning is not shown.
     */
    String nome = "null";
    /**
     * Content view of the dialog built most recently. Each dialog method detaches it from its old
     * parent before inflating a new one. The aggiungi3 handler and the Annulla handlers read this
     * field at click time, so it must still hold that dialog's view.
     */
    View v;
    ViewGroup parent;
    /**
     * numero is the quantity to add or remove and is reset to 1 after a finished add; nmax is the
     * unit count parsed from the selected row and is the upper limit of the removal picker.
     */
    int numero = 1, nmax = 1;
    /**
     * Remove-one and remove-many menu items. They are set in onCreateOptionsMenu and shown only
     * while a product row is selected.
     */
    private MenuItem rem, remp;
    /**
     * conferma asks before deleting (preference "conf"); nuovo marks the first run, so aggiorna
     * shows the welcome text once.
     */
    boolean conferma, nuovo;
    TextView benvenuto;
    /**
     * scadenza holds a file name inside aggiorna and the row date DD/MM/YYYY after a selection;
     * cancella turns it back into a file name. prodotto is the selected name without its count,
     * and rimanenti is the total shown after a removal.
     */
    String scadenza, prodotto, rimanenti;
    LinearLayoutManager linearLayoutManager;
    /**
     * Row texts: section headers, a single-space separator, and product rows shaped "DD/MM/YYYY -
     * name" with an optional " - xN" count. The Adapter is given this same list object.
     */
    ArrayList<String> prod = new ArrayList<>();
    Adapter prodotti;
    /**
     * Index in prod of the highlighted row, or -1 when none; aggiorna resets it because the rows
     * are rebuilt.
     */
    int posizione = -1;
    /**
     * Uppercased product name mapped to its unit count as decimal text. The count is summed over
     * every date file, with no regard to the list window.
     */
    Map<String, String> prodList = new HashMap<>();
    RecyclerView lista;
    private CoordinatorLayout coordinatorLayout;
    InputMethodManager imm;

    /**
     * Wires the toolbar, ad banner, add button, drawer and list. inizializza must run before
     * aggiorna, since aggiorna reads the gmax and nuovo that it loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Banner
        AdView mAdView = findViewById(R.id.adview);
        // The initialization result is ignored, and the banner request is sent right after without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Starts the three-step add flow: name, then quantity, then date.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aggiungi();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        lista = findViewById(R.id.lista);
        benvenuto = findViewById(R.id.tBenvenuto);
        // Hidden until aggiorna decides whether a message or the list is shown.
        benvenuto.setVisibility(View.INVISIBLE);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        lista.setLayoutManager(linearLayoutManager);
        // Used to show and hide the keyboard around the text-entry dialogs.
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inizializza();
        aggiorna();
    }

    /**
     * Back closes the open drawer first; the activity handles back only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Both items start hidden; a row tap in the Adapter or a match in cerca shows them, and
        // aggiungi3 and cancella hide them again.
        rem = menu.findItem(R.id.remove);
        rem.setVisible(false);
        remp = menu.findItem(R.id.removep);
        remp.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The checks are separate ifs, and every item is still passed to the superclass
        // afterwards.
        if (id == R.id.search) {
            cerca();
        }
        if (id == R.id.remove) {
            rimuovi();
        }
        if (id == R.id.removep) {
            rimuovipiu();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer entry opens a dialog, another activity or a store page. The drawer is closed in
     * every case, and the selection is reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_manage) {
            impostazioni();
        }else if (id == R.id.nav_inventario) {
            Intent intento = new Intent(this, inventario.class);
            startActivity(intento);
        }else if (id == R.id.nav_primepagine) {
            primepagine();
        }else if (id == R.id.nav_valuta) {
            valuta();
        }else if (id == R.id.nav_info){
            info();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rebuilds prod from the date files and shows either the list or a message in benvenuto. Rows
     * come out in date order, expired first, and when gmax is not zero the loop stops at the first
     * file past the window. It ends by clearing the selection and recounting through invent.
     */
    public void aggiorna() {
        String yearStr, monthStr, dayStr;
        // Last date still listed: today plus gmax days. With gmax 30, a file dated 31 days ahead
        // stops the loop, while one dated 30 days ahead is kept, because the two calendars are
        // then equal and before returns false.
        GregorianCalendar scelta = new GregorianCalendar(anno, mese - 1, giorno);
        scelta.add(Calendar.DAY_OF_MONTH, gmax);
        // 0 = no section header yet, 1 = expired header added, 2 = expiring header added
        int sezione = 0;
        // This is the list the current Adapter holds, so it is emptied in place before it is
        // refilled.
        if (prod.size() != 0) prod.clear();

        benvenuto.setVisibility(View.INVISIBLE);
        lista.setVisibility(View.VISIBLE);
        File dir = new File(getFilesDir(), "");
        File[] elenco = dir.listFiles();
        // On the first run the welcome text replaces the list even if files exist. The flag is
        // cleared both in preferences and in the field, so the text shows once.
        if (nuovo) {
            benvenuto.setText("Benvenuto in EasyDate!\n\n\nQui saranno elencati tutti\n" +
                    "i tuoi prodotti in scadenza.\n\nPuoi aggiungere nuovi\n" +
                    "prodotti premendo il\npulsante qui in basso.\n\n");
            benvenuto.setVisibility(View.VISIBLE);
            lista.setVisibility(View.INVISIBLE);
            SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor set = settings.edit();
            set.putBoolean("nuovo", false);
            set.apply();
            nuovo = false;
        } else if (elenco.length == 0) {
            benvenuto.setText("Non hai prodotti in scadenza!\n\nSe vuoi aggiungerne, premi" +
                    "\nil pulsante qui in basso.\n\n");
            benvenuto.setVisibility(View.VISIBLE);
            lista.setVisibility(View.INVISIBLE);
        } else {
            // File names are year-month-day, with month and day padded to two digits by aggiungi3,
            // so name order is date order. The expired-then-expiring sections and the early break
            // both rely on this.
            Arrays.sort(elenco);

            for (File file : elenco) {
                scadenza = file.getName();
                char iniziale = scadenza.charAt(0);
                GregorianCalendar data;
                // Only names starting with '2' are read as date files; other entries in the folder
                // are skipped here and in invent.
                if (iniziale == '2') {
                    // Characters 0-3 are the year, 5-6 the month and 8 onward the day, which skips
                    // the two '-' separators.
                    yearStr = scadenza.substring(0, 4);
                    monthStr = scadenza.substring(5,7);
                    dayStr = scadenza.substring(8);
                    data = new GregorianCalendar(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1,
                            Integer.parseInt(dayStr));
                    // The files are sorted, so once one is past the window every later one is too.
                    // If nothing has been listed yet, the empty message is shown instead.
                    if (gmax != 0 && scelta.before(data)) {
                        if (sezione == 0) {
                            benvenuto.setText("Non hai prodotti in scadenza!\n\nSe vuoi aggiungerne, premi" +
                                    "\nil pulsante qui in basso.\n\n");
                            benvenuto.setVisibility(View.VISIBLE);
                            lista.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    // Each header is added once: the expired header at the first past date, and
                    // the expiring header at the first date from today on. The expiring header
                    // gets a blank separator row before it only if the expired header came first.
                    if (sezione == 0 && data.before(dataOggi)) {
                        prod.add("(!) PRODOTTI SCADUTI:");
                        sezione = 1;
                    } else if (sezione != 2 && !data.before(dataOggi)) {
                        if (sezione == 1) prod.add(" ");
                        prod.add("(*) PRODOTTI IN SCADENZA:");
                        sezione = 2;
                    }
                    File nomiP = new File(getFilesDir(), scadenza);
                    //Read text from file
                    String nomiText = null;
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(nomiP));
                        String riga = br.readLine();
                        String rigaP = null;
                        int conta = 0;
                        // Merges runs of equal consecutive lines into one row with a count. For
                        // the lines Latte, Latte, Pane, the second Latte turns the row into "... -
                        // Latte - x2". Pane then differs from the previous line, so that row is
                        // added and a new one starts; the last row is added after the loop. Equal
                        // lines that are not next to each other give separate rows.
                        while (true) {
                            if (rigaP != null && !riga.equals(rigaP)) {
                                prod.add(nomiText);
                                nomiText = dayStr + "/" + monthStr + "/" + yearStr + " - " + riga;
                                conta = 1;
                            } else {
                                conta++;
                                // conta is 1 on the first line, so a lone line gets no suffix;
                                // from the second equal line on, the suffix holds the run length.
                                if (nomiText == null) nomiText = dayStr + "/" + monthStr + "/" + yearStr + " - " + riga;
                                else nomiText = dayStr + "/" + monthStr + "/" + yearStr + " - " + riga + " - x" + conta;
                            }
                            String successiva = br.readLine();
                            if (successiva == null) {
                                br.close();
                                break;
                            }
                            rigaP = riga;
                            riga = successiva;
                        }
                    } catch (IOException e) {
                    }
                    prod.add(nomiText);
                }
            }
        }

        // The adapter is replaced only when there are rows to show.
        if (prod.size() > 0) {
            prodotti = new Adapter(prod);
            lista.setAdapter(prodotti);
        }
        // A message already shown, such as the first-run welcome, stays.
        else if (benvenuto.getVisibility() != View.VISIBLE) {
            benvenuto.setText("Non hai prodotti in scadenza!\n\nSe vuoi aggiungerne, premi" +
                    "\nil pulsante qui in basso.\n\n");
            benvenuto.setVisibility(View.VISIBLE);
            lista.setVisibility(View.INVISIBLE);
        }
        // An old index no longer fits the rebuilt rows, so the selection is cleared. invent then
        // refreshes the counts that cancella reports.
        posizione = -1;
        invent ();
    }

    /**
     * Counts every line of every date file by its uppercased name into prodList, so "latte" and
     * "Latte" add to the same total. A read error keeps the counts gathered so far and shows a
     * snackbar.
     */
    public void invent () {
        prodList.clear();
        try {
            File dir = new File(getFilesDir(), "");
            File[] elenco = dir.listFiles();
            if (elenco.length > 0) {
                for (File file : elenco) {
                    char iniziale;
                    String nomeFile = file.getName(), nomiText;
                    iniziale = nomeFile.charAt(0);
                    if (iniziale == '2') {
                        File nomiP = new File(getFilesDir(), nomeFile);
                        BufferedReader br = new BufferedReader(new FileReader(nomiP));
                        nomiText = br.readLine();
                        do {
                            nomiText = nomiText.toUpperCase();
                            String app1 = prodList.get(nomiText);
                            if (app1 == null) app1 = "0";
                            // Counts are stored as text, so each step parses the count, adds one
                            // and stores it back.
                            int app2 = Integer.parseInt(app1);
                            app2++;
                            prodList.put(nomiText, "" + app2);
                            nomiText = br.readLine();
                        } while (nomiText != null);
                        br.close();
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            showSnackbar("Si è verificato un errore imprevisto.");
        }
        catch (IOException e) {
            showSnackbar("Si è verificato un errore imprevisto.");
        }
    }

    /**
     * Posts aggiorna to the UI thread; Salva in the settings dialog calls it so the list follows
     * the new window.
     */
    public void upd () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aggiorna();
            }
        });
    }

    /**
     * Shows the text for a long duration on the coordinator layout, posted to the UI thread so it
     * can be called from any callback.
     */
    public void showSnackbar (String sb) {
        final String sb1 = sb;
        runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(coordinatorLayout, sb1, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    /**
     * Loads settings with these defaults: a list window of 0 days, which shows everything, notices
     * at 7 days, confirmation on, and first run true. The alarm is started on each launch while
     * notices are on.
     */
    public void inizializza () {
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        gmax = sp.getInt("gmax",0);
        amax = sp.getInt("amax", 7);
        if (amax > 0) {
            AlarmService service = new AlarmService(this);
            service.startAlarm();
        }
        conferma = sp.getBoolean("conf", true);
        nuovo = sp.getBoolean("nuovo", true);
    }

    /**
     * First add step, which asks for the name. Continua with a name that is blank after trimming
     * reopens this dialog, which then shows the red warning because nome is empty; any other name
     * goes on to aggiungi2.
     */
    public void aggiungi() {
        if (v != null){
            parent = (ViewGroup) v.getParent();
            if (parent != null) parent.removeView(v);
        }
        LayoutInflater layouti = getLayoutInflater();
        v = layouti.inflate(R.layout.aggiungi, null);
        final TextView descrizione = v.findViewById(R.id.textView);
        final EditText input = v.findViewById(R.id.prodotto);
        if (nome.equals("")) {
            descrizione.setText("Attenzione: non hai inserito il nome del prodotto. E' necessario inserirlo per poter continuare.");
            descrizione.setTextColor(Color.RED);
        }
        new AlertDialog.Builder(this)
                .setTitle("Nuovo prodotto: NOME")
                .setView(v)
                .setPositiveButton("Continua", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        nome = "" + input.getText();
                        nome = nome.trim();
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        if(nome.equals("")){
                            aggiungi();
                        }
                        else{
                            aggiungi2();
                        }
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        nome = "null";
                        dialog.cancel();
                    }
                }).create().show();
        // Focus and a forced keyboard let typing start at once; both buttons hide the keyboard
        // again.
        input.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Second add step: a picker from 1 to 100 sets numero, then aggiungi3 opens. Annulla here
     * leaves nome as it was typed.
     */
    public void aggiungi2() {
        if (v != null){
            parent = (ViewGroup) v.getParent();
            if (parent != null) parent.removeView(v);
        }
        LayoutInflater layouti = getLayoutInflater();
        v = layouti.inflate(R.layout.aggiungi2, null);
        final NumberPicker np = v.findViewById(R.id.numberPicker);
        final TextView domanda = v.findViewById(R.id.textView2);
        domanda.setText("Quanti " + nome.toLowerCase() + " desideri aggiungere?");
        np.setMaxValue(100);
        np.setMinValue(1);
        new AlertDialog.Builder(this)
                .setTitle("Nuovo prodotto: QUANTITA'")
                .setView(v)
                .setPositiveButton("Continua", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        numero = np.getValue();
                        aggiungi3();
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Last add step: the chosen date names the file, and nome is appended numero times after the
     * lines already there. Adding 3 units of Latte to a file holding Pane gives a file with Pane,
     * Latte, Latte, Latte.
     */
    public void aggiungi3() {
        if (v != null){
            parent = (ViewGroup) v.getParent();
            if (parent != null) parent.removeView(v);
        }
        LayoutInflater layouti = getLayoutInflater();
        v = layouti.inflate(R.layout.aggiungi3, null);
        final TextView par = v.findViewById(R.id.textView3);
        if (numero > 1) {
            par.setText("Quando scadranno?");
        } else par.setText("Quando scadrà?");
        new AlertDialog.Builder(this)
                .setTitle("Nuovo prodotto: SCADENZA")
                .setView(v)
                .setPositiveButton("Aggiungi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        List<String> campi = new ArrayList<String>();
                        String gmg, gmm, gaa, nf;
                        DatePicker pdata = v.findViewById(R.id.datePicker);
                        gg = pdata.getDayOfMonth();
                        mm = pdata.getMonth() + 1;
                        aa = pdata.getYear();
                        gmg = "" + gg;
                        // Day and month are padded to two digits so file names sort by date and
                        // aggiorna can cut them at fixed positions.
                        if (gmg.length() == 1) gmg = "0" + gmg;
                        gmm = "" + mm;
                        if (gmm.length() == 1) gmm = "0" + gmm;
                        gaa = "" + aa;
                        nf = gaa + "-" + gmm + "-" + gmg;

                        try {
                            File f = new File(getFilesDir(), nf);
                            // A new date gets an empty file. An existing file has its lines read
                            // first, so they are kept when the file is rewritten below.
                            if (!f.exists()) {
                                f.createNewFile();
                            } else {
                                BufferedReader br = new BufferedReader(new FileReader(f));
                                String line = br.readLine();
                                while (line != null) {
                                    //Read text from file
                                    campi.add(line);
                                    line = br.readLine();
                                }
                                br.close();
                            }
                            for (int i = 0; i < numero; i++) campi.add(nome);
                            FileOutputStream outputStream;
                            // The whole file is rewritten with lines joined by newlines and no
                            // newline at the end; campi has at least one entry because numero is
                            // at least 1.
                            outputStream = openFileOutput(nf, Context.MODE_PRIVATE);
                            outputStream.write(("" + campi.get(0)).getBytes());
                            for (int i = 1; i < campi.size(); i++) {
                                outputStream.write(("\n" + campi.get(i)).getBytes());
                            }
                            outputStream.close();
                            aggiorna();
                            showSnackbar("Ho aggiunto " + numero + " " + nome.toUpperCase() +
                                    " ai tuoi prodotti!");
                            numero = 1;
                        } catch (FileNotFoundException e) {
                            showSnackbar("ERRORE: impossibile salvare i dati in memoria!");
                        } catch (IOException e) {
                            showSnackbar("ERRORE: problema durante l'inserimento del prodotto!");
                        }
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
        // Opening this step hides the remove items. After an add, aggiorna has also cleared the
        // selection.
        rem.setVisible(false);
        remp.setVisible(false);
    }


    /**
     * Asks for a name and selects the first product row whose name equals it, compared in
     * uppercase. A match is highlighted, scrolled into view and enables the remove items; no
     * match, or an empty list, gives a snackbar.
     */
    public void cerca() {
        if (v != null){
            parent = (ViewGroup) v.getParent();
            if (parent != null) parent.removeView(v);
        }
        LayoutInflater layouti = getLayoutInflater();
        v = layouti.inflate(R.layout.aggiungi, null);
        final TextView par = v.findViewById(R.id.textView);
        final EditText input = v.findViewById(R.id.prodotto);
        par.setText("Quale prodotto stai cercando?");
        if (nome.equals("")) {
            par.setText("Attenzione: non hai inserito il nome del prodotto da cercare.");
            par.setTextColor(Color.RED);
        }
        new AlertDialog.Builder(this)
                .setTitle("Cerca prodotto")
                .setView(v)
                .setPositiveButton("Cerca", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        nome = "" + input.getText();
                        nome = nome.trim();
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        if(nome.equals("")){
                            cerca();
                        }
                        else{
                            int righe = prod.size();
                            if (righe > 0) {
                                // The scan starts at index 1 because index 0 is always a section
                                // header when prod has rows.
                                String ricerca = nome.trim().toUpperCase();
                                int i = 1;
                                char iniziale;
                                // Product rows start with a day digit from 0 to 3, and the name
                                // begins after the 13 characters of "DD/MM/YYYY - "; any " - xN"
                                // count is cut off before the comparison.
                                String nomiText = prod.get(1);
                                iniziale = nomiText.charAt(0);
                                if (iniziale == '0' || iniziale == '1' || iniziale == '2' || iniziale == '3') {
                                    if (nomiText.contains(" - x"))
                                        nomiText = nomiText.substring(13, nomiText.indexOf(" - x")).trim().toUpperCase();
                                    else nomiText = nomiText.substring(13).trim().toUpperCase();
                                }
                                // Walks the rows until a name matches or index righe - 1 is
                                // reached; the guard stops one short so that the step to i + 1
                                // still lands on a row.
                                while (i < righe - 1 && !nomiText.equals(ricerca)) {
                                    i = i + 1;
                                    nomiText = prod.get(i);
                                    iniziale = nomiText.charAt(0);
                                    if (iniziale == '0' || iniziale == '1' || iniziale == '2' || iniziale == '3') {
                                        if (nomiText.contains(" - x"))
                                            nomiText = nomiText.substring(13, nomiText.indexOf(" - x")).trim().toUpperCase();
                                        else nomiText = nomiText.substring(13).trim().toUpperCase();
                                    } else {
                                        // skip the blank separator and the following section header
                                        i = i + 2;
                                        nomiText = prod.get(i);
                                        if (nomiText.contains(" - x"))
                                            nomiText = nomiText.substring(13, nomiText.indexOf(" - x")).trim().toUpperCase();
                                        else nomiText = nomiText.substring(13).trim().toUpperCase();
                                    }
                                }
                                // After the loop nomiText belongs to row i, so a mismatch there
                                // means the name was not found.
                                if (i > righe - 1 || !nomiText.equals(ricerca)) {
                                    showSnackbar("Al momento non hai " + ricerca + ","+
                                            " forse dovresti comprarne? :)");
                                }
                                else {
                                    posizione = i;
                                    // Rebinding every row moves the highlight to posizione.
                                    prodotti.notifyDataSetChanged();
                                    linearLayoutManager.scrollToPositionWithOffset(i, 20);
                                    rem.setVisible(true);
                                    remp.setVisible(true);
                                }
                            }
                            else showSnackbar("L'inventario è vuoto, aggiungi nuovi prodotti prima di effettuare la ricerca.");
                        }
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        nome = "null";
                        dialog.cancel();
                    }
                }).create().show();
        input.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Removes one unit of the selected row. It splits the row into the date, which is the first 10
     * characters, and the name, and it strips any count suffix into nmax. Then it sets numero to 1
     * and either asks through confRim or calls cancella directly.
     */
    public void rimuovi() {

        nmax = 1;
        if (posizione != -1) {
            prodotto = prodotti.getItem(posizione);
            scadenza = prodotto.substring(0, 10);
            prodotto = prodotto.substring(13).trim();
            // Requiring at least 6 characters keeps the suffix checks, which look up to 6 back,
            // from indexing before the start.
            if (prodotto.length() > 5){
                // The count suffix is " - xN". With one digit, the '-' sits 4 from the end: "Latte
                // - x3" is 10 characters, the '-' is at 6, and cutting 5 leaves "Latte". A suffix
                // of one to three digits is recognised, as one add can store 100 units, and the
                // 'x' keeps a name such as "Coca-Cola" whole.
                if (prodotto.charAt(prodotto.length()-4) == '-' && prodotto.charAt(prodotto.length()-2) == 'x'){
                    nmax = Integer.parseInt(""+prodotto.charAt(prodotto.length()-1));
                    prodotto = prodotto.substring(0, prodotto.length()-5);
                }
                else if (prodotto.charAt(prodotto.length()-5) == '-' && prodotto.charAt(prodotto.length()-3) == 'x'){
                    nmax = Integer.parseInt(prodotto.substring(prodotto.length()-2));
                    prodotto = prodotto.substring(0, prodotto.length()-6);
                }
                else if (prodotto.charAt(prodotto.length()-6) == '-' && prodotto.charAt(prodotto.length()-4) == 'x'){
                    nmax = Integer.parseInt(prodotto.substring(prodotto.length()-3));
                    prodotto = prodotto.substring(0, prodotto.length()-7);
                }
            }
            numero = 1;
            if (conferma) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String mess = "Sei sicuro di voler rimuovere " + prodotto.toUpperCase() +
                        "\ncon scadenza: " + scadenza + " ?";
                builder.setTitle("Conferma rimozione prodotto");
                builder.setMessage(mess).setPositiveButton("Rimuovi", confRim)
                        .setNegativeButton("Annulla", confRim).show();
            }
            else {
                cancella();
            }
        }
        else showSnackbar("Seleziona un prodotto dalla lista per rimuoverlo.");
    }

    /**
     * Shared by both confirmation dialogs. Rimuovi deletes numero units through cancella; Annulla
     * only reports that nothing was removed.
     */
    DialogInterface.OnClickListener confRim = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    cancella();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    showSnackbar("Ho annullato l'eliminazione di " + prodotto.toUpperCase() +
                            ".");
                    break;
            }
        }
    };

    /**
     * Removes several units of the selected row. It parses the row as rimuovi does, then a picker
     * from 1 to that row's count nmax sets numero before the optional confirmation.
     */
    public void rimuovipiu() {
        nmax = 1;
        if (posizione != -1) {
            prodotto = prodotti.getItem(posizione);
            scadenza = prodotto.substring(0, 10);
            prodotto = prodotto.substring(13).trim();
            // Same suffix parsing as in rimuovi. nmax covers only this row's run of equal lines.
            if (prodotto.length() > 5){
                if (prodotto.charAt(prodotto.length()-4) == '-' && prodotto.charAt(prodotto.length()-2) == 'x'){
                    nmax = Integer.parseInt(""+prodotto.charAt(prodotto.length()-1));
                    prodotto = prodotto.substring(0, prodotto.length()-5);
                }
                else if (prodotto.charAt(prodotto.length()-5) == '-' && prodotto.charAt(prodotto.length()-3) == 'x'){
                    nmax = Integer.parseInt(prodotto.substring(prodotto.length()-2));
                    prodotto = prodotto.substring(0, prodotto.length()-6);
                }
                else if (prodotto.charAt(prodotto.length()-6) == '-' && prodotto.charAt(prodotto.length()-4) == 'x'){
                    nmax = Integer.parseInt(prodotto.substring(prodotto.length()-3));
                    prodotto = prodotto.substring(0, prodotto.length()-7);
                }
            }
            if (v != null){
                parent = (ViewGroup) v.getParent();
                if (parent != null) parent.removeView(v);
            }
            LayoutInflater layouti = getLayoutInflater();
            v = layouti.inflate(R.layout.rimuovi, null);
            final NumberPicker np = v.findViewById(R.id.numberPicker);
            final TextView domanda = v.findViewById(R.id.textView2);
            domanda.setText("Quanti " + prodotto.toUpperCase() + " desideri rimuovere?");
            np.setMaxValue(nmax);
            np.setMinValue(1);
            new AlertDialog.Builder(this)
                    .setTitle("Rimozione multipla")
                    .setView(v)
                    .setPositiveButton("Continua", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            numero = np.getValue();
                            if (conferma) confermi();
                            else cancella();
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).create().show();
        }
        else showSnackbar("Seleziona un prodotto dalla lista per rimuoverlo.");
    }

    /**
     * Same confirmation as in rimuovi, but it names the quantity; both buttons go to confRim.
     */
    private void confermi () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String mess = "Sei sicuro di voler rimuovere " + numero + " " + prodotto.toUpperCase() +
                "\ncon scadenza: " + scadenza + " ?";
        builder.setTitle("Conferma rimozione prodotto");
        builder.setMessage(mess).setPositiveButton("Rimuovi", confRim)
                .setNegativeButton("Annulla", confRim).show();
    }

    /**
     * Deletes up to numero lines exactly equal to prodotto from the selected date's file, and
     * deletes the file when no lines are left. Then it refreshes the list and offers an undo
     * snackbar.
     */
    public void cancella () {
        String nomiText;
        String monthStr = null, dayStr = null, yearStr = null;
        List<String> campi = new ArrayList<String>();
        int nTmp = numero;
        // scadenza is DD/MM/YYYY here and is rebuilt as YYYY-MM-DD, the file name. The three parts
        // are also kept in finals for the undo action.
        dayStr = scadenza.substring(0, 2);
        monthStr = scadenza.substring(3, 5);
        yearStr = scadenza.substring(6);
        scadenza = yearStr + "-" + monthStr + "-" + dayStr;
        final String finalYearStr = yearStr;
        final String finalMonthStr = monthStr;
        final String finalDayStr = dayStr;

        File f = new File(getFilesDir(), scadenza);

        //Read text from file
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));

            nomiText = br.readLine();
            do {
                campi.add(nomiText);
                nomiText = br.readLine();
            } while (nomiText != null);
            br.close();
            // After a removal, ab-- makes the loop check the line that shifted into the freed
            // index. nTmp counts down, so only numero lines go. Matching is case-sensitive, which
            // works because the row name came from these same lines.
            for (int ab = 0; ab < campi.size(); ab++) {
                if (campi.get(ab).equals(prodotto)) {
                    campi.remove(ab);
                    ab--;
                    nTmp--;
                }
                if (nTmp == 0) {
                    break;
                }
            }
            // An empty file is deleted, so aggiorna no longer shows its date.
            if (campi.size() == 0) {
                f.delete();
            } else {
                f = new File(getFilesDir(), scadenza);
                // Rewritten with println, so each line ends with a newline, unlike in aggiungi3;
                // readLine treats both forms the same.
                PrintStream ps = new PrintStream(f);

                for (int ab1 = 0; ab1 < campi.size(); ab1++) {
                    ps.println(campi.get(ab1));
                }
                ps.close();
            }
        } catch (IOException e) {
        }
        // aggiorna also runs invent, so prodList already holds the counts after the removal.
        aggiorna();
        rem.setVisible(false);
        remp.setVisible(false);
        // The remaining total is the uppercased name's count over all date files, or "0" when no
        // line of it is left.
        rimanenti = "0";
        for (String chiave : prodList.keySet())
            if (chiave.equals(prodotto.toUpperCase())) rimanenti = prodList.get(chiave);
        // The Annulla action appends numero copies of prodotto back to the captured date's file,
        // as aggiungi3 does, and recreates the file if cancella deleted it. numero and prodotto
        // are read from the fields when the action is tapped.
        runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(coordinatorLayout, "Ho rimosso " + numero + " " + prodotto.toUpperCase()
                        + ", ne rimangono " + rimanenti + ".", Snackbar.LENGTH_LONG)
                        .setAction("Annulla", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> campi = new ArrayList<String>();
                                FileOutputStream outputStream;
                                scadenza = finalYearStr + "-" + finalMonthStr + "-" + finalDayStr;
                                try {
                                    File f = new File(getFilesDir(), scadenza);
                                    if (!f.exists()) {
                                        f.createNewFile();
                                    } else {
                                        BufferedReader br = new BufferedReader(new FileReader(f));
                                        String line = br.readLine();
                                        while (line != null) {
                                            //Read text from file
                                            campi.add(line);
                                            line = br.readLine();
                                        }
                                        br.close();
                                    }
                                    for (int i = 0; i < numero; i++) campi.add(prodotto);
                                    outputStream = openFileOutput(scadenza, Context.MODE_PRIVATE);
                                    outputStream.write(("" + campi.get(0)).getBytes());
                                    for (int i = 1; i < campi.size(); i++) {
                                        outputStream.write(("\n" + campi.get(i)).getBytes());
                                    }
                                    outputStream.close();
                                    aggiorna();
                                    showSnackbar("Ho riaggiunto " + numero + " " +
                                            prodotto.toUpperCase() + " ai tuoi prodotti.");
                                    numero = 1;
                                } catch (FileNotFoundException e) {
                                    showSnackbar("ERRORE: impossibile ripristinare il prodotto!");
                                } catch (IOException e) {
                                    showSnackbar("ERRORE: problema durante il ripristino del prodotto!");
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Settings dialog with two sliders and a switch. List slider positions 0-5 map to 15, 30, 60,
     * 90, 180 and 365 days, and 6 maps to 0; notice slider positions 0-6 map to 0, 1, 3, 7, 14, 30
     * and 60. Salva stores num1, num2 and the switch as gmax, amax and conf, starts the alarm when
     * notices are on, and refreshes the list.
     */
    public void impostazioni(){
        if (v != null){
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) parent.removeView(v);
        }
        LayoutInflater layouti = getLayoutInflater();
        v = layouti.inflate(R.layout.settings, null);
        SeekBar barp = v.findViewById(R.id.seekBar2);
        final TextView descrizione = v.findViewById(R.id.textView5);
        final Switch sw = v.findViewById(R.id.switch1);
        // Listeners are attached before setProgress below, so restoring stored values that move a
        // slider also sets its label and num1/num2. Slider position 6 means 0 days, which shows
        // every product.
        barp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar barp, int progress, boolean fromUser){
                switch (progress) {
                    case 0: {
                        descrizione.setText("Mostra prodotti che\nscadono entro 15 giorni");
                        num1 = 15;
                        break;
                    }
                    case 1: {
                        descrizione.setText("Mostra prodotti che\nscadono entro 1 mese");
                        num1 = 30;
                        break;
                    }
                    case 2: {
                        descrizione.setText("Mostra prodotti che\nscadono entro 2 mesi");
                        num1 = 60;
                        break;
                    }
                    case 3: {
                        descrizione.setText("Mostra prodotti che\nscadono entro 3 mesi");
                        num1 = 90;
                        break;
                    }
                    case 4: {
                        descrizione.setText("Mostra prodotti che\nscadono entro 6 mesi");
                        num1 = 180;
                        break;
                    }
                    case 5: {
                        descrizione.setText("Mostra prodotti che\nscadono entro 12 mesi");
                        num1 = 365;
                        break;
                    }
                    case 6: {
                        descrizione.setText("Mostra tutti i prodotti\npresenti in EasyDate");
                        num1 = 0;
                        break;
                    }
                }
            }
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }});
        SeekBar barm = v.findViewById(R.id.seekBar);
        final TextView descrizione2 = v.findViewById(R.id.textView4);
        barm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar barm, int progress, boolean fromUser){
                switch (progress) {
                    case 0: {
                        descrizione2.setText("Non notificare per prodotti\nin scadenza a breve");
                        num2 = 0;
                        break;
                    }
                    case 1: {
                        descrizione2.setText("Notifica per prodotti che scadono il giorno dopo");
                        num2 = 1;
                        break;
                    }
                    case 2: {
                        descrizione2.setText("Notifica per prodotti che scadono entro 3 giorni");
                        num2 = 3;
                        break;
                    }
                    case 3: {
                        descrizione2.setText("Notifica per prodotti che scadono entro 1 settimana");
                        num2 = 7;
                        break;
                    }
                    case 4: {
                        descrizione2.setText("Notifica per prodotti che scadono entro 2 settimane");
                        num2 = 14;
                        break;
                    }
                    case 5: {
                        descrizione2.setText("Notifica per prodotti che scadono entro 1 mese");
                        num2 = 30;
                        break;
                    }
                    case 6: {
                        descrizione2.setText("Notifica per prodotti che scadono entro 2 mesi");
                        num2 = 60;
                        break;
                    }
                }
            }
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }});

        // Stored values are reloaded so the sliders and switch open at what was last saved.
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        gmax = sp.getInt("gmax",0);
        amax = sp.getInt("amax", 7);
        conferma = sp.getBoolean("conf", true);
        // A slider left where it starts fires no listener, so num1 and num2 begin at the stored
        // values and not at what an earlier dialog left in them.
        num1 = gmax;
        num2 = amax;

        // Inverse of the list slider's mapping: for gmax 90 the slider is set to 3, and its
        // listener sets num1 back to 90.
        switch (gmax) {
            case 15: {
                barp.setProgress(0);
                break;
            }
            case 30: {
                barp.setProgress(1);
                break;
            }
            case 60: {
                barp.setProgress(2);
                break;
            }
            case 90: {
                barp.setProgress(3);
                break;
            }
            case 180: {
                barp.setProgress(4);
                break;
            }
            case 365: {
                barp.setProgress(5);
                break;
            }
            case 0: {
                barp.setProgress(6);
                break;
            }
        }

        // Inverse of the notice slider's mapping; amax 0 maps to position 0.
        switch (amax) {
            case 1: {
                barm.setProgress(1);
                break;
            }
            case 3: {
                barm.setProgress(2);
                break;
            }
            case 7: {
                barm.setProgress(3);
                break;
            }
            case 14: {
                barm.setProgress(4);
                break;
            }
            case 30: {
                barm.setProgress(5);
                break;
            }
            case 60: {
                barm.setProgress(6);
                break;
            }
            case 0: {
                barm.setProgress(0);
                break;
            }
        }
        sw.setChecked(conferma);
        new AlertDialog.Builder(this)
                .setTitle("Impostazioni")
                .setView(v)
                .setPositiveButton("Salva", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        gmax = num1;
                        amax = num2;
                        editor.putInt("gmax", gmax);
                        editor.putInt("amax", amax);
                        conferma = sw.isChecked();
                        editor.putBoolean("conf", conferma);
                        editor.apply();
                        // Notices turned on here start the daily alarm without waiting for a
                        // restart.
                        if (amax > 0) {
                            AlarmService service = new AlarmService(MainActivity.this);
                            service.startAlarm();
                        }
                        upd();
                        showSnackbar("Le tue impostazioni sono state salvate.");
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
        // Runs as soon as the dialog is shown, using the amax read above; Salva starts it again
        // with the saved value.
        if (amax > 0) {
            AlarmService service = new AlarmService(this);
            service.startAlarm();
        }
    }


    /**
     * Opens another app's store page through the market scheme, and falls back to the web page
     * when no app handles that scheme.
     */
    private void primepagine () {
        Uri uri = Uri.parse("market://details?id=com.example.primepagine");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The store is launched in its own task and is not kept in history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.primepagine")));
        }
    }

    /**
     * Same as primepagine, but for this app's own listing, built from its package name.
     */
    private void valuta() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Shows the version name after its label in a dialog; if the package lookup fails, the label
     * is shown alone.
     */
    private void info () {
        String output = "";
        try {
            output = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (v != null){
            parent = (ViewGroup) v.getParent();
            if (parent != null) parent.removeView(v);
        }
        LayoutInflater layouti = getLayoutInflater();
        v = layouti.inflate(R.layout.fragment_info, null);

        String etichetta = getString(R.string.versione_dell_app), titolo = getString(R.string.info_su_easydate),
                chiudi = getString(R.string.chiudi);
        output = etichetta + output;
        TextView message = v.findViewById(R.id.Info1);
        message.setText(output);
        new AlertDialog.Builder(this)
                .setTitle(titolo)
                .setView(v)
                .setNegativeButton(chiudi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
    }


    /**
     * Binds prod's strings to row views and draws the selection from the activity's posizione
     * field, so the highlight state lives in the activity, not in the adapter.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        ArrayList<String> prodotti;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView text;
            public LinearLayout linLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.textViewList);
                linLayout = itemView.findViewById(R.id.linLayout);
            }
        }

        public Adapter (ArrayList<String> prodotti) {
            // Item ids are positions (see getItemId), so an id names a row index, not a product.
            this.setHasStableIds(true);
            this.prodotti = prodotti;
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);
            Adapter.ViewHolder vh = new Adapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, final int pos) {
            holder.text.setText(prodotti.get(pos));

            // Only the row at posizione gets the highlight colour; all others are reset, because
            // recycled views keep their old background.
            if (posizione == pos) {
                holder.itemView.setBackgroundColor(Color.parseColor("#80d0fd"));
            }
            else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The listener captures the bound position. Tapping a product row, which starts with a
            // day digit, selects it and shows the remove items; tapping a header or the blank
            // separator clears the selection.
            holder.linLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    char iniziale = prodotti.get(pos).charAt(0);
                    if (iniziale == '0' || iniziale == '1' || iniziale == '2' || iniziale == '3') {
                        posizione = pos;
                        notifyDataSetChanged();
                        rem.setVisible(true);
                        remp.setVisible(true);
                    }
                    else {
                        posizione = -1;
                        notifyDataSetChanged();
                        rem.setVisible(false);
                        remp.setVisible(false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return prodotti.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the row text, which rimuovi and rimuovipiu parse into date, name and count.
         */
        public String getItem (int position) {
            return prodotti.get(position);
        }
    }



}
