/*
 * Tests of the main screen. Each test seeds storage with a settings line and tilde-separated
 * records, starts MainActivity, and checks the form fields, dialogs, toasts, the stored files and
 * the intents the screen starts. record builds a 13-field line in which only the job, weeks and
 * name vary, and startWith writes such lines with a fixed settings line before starting. The tests
 * cover browsing within a five-record free limit, saving and appending, deleting while keeping two
 * records, find, export and sharing, and the menu paths to other screens, some of which end the
 * app.
 */
package com.calralix.serviceremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Host {

    /**
     * Fields are joined by '~': job, install date, weeks, name, two address lines, postcode,
     * panel, notes, phone and three spare fields. The line ends in a newline so records can be
     * concatenated.
     */
    static String record(String job, int weeks, String name) {
        return job + "~010120~" + weeks + "~" + name + "~1 High St~Town~AB1 2CD~Panel A~Notes~0161~Spare2~Spare3~Spare4\n";
    }

    static MainActivity startWith(String... records) throws Exception {
        // With this settings line, the reset and add-new tests show 52 as the default weeks. The
        // due lists show that records with 2 or fewer weeks count as due.
        files("52~2~0~11~1~0", records);
        return start();
    }

    static Intent sharedThroughChooser(MainActivity main) {
        // Sharing goes through a chooser; the real send intent travels in the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void firstStartWritesDefaultsAndSaysSo() throws Exception {
        // With empty storage, the first start writes default files and asks for a restart.
        MainActivity main = start();

        assertEquals("ServiceRemind FREE - V1.0", main.getTitle().toString());
        assertEquals("CREATING DEFAULT DATA\nPLEASE RESTART THE APP", dialog());
        assertEquals(Arrays.asList("52~2~0~11~1~0"), lines("ServiceRemind.set"));
        assertEquals("Job001~160820~52~Mr Nobody", lines("ServiceRemind.dat").get(0).substring(0, 26));
        // The dialog's positive button ends the app with status 0.
        assertExits(() -> click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)));

        // A second start reads back the defaults that the first start wrote.
        MainActivity again = start();
        assertEquals("Job001", text(again, R.id.JobNumber));
        assertEquals("Random notes", text(again, R.id.Notes));
        assertEquals("0161", text(again, R.id.Phone));
    }

    @Test
    public void laterStartShowsRecordOneListsDueRecordsAndSetsTheAlarm() throws Exception {
        // The weeks values are 3, 2 and 0, so only the last two records are listed as due.
        MainActivity main = startWith(record("J1", 3, "Alice"), record("J2", 2, "Bob"), record("J3", 0, "Carol"));

        // While browsing stored records, the counter reads position over 5.
        assertEquals("1/5", text(main, R.id.RecNumber));
        assertEquals("J1", text(main, R.id.JobNumber));
        assertEquals("Alice", text(main, R.id.Name));
        assertEquals("3", text(main, R.id.Weeks));
        assertEquals("Service(s) due...\n\nJ2 - Bob\nJ3 - Carol\n", dialog());
        // No update server is reachable: the update notice stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tFlashUpdate).getVisibility());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 15 minutes, and its PendingIntent targets MyBroadcastReceiver.
        assertEquals(15 * 60000, alarm.interval);
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noPopupWhenNothingIsDue() throws Exception {
        startWith(record("J1", 3, "Alice"));
        assertNull(dialog());
    }

    @Test
    public void shortAndDamagedLinesReadAsEmptyFieldsWithZeroWeeks() throws Exception {
        // Three lines: one cut after the date, one empty, and one with an empty weeks field.
        // Missing fields show empty and missing weeks show as 0. The due list holds only the first
        // two; the record with empty weeks is left out.
        MainActivity main = startWith("J9~010120\n", "\n", "J8~010120~~No weeks\n");

        assertEquals("J9", text(main, R.id.JobNumber));
        assertEquals("0", text(main, R.id.Weeks));
        assertEquals("", text(main, R.id.Phone));
        assertEquals("Service(s) due...\n\nJ9 - \n - \n", dialog());
        // The second stored line is the empty one, so the form goes blank.
        click(main, R.id.bNext);
        assertEquals("", text(main, R.id.JobNumber));
    }

    @Test
    public void browseFirstPrevNextLast() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"), record("J2", 10, "B"), record("J3", 10, "C"));

        // Next on the last record stays there, and Prev on the first record stays on the first.
        click(main, R.id.bNext);
        assertEquals("J2", text(main, R.id.JobNumber));
        assertEquals("2/5", text(main, R.id.RecNumber));
        click(main, R.id.bLastRecord);
        assertEquals("J3", text(main, R.id.JobNumber));
        click(main, R.id.bNext);
        assertEquals("J3", text(main, R.id.JobNumber));
        click(main, R.id.bPrev);
        assertEquals("J2", text(main, R.id.JobNumber));
        click(main, R.id.bFirstRecord);
        click(main, R.id.bPrev);
        assertEquals("J1", text(main, R.id.JobNumber));
    }

    @Test
    public void nextStopsAtTheFreeLimit() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"), record("J2", 10, "B"), record("J3", 10, "C"),
                record("J4", 10, "D"), record("J5", 10, "E"), record("J6", 10, "F"));

        // Six Next presses over six stored records stop at the fifth one.
        for (int i = 0; i < 6; i++) {
            click(main, R.id.bNext);
        }
        assertEquals("J5", text(main, R.id.JobNumber));
    }

    @Test
    public void saveWritesTheShownRecordReplacingTildeAndHash() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"), record("J2", 10, "B"));
        click(main, R.id.bNext);
        // The saved line shows '~' turned into '-' and '#' into a space, so the line keeps its 13
        // fields.
        type(main, R.id.Name, "Bob~Smith #2");
        type(main, R.id.Weeks, "7");
        click(main, R.id.bSave);

        assertEquals("** RECORD SAVED **", ShadowToast.getTextOfLatestToast());
        // Only the shown record's line is rewritten; the first line comes back exactly as seeded.
        assertEquals("J2~010120~7~Bob-Smith  2~1 High St~Town~AB1 2CD~Panel A~Notes~0161~Spare2~Spare3~Spare4",
                lines("ServiceRemind.dat").get(1));
        assertEquals(record("J1", 10, "A").trim(), lines("ServiceRemind.dat").get(0));

        // Storage refuses the file: the edits stay on screen.
        click(main, R.id.bNext);
        type(main, R.id.Name, "Carol");
        // Putting a directory where the data file was makes the write fail.
        Files.delete(file("ServiceRemind.dat").toPath());
        file("ServiceRemind.dat").mkdir();
        click(main, R.id.bSave);
        assertEquals("** RECORD NOT SAVED **", ShadowToast.getTextOfLatestToast());
        // After a failed save, the form keeps its position and the typed name.
        assertEquals("2/5", text(main, R.id.RecNumber));
        assertEquals("Carol", text(main, R.id.Name));
    }

    @Test
    public void addNewClearsTheFormAndSaveAppendsIt() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"));
        menu(main, R.id.action_addnew);

        // Add-new moves to position 2 here and clears the text fields to a single space. It fills
        // today's date as dd-MM-yy and the default 52 weeks.
        assertEquals("2/500", text(main, R.id.RecNumber));
        assertEquals(new SimpleDateFormat("dd-MM-yy").format(new Date()), text(main, R.id.InstallDate));
        assertEquals("52", text(main, R.id.Weeks));
        assertEquals(" ", text(main, R.id.Name));
        type(main, R.id.JobNumber, "J2");
        type(main, R.id.Name, "New");
        click(main, R.id.bSave);

        // Saving an added record appends a line rather than overwriting one.
        assertEquals(2, lines("ServiceRemind.dat").size());
        assertTrue(lines("ServiceRemind.dat").get(1).startsWith("J2~"));
        assertTrue(lines("ServiceRemind.dat").get(1).contains("~52~New~"));
        click(main, R.id.bLastRecord);
        assertEquals("New", text(main, R.id.Name));
    }

    @Test
    public void addNewStopsAtTheFreeLimit() throws Exception {
        // With five records already stored, add-new leaves the form on record 1, and saving adds
        // no line.
        MainActivity main = startWith(record("J1", 10, "A"), record("J2", 10, "B"), record("J3", 10, "C"),
                record("J4", 10, "D"), record("J5", 10, "E"));
        menu(main, R.id.action_addnew);

        assertEquals("1/5", text(main, R.id.RecNumber));
        click(main, R.id.bSave);
        assertEquals(5, lines("ServiceRemind.dat").size());
    }

    @Test
    public void deleteAsksThenKeepsAtLeastTwoRecords() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"), record("J2", 10, "B"), record("J3", 10, "C"));
        click(main, R.id.bNext);
        menu(main, R.id.action_deletecurrent);
        // Delete asks first, and the negative button leaves all three lines in place.
        assertEquals("Are you sure you want to delete this record?", dialog());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(3, lines("ServiceRemind.dat").size());

        menu(main, R.id.action_deletecurrent);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("** RECORD DELETED **", ShadowToast.getTextOfLatestToast());
        // Deleting the second of three removes just that line, and the form then shows the first
        // record.
        assertEquals(Arrays.asList(record("J1", 10, "A").trim(), record("J3", 10, "C").trim()), lines("ServiceRemind.dat"));
        assertEquals("J1", text(main, R.id.JobNumber));

        menu(main, R.id.action_deletecurrent);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // With only two records left, the delete is refused and the file is unchanged.
        assertEquals("** NOT DELETED - TOO FEW RECORDS **", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lines("ServiceRemind.dat").size());
    }

    /**
     * Opens the find dialog, types into its EditText view and confirms.
     */
    static void find(MainActivity main, String text) {
        menu(main, R.id.action_find);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void findShowsTheFirstRecordHoldingTheTextInAnyCase() throws Exception {
        MainActivity main = startWith(record("J1", 10, "Alice Jones"), record("J2", 10, "Bob Smith"), record("J3", 10, "Ann Smith"));

        // Upper-case SMITH finds the lowercase text in the second record. A text every record
        // holds leaves the form where it is, and a text found nowhere leaves it unchanged too.
        find(main, "SMITH");
        assertEquals("J2", text(main, R.id.JobNumber));
        find(main, "J");
        assertEquals("J2", text(main, R.id.JobNumber));
        find(main, "zz");
        assertEquals("J2", text(main, R.id.JobNumber));

        // A record found while adding a new one is saved in its place, not appended.
        menu(main, R.id.action_addnew);
        find(main, "ann");
        type(main, R.id.Name, "Ann Smith-Jones");
        click(main, R.id.bSave);
        assertEquals(3, lines("ServiceRemind.dat").size());
        // The found third record is overwritten in its own line, so there are still 3 lines.
        assertTrue(lines("ServiceRemind.dat").get(2).startsWith("J3~010120~10~Ann Smith-Jones~"));
    }

    @Test
    public void resetWeeksPutsBackTheDefault() throws Exception {
        MainActivity main = startWith(record("J1", 3, "A"));
        // Reset puts back the first settings field, 52, in place of the record's 3.
        click(main, R.id.bReset);
        assertEquals("52", text(main, R.id.Weeks));
    }

    @Test
    public void exportSharesAllRecordsAsCommaSeparatedText() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"), record("J2", 4, "B"));
        menu(main, R.id.action_export);

        Intent export = sharedThroughChooser(main);
        assertEquals("text/plain", export.getType());
        // A title and two blank lines come first, then a header and one comma-separated line per
        // record. Each line holds the first ten fields only, dropping the three spare fields.
        assertEquals("Service Remind\n\n\n"
                + "Job Number,Install Date,Weeks,Name,Address1,Address2,PostCode,Panel,Notes,Phone\n"
                + "J1,010120,10,A,1 High St,Town,AB1 2CD,Panel A,Notes,0161\n"
                + "J2,010120,4,B,1 High St,Town,AB1 2CD,Panel A,Notes,0161\n", export.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tellAFriendSharesTheLink() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"));
        menu(main, R.id.action_tell_a_friend);
        // The shared text is the app name, a dash and the site address.
        assertEquals("Service Remind - https://vendor.example/service-remind.php",
                sharedThroughChooser(main).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndItsWebButtonOpensTheSite() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"));
        menu(main, R.id.action_about);

        assertTrue(dialog().startsWith("Service Remind - V1.0\n"));
        // The about dialog's negative button opens the site with ACTION_VIEW.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://vendor.example/service-remind.php", web.getDataString());
    }

    @Test
    public void menuOpensSettingsBackupAndRegister() throws Exception {
        MainActivity main = startWith(record("J1", 10, "A"));

        menu(main, R.id.action_settings);
        // Settings opens without ending the app and shows the stored reset weeks, 52.
        assertEquals("52", text(follow(main, settings.class), R.id.ResetWeeks));
        // Backup/restore and register end the app, but only after starting their screen, so the
        // intent is still there to follow.
        assertExits(() -> menu(main, R.id.action_backup_restore));
        assertFalse(follow(main, backup.class).isFinishing());
        assertExits(() -> menu(main, R.id.action_register));
        assertEquals("CD310567", text(follow(main, register.class), R.id.et_YourID));
    }
}
