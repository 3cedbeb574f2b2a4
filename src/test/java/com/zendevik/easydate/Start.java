/*
 * Launches the app the way the Android launcher would and, when run as a test, prints the welcome
 * text and the list rows. launch is shared by the other tests.
 */
package com.zendevik.easydate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android does: from the manifest's launcher entry.
 * Run it with the README's start command; it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Looks up the package's launch intent in the manifest and builds its activity class through
     * setup, so tests follow whichever activity the manifest marks as the launcher rather than
     * naming one.
     */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Prints only what is visible: the message view when shown, then each adapter row, headings
     * included, while the list is visible.
     */
    @Test
    public void run() throws ClassNotFoundException {
        Activity activity = launch();
        TextView message = activity.findViewById(R.id.tBenvenuto);
        if (message.getVisibility() == View.VISIBLE) System.out.println(message.getText());
        RecyclerView list = activity.findViewById(R.id.lista);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++)
            System.out.println(((MainActivity.Adapter) list.getAdapter()).getItem(i));
    }
}
