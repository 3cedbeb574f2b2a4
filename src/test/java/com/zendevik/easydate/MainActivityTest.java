package com.zendevik.easydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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

    @Test
    public void welcomeShowsOnFirstStartOnly() throws Exception {
        assertTrue(message(Start.launch()).startsWith("Benvenuto in EasyDate!"));
        assertTrue(message(Start.launch()).startsWith("Non hai prodotti in scadenza!"));
    }

    static String message(android.app.Activity activity) {
        TextView message = activity.findViewById(R.id.tBenvenuto);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }
}
