/*
 * Schedules a single wake-up alarm 24 hours ahead that broadcasts to
 * NotificationServiceStarterReceiver, which calls startAlarm again at the end of each run, so the
 * alarms chain one day after another.
 */
package com.zendevik.easydate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmService {
    private final PendingIntent mAlarmSender;
    private final Context context;

    AlarmService(Context context) {
        this.context = context;
        mAlarmSender = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationServiceStarterReceiver.class), 0);
    }

    public void startAlarm() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 24);
        long firstTime = cal.getTimeInMillis();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // RTC_WAKEUP reads the trigger as wall-clock time and wakes the device if it is
            // asleep.
            am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);
        }
    }
}
