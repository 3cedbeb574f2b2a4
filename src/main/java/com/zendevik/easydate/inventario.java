/*
 * Shows an inventory screen. On creation it loads a banner ad and counts products across all date
 * files in the app's files directory, where each line of a file is one unit of a product, then
 * lists the names alphabetically with their totals. A button searches the same counts by exact
 * name. prodotti is the shared state: inventario fills it and cerca only reads it, so a search
 * sees the counts from the last inventario run.
 */
package com.zendevik.easydate;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class inventario extends AppCompatActivity {
    private RelativeLayout relativeLayout;
    /**
     * Maps upper-cased product names to counts stored as decimal strings; inventario rebuilds it
     * from scratch.
     */
    Map<String, String> prodotti = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventario);
        relativeLayout = findViewById(R.id.inventario2);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cerca();
            }
        });
        AdView mAdView = findViewById(R.id.adview2);
        // The completion listener does nothing, and the ad request is sent straight after
        // initialize without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
        inventario();
    }

    public void inventario() {
        TextView testo = findViewById(R.id.textView6);
        BufferedReader reader;
        // Clearing first lets inventario run again without doubling the counts.
        prodotti.clear();
        try {
            File folder = new File(getFilesDir(), "");
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles.length > 0) {
                testo.setText("");
                testo.append("Nell'inventario sono presenti:");
                for (File listOfFile : listOfFiles) {
                    String fileName = listOfFile.getName();
                    if (fileName.charAt(0) == '2') {
                        File dateFile = new File(getFilesDir(), fileName);
                        reader = new BufferedReader(new FileReader(dateFile));
                        String line = reader.readLine();
                        do {
                            // Upper-casing merges "Milk" and "milk" into one key, so counts ignore
                            // case across all files.
                            String name = line.toUpperCase();
                            String count = prodotti.get(name);
                            if (count == null) {
                                count = "0";
                            }
                            // Counts are kept as strings, so each hit parses the value, adds one
                            // and stores the text back: "2" becomes "3".
                            prodotti.put(name, "" + (Integer.parseInt(count) + 1));
                            line = reader.readLine();
                        } while (line != null);
                        reader.close();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            showSnackbar("Si è verificato un errore imprevisto.");
        } catch (IOException e2) {
            showSnackbar("Si è verificato un errore imprevisto.");
        }
        // TreeSet sorts the keys in natural String order, so the list is alphabetical by
        // upper-cased name. An empty map instead replaces the header with the empty-inventory
        // message.
        if (prodotti.size() > 0) {
            Set<String> keys = prodotti.keySet();
            TreeSet<String> sorted = new TreeSet<>(keys);
            for (String key : sorted) {
                String quantita = prodotti.get(key);
                testo.append("\n* " + quantita + " " + key);
            }
            return;
        }
        testo.setText("Nell'inventario non è presente alcun prodotto.");
    }

    public boolean cerca() {
        if (prodotti.size() > 0) {
            EditText cerca = findViewById(R.id.editText);
            // Input is trimmed and upper-cased to match the keys built in inventario, so " milk "
            // finds "MILK".
            String nome = ("" + cerca.getText()).trim().toUpperCase();
            if (nome.isEmpty()) {
                showSnackbar("Inserisci il nome del prodotto da cercare.");
                return false;
            }
            Set<String> keys = prodotti.keySet();
            // Only whole names match: "MIL" does not find "MILK".
            for (String key : keys) {
                if (key.equals(nome)) {
                    String quantita = prodotti.get(key);
                    showSnackbar("Al momento hai " + quantita + " " + key + ".");
                    return true;
                }
            }
            showSnackbar("Al momento non hai " + nome + ", forse dovresti comprarne? :)");
            return false;
        }
        // The return value reports whether a product was found; the click listener ignores it.
        showSnackbar("L'inventario è vuoto, aggiungi nuovi prodotti prima di effettuare la ricerca.");
        return false;
    }

    /**
     * Shows a long Snackbar anchored to the inventario2 layout, with an "Action" label that has no
     * click handler.
     */
    public void showSnackbar(final String sb) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread lets this be called from any thread.
                Snackbar.make(relativeLayout, sb, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
    }
}
