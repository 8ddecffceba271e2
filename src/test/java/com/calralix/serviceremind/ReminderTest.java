/*
 * Tests of the periodic reminder. Each test writes storage, moves the default time zone so that
 * the clock reads a chosen weekday and hour, and then fires the scheduled alarm or sends the
 * broadcast to MyBroadcastReceiver directly. The tests check each record's weeks field, the third
 * settings field that marks the weekly count-down as done, and which sound player was created and
 * whether it started. The zone saved at construction is put back after each test so that later
 * tests see the real clock.
 */
package com.calralix.serviceremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class ReminderTest extends Host {
    /**
     * Captured when the test instance is built, before any clock call changes the default.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheClock() {
        TimeZone.setDefault(zone);
    }

    /** Moves the clock's zone so that it is now half past the given hour on the given day of the week. */
    static void clock(int day, int hour) {
        // Sunday is DAY_OF_WEEK 1, so both positions count minutes since Sunday 00:00. For
        // example, now Monday 10:00 UTC is 2040; asking for Tuesday 11 gives 3570 (11:30), so the
        // zone is 1530 minutes, 25.5 hours, ahead. floorMod keeps the offset within one week and
        // never negative.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int nowMinutes = ((now.get(Calendar.DAY_OF_WEEK) - 1) * 24 + now.get(Calendar.HOUR_OF_DAY)) * 60 + now.get(Calendar.MINUTE);
        int offsetMinutes = Math.floorMod(((day - 1) * 24 + hour) * 60 + 30 - nowMinutes, 7 * 24 * 60);
        TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "Host"));
    }

    /**
     * Sends straight to the receiver at the chosen time, then idles the looper so onReceive has
     * run.
     */
    static void broadcast(int day, int hour) {
        clock(day, hour);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, MyBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String weeks(int record) throws Exception {
        // The third '~' field of a stored line, the weeks left.
        return lines("ServiceRemind.dat").get(record).split("~")[2];
    }

    @Test
    public void alarmOnMondayAtTheNotifyHourCountsDownAndPlaysTheChosenSound() throws Exception {
        // The fifth settings field, 2, picks the sound; the third field, 0, becomes 1 once the
        // count-down has run.
        files("52~2~0~11~2~0", MainActivityTest.record("J1", 3, "A"), MainActivityTest.record("J2", 0, "B"));
        MainActivity main = start();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        clock(Calendar.MONDAY, 11);
        // Fires the PendingIntent that MainActivity scheduled, so the alarm wiring is exercised
        // too.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Weeks drop by one but stay at zero: 3 becomes 2, and 0 stays 0.
        assertEquals("2", weeks(0));
        assertEquals("0", weeks(1));
        assertEquals(Arrays.asList("52~2~1~11~2~0"), lines("ServiceRemind.set"));
        assertEquals(R.raw.servicedue_man, shadowOf(players.get(0)).getSourceResId());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
    }

    @Test
    public void mondayCountsDownOnceAWeekAndFridayRearmsIt() throws Exception {
        files("52~2~0~11~1~0", MainActivityTest.record("J1", 9, "A"));

        // Two Monday broadcasts still count down only once, from 9 to 8.
        broadcast(Calendar.MONDAY, 8);
        broadcast(Calendar.MONDAY, 9);
        assertEquals("8", weeks(0));
        broadcast(Calendar.WEDNESDAY, 9);
        assertEquals("52~2~1~11~1~0", lines("ServiceRemind.set").get(0));
        // Friday clears the done field back to 0 without touching weeks, so the next Monday takes
        // 8 to 7.
        broadcast(Calendar.FRIDAY, 9);
        assertEquals("52~2~0~11~1~0", lines("ServiceRemind.set").get(0));
        assertEquals("8", weeks(0));
        broadcast(Calendar.MONDAY, 9);
        assertEquals("7", weeks(0));
    }

    @Test
    public void noSoundAtNotifyHourZeroOrWhenNothingIsDue() throws Exception {
        // Notify hour 0: a player is created and prepared, but it never starts, although the
        // 1-week record is due.
        files("52~2~1~0~1~0", MainActivityTest.record("J1", 1, "A"));
        broadcast(Calendar.TUESDAY, 0);
        assertEquals(State.PREPARED, shadowOf(players.get(0)).getState());

        // Weeks 3 is above the warn value 2, so nothing is due and the second player stays
        // prepared.
        files("52~2~1~10~1~0", MainActivityTest.record("J1", 3, "A"));
        broadcast(Calendar.TUESDAY, 10);
        assertEquals(State.PREPARED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void anUnknownSoundValuePlaysNothingButStillCountsDown() throws Exception {
        // Sound value 9 creates no player at all, yet Monday's count-down still takes weeks from 1
        // to 0.
        files("52~2~0~10~9~0", MainActivityTest.record("J1", 1, "A"));
        broadcast(Calendar.MONDAY, 10);

        assertTrue(players.isEmpty());
        assertEquals("0", weeks(0));
    }

    @Test
    public void withoutSettingsTheDefaultsHoldAndARecordWithoutWeeksIsPassedOver() throws Exception {
        // With no settings file, the defaults apply: the default sound plays, the settings file is
        // written with its done field 1, and the record with empty weeks keeps an empty field.
        write("ServiceRemind.dat", MainActivityTest.record("J1", 1, "A") + "J2~010120~~B\n");
        broadcast(Calendar.MONDAY, 11);

        assertEquals("0", weeks(0));
        assertEquals("", weeks(1));
        assertEquals(Arrays.asList("52~2~1~11~1~0"), lines("ServiceRemind.set"));
        assertEquals(R.raw.servicedue_me, shadowOf(players.get(0)).getSourceResId());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
    }
}
