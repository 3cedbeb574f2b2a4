/*
 * Runs when the daily alarm fires. It scans the app's files directory for files whose names start
 * with '2', reads each name as a yyyy-mm-dd date, and keeps the files dated from today up to, but
 * not including, today plus the stored "amax" day count (default 7). Each line of a kept file is
 * one product, and repeated lines are merged into counted entries. Those entries go into one
 * inbox-style notification, and the method ends by setting the next alarm 24 hours ahead.
 */
package com.zendevik.easydate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {

    /**
     * The tag is paired with id 0 in notify, so each new notification replaces the previous one
     * instead of stacking.
     */
    private static final String NOTIFICATION_TAG = "Notifica";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> product = new ArrayList<>();
        GregorianCalendar currentDate = new GregorianCalendar();
        int y = currentDate.get(GregorianCalendar.YEAR);
        // GregorianCalendar counts months from 0; the 1-based months of file names are lowered
        // by one below, so both calendars compare on equal terms.
        int m = currentDate.get(GregorianCalendar.MONTH);
        int d = currentDate.get(GregorianCalendar.DAY_OF_MONTH);
        // Building calendars from year, month and day alone drops the time of day, so the range
        // test below compares whole days.
        GregorianCalendar now = new GregorianCalendar(y, m, d);
        GregorianCalendar nowPlusXDays = new GregorianCalendar(y, m, d);
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int amax = settings.getInt("amax", 7);
        nowPlusXDays.add(GregorianCalendar.DATE, amax);
        File folder = new File(context.getFilesDir(), "");
        File[] listOfFiles = folder.listFiles();
        if (folder.exists() && listOfFiles.length != 0) {
            for (File listOfFile : listOfFiles) {
                String fileName = listOfFile.getName();
                // Only names beginning with '2' are taken as date files; other entries in the
                // directory are skipped.
                if (fileName.charAt(0) == '2') {
                    // The name is split as chars 0-3, 5-6 and 8 onward: "2024-05-17" gives year
                    // "2024", month "05" and day "17".
                    String year = fileName.substring(0, 4);
                    String month = fileName.substring(5, 7);
                    String day = fileName.substring(8);
                    GregorianCalendar testDate = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1,
                            Integer.parseInt(day));
                    // Today counts and the end day does not: with amax 7 on the 10th, nowPlusXDays
                    // is the 17th, so files dated the 10th through the 16th qualify and the 17th
                    // is left out.
                    if (testDate.before(nowPlusXDays) && (now.before(testDate) || now.equals(testDate))) {
                        File dateFile = new File(context.getFilesDir(), fileName);
                        String entry = null;
                        try {
                            BufferedReader reader = new BufferedReader(new FileReader(dateFile));
                            String line = reader.readLine();
                            String previous = null;
                            int conta = 0;
                            // Consecutive identical lines are merged into one entry with a repeat count
                            do {
                                // Example: the lines milk, milk, eggs give one entry for milk
                                // ending in " - x2" and a separate entry for eggs. The milk entry
                                // is added here when eggs arrives, and the eggs entry is added
                                // after the loop.
                                if (previous != null && !line.equals(previous)) {
                                    product.add(entry);
                                    entry = day + "/" + month + "/" + year + " - " + line;
                                    conta = 1;
                                } else {
                                    conta++;
                                    // entry is null only on the file's first line, which is why
                                    // that line gets no count suffix.
                                    if (entry == null) {
                                        entry = day + "/" + month + "/" + year + " - " + line + "\n";
                                    } else {
                                        entry = day + "/" + month + "/" + year + " - " + line + " - x" + conta + "\n";
                                    }
                                }
                                // Reading one line ahead lets the loop stop before it compares
                                // against a line that does not exist.
                                String next = reader.readLine();
                                if (next == null) {
                                    break;
                                }
                                previous = line;
                                line = next;
                            } while (true);

                            reader.close();
                        } catch (FileNotFoundException ignored) {
                        } catch (IOException ignored) {
                        }
                        // Adds the entry that was still open when the loop ended.
                        product.add(entry);

                    }

                }
            }
            // A notification is built only when at least one product fell in the window; otherwise
            // only the rescheduling below runs.
            if (!product.isEmpty()) {
                Resources res = context.getResources();
                Bitmap bmp = BitmapFactory.decodeResource(res,
                        R.drawable.easydate);
                String notifica = res.getString(R.string.new_message_notification_title_template);
                String content = res.getString(R.string.new_message_notification_placeholder_text_template);
                ArrayList<SpannableStringBuilder> arrayOfSpan = new ArrayList<>();
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                // DEFAULT_ALL turns on the default sound, vibration and lights. Tapping the
                // notification opens MainActivity, and auto-cancel removes it afterwards.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.easydate_notify)
                        .setContentTitle(notifica)
                        .setContentText(content)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setLargeIcon(bmp)
                        .setTicker("Alcuni prodotti scadranno presto!")
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true);
                // The inbox style shows this header line followed by one line per entry.
                builder.setStyle(inboxStyle.addLine("I seguenti prodotti scadranno a breve:"));
                for (String str : product) {
                    arrayOfSpan.add(new SpannableStringBuilder(str));
                }
                for (SpannableStringBuilder span : arrayOfSpan) {
                    // Colours the first ten characters red, which covers the "dd/mm/yyyy" date
                    // prefix when the day part has two digits.
                    span.setSpan(new ForegroundColorSpan(Color.RED), 0, 10, 0);
                    builder.setStyle(inboxStyle.addLine(span));
                }
                notify(context, builder.build());
            }
        }
        // Rescheduling runs whether or not anything was found, which keeps the daily chain going.
        AlarmService alarm = new AlarmService(context);
        alarm.startAlarm();
    }

    /**
     * Looks up the notification service and posts under the fixed tag and id; nothing is posted if
     * the service is unavailable.
     */
    private static void notify(final Context context, final Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        }
    }
}
