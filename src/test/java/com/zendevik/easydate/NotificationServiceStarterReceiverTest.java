/*
 * Tests the notification broadcast receiver under Robolectric: fire sends it an explicit
 * broadcast, idles the main looper and returns every notification posted. The tests seed day files
 * with MainActivityTest.store and check which products the single notification lists and that one
 * alarm is scheduled afterwards. With no stored settings, the default window takes products
 * expiring today but not past ones and not those seven or more days away. The last test sets amax
 * to check where the window ends across months of different lengths.
 */
package com.zendevik.easydate;

import static com.zendevik.easydate.MainActivityTest.date;
import static com.zendevik.easydate.MainActivityTest.idle;
import static com.zendevik.easydate.MainActivityTest.settings;
import static com.zendevik.easydate.MainActivityTest.store;
import static com.zendevik.easydate.MainActivityTest.toNextJanuary31;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceStarterReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Pane is already expired and Uova is seven days away; only today's two Latte units are
     * listed, merged as x2 on one line under the heading line.
     */
    @Test
    public void postsProductsWithinNoticeWindowAndRearms() throws Exception {
        store(-1, "Pane");
        store(0, "Latte", "Latte");
        store(7, "Uova");
        List<Notification> posted = fire();
        assertEquals(1, posted.size());
        CharSequence[] lines = posted.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertEquals("I seguenti prodotti scadranno a breve:", lines[0].toString());
        assertEquals(date(0) + " - Latte - x2", lines[1].toString().trim());
        // After the receiver runs, exactly one alarm is scheduled for the next check.
        assertEquals(1, alarms().size());
    }

    /**
     * Eight days out is outside the default window, so nothing is posted, but the alarm is still
     * set again.
     */
    @Test
    public void postsNothingWhenNothingFallsInWindowAndRearms() throws Exception {
        store(8, "Uova");
        assertTrue(fire().isEmpty());
        assertEquals(1, alarms().size());
    }

    /**
     * With amax at one more than the day count to 31 January, the product on that day is listed
     * and the one a day later is not, so the window has to count exact days rather than months.
     */
    @Test
    public void noticeWindowEndsOnItsLastDayWhateverTheMonthLengths() throws Exception {
        int last = toNextJanuary31();
        settings().edit().putInt("amax", last + 1).commit();
        store(last, "Latte");
        store(last + 1, "Uova");
        CharSequence[] lines = fire().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertEquals(date(last) + " - Latte", lines[1].toString().trim());
    }

    /**
     * Returns every notification posted since the test began, not just those from this broadcast;
     * each test calls it once.
     */
    private List<Notification> fire() {
        context.sendBroadcast(new Intent(context, NotificationServiceStarterReceiver.class));
        idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private List<?> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
