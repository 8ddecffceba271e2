/*
 * Tests of the network features against a separate JVM running stubs/WebServerStub.java, which
 * serves and stores files in a temporary folder. The stub prints its port as its first output
 * line. Before each test that address goes into the serviceremind.server system property, and
 * afterwards the earlier value is put back. The update check and the backup screen use the server
 * that this property names. The backup screen does its server work on its worker executor, so
 * press and settle wait for that work and then drain the main looper before the dialogs are
 * checked.
 */
package com.calralix.serviceremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Update check, backup and restore against stubs/WebServerStub.java, started on a free loopback port. */
public class ServerTest extends Host {
    static Process stub;
    static Path stubFiles;
    /**
     * Base URL of the stub, built from the port line it prints.
     */
    static String stubAddress;
    /**
     * The property's value before any test; restoring it lets other classes keep their setting,
     * and the update test uses it to force a failed connection.
     */
    final String closedPort = System.getProperty("serviceremind.server");

    @BeforeClass
    public static void startTheStub() throws Exception {
        stubFiles = Files.createTempDirectory("stub-files");
        // Port 0 lets the stub pick a free port. Stderr is merged into stdout, so the first line
        // read must be the port.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebServerStub.java", "0", stubFiles.toString())
                .redirectErrorStream(true).start();
        // readLine blocks until the stub has printed its port.
        stubAddress = "http://localhost:" + new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopTheStub() {
        stub.destroy();
    }

    @Before
    public void pointTheAppAtTheStub() {
        System.setProperty("serviceremind.server", stubAddress);
    }

    @After
    public void pointTheAppBack() {
        System.setProperty("serviceremind.server", closedPort);
    }

    static void onlineVersion(String version) throws Exception {
        // The stub serves android/ServiceRemind.txt as the online version, which the app compares
        // with its own 1.0.
        Files.createDirectories(stubFiles.resolve("android"));
        Files.writeString(stubFiles.resolve("android/ServiceRemind.txt"), version + "\n");
    }

    static backup openBackup() throws Exception {
        // The first name holds '&', '#' and '%' to show they reach the server unchanged.
        MainActivity main = MainActivityTest.startWith(MainActivityTest.record("J1", 10, "Jones & Sons #1 50%"), MainActivityTest.record("J2", 2, "Bob"));
        // The backup menu item ends the app after starting its screen.
        assertExits(() -> menu(main, R.id.action_backup_restore));
        return follow(main, backup.class);
    }

    static void fill(backup screen, int folder, String folderName, int pin, String pinNumber) {
        type(screen, folder, folderName);
        type(screen, pin, pinNumber);
    }

    static void press(backup screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        settle(screen);
    }

    /** Lets the screen's worker finish with the server, then shows what it posted. */
    static void settle(backup screen) throws Exception {
        // Waits on an empty task submitted after the click's work, then idles the looper so that
        // results posted back to the main thread run.
        screen.worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateNoticeFlashesOnlyWhenTheOnlineVersionDiffers() throws Exception {
        onlineVersion("1.1");
        // The online 1.1 differs from 1.0, so the notice is shown and animated; a matching version
        // leaves it hidden with no animation.
        View notice = MainActivityTest.startWith(MainActivityTest.record("J1", 10, "A")).findViewById(R.id.tFlashUpdate);
        assertNotNull(notice.getAnimation());
        assertEquals(View.VISIBLE, notice.getVisibility());

        onlineVersion("1.0");
        notice = start().findViewById(R.id.tFlashUpdate);
        assertNull(notice.getAnimation());
        assertEquals(View.INVISIBLE, notice.getVisibility());
    }

    @Test
    public void updateMenuSaysLatestOffersTheDownloadOrCannotConnect() throws Exception {
        onlineVersion("1.0");
        MainActivity main = MainActivityTest.startWith(MainActivityTest.record("J1", 10, "A"));
        menu(main, R.id.action_update);
        assertEquals("Looks like you have the latest version.", dialog());

        onlineVersion("1.1");
        menu(main, R.id.action_update);
        // A different version offers the download, and yes opens the .apk address with
        // ACTION_VIEW.
        assertEquals("This version = 1.0\nNew version = 1.1\n\nWant to download it?", dialog());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://vendor.example/android/ServiceRemind.apk", download.getDataString());

        // Pointing back at the earlier address makes the check fail to connect.
        System.setProperty("serviceremind.server", closedPort);
        menu(main, R.id.action_update);
        assertEquals("Could not connect to server !", dialog());
    }

    @Test
    public void backupSendsEveryRecordThenTheSettings() throws Exception {
        backup screen = openBackup();
        fill(screen, R.id.BFolderName, "shop #1 & co", R.id.BFolderNamePin, "123456");
        press(screen, R.id.bBackupNow);

        // The folder is serviceremind/ plus the name with spaces turned into '_' and the PIN
        // appended: "shop #1 & co" and "123456" give shop_#1_&_co123456.
        Path folder = stubFiles.resolve("serviceremind/shop_#1_&_co123456");
        // Records arrive with their three spare fields emptied, and the settings arrive with five
        // fields, without the sixth.
        assertEquals(Arrays.asList("J1~010120~10~Jones & Sons #1 50%~1 High St~Town~AB1 2CD~Panel A~Notes~0161~~~",
                "J2~010120~2~Bob~1 High St~Town~AB1 2CD~Panel A~Notes~0161~~~"), Files.readAllLines(folder.resolve("ServiceRemind.dat")));
        assertEquals(Arrays.asList("52~2~0~11~1"), Files.readAllLines(folder.resolve("ServiceRemind.set")));
        assertEquals("Settings saved in shop_#1_&_co123456", ((TextView) screen.findViewById(R.id.tInfo)).getText().toString());
        assertEquals("Backup Complete!", dialog());
    }

    @Test
    public void backupWaitsForASlowServerAwayFromTheScreen() throws Exception {
        backup screen = openBackup();
        // A loopback socket that accepts connections but never replies, so the server is slow.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Only this screen's field is changed, so only this screen talks to the silent socket.
        screen.MyWebServer = "http://localhost:" + silent.getLocalPort();
        fill(screen, R.id.BFolderName, "my shop backup", R.id.BFolderNamePin, "123456");
        CountDownLatch clicked = new CountDownLatch(1);
        AtomicBoolean screenWasFree = new AtomicBoolean();
        // Waits up to 3 s for the test thread to get past performClick, which happens only if the
        // click returns while the server is still silent. Closing the socket then makes the upload
        // fail.
        Thread server = new Thread(() -> {
            try {
                screenWasFree.set(clicked.await(3, TimeUnit.SECONDS));
                silent.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        screen.findViewById(R.id.bBackupNow).performClick();
        clicked.countDown();
        server.join();

        assertTrue(screenWasFree.get());
        settle(screen);
        assertEquals("Oh Dear. Something went wrong. Have another go.", dialog());
    }

    @Test
    public void folderNeedsTenCharactersAndPinSixDigits() throws Exception {
        backup screen = openBackup();
        // A folder name under 10 characters ("short" is 5) is refused, with a PIN that is itself
        // valid.
        fill(screen, R.id.BFolderName, "short", R.id.BFolderNamePin, "123456");
        press(screen, R.id.bBackupNow);
        assertEquals("Min 10 characters !", dialog());
        // "long enough" has 11 characters and passes, but the 5-digit PIN is refused; restore
        // likewise refuses 7 digits.
        fill(screen, R.id.BFolderName, "long enough", R.id.BFolderNamePin, "12345");
        press(screen, R.id.bBackupNow);
        assertEquals("Pin not 6 digits", dialog());

        fill(screen, R.id.RFolderName, "short", R.id.RFolderNamePin, "123456");
        press(screen, R.id.bRestore);
        assertEquals("Min 10 characters !", dialog());
        fill(screen, R.id.RFolderName, "long enough", R.id.RFolderNamePin, "1234567");
        press(screen, R.id.bRestore);
        assertEquals("Pin not 6 digits", dialog());
        // The refused backup made no folder on the stub.
        assertFalse(Files.exists(stubFiles.resolve("serviceremind/long_enough12345")));
    }

    @Test
    public void restoreBringsTheBackupBackIntoStorage() throws Exception {
        // Folder for "other phone #1" with PIN 654321, in the same form that backup produces.
        Path folder = Files.createDirectories(stubFiles.resolve("serviceremind/other_phone_#1654321"));
        Files.writeString(folder.resolve("ServiceRemind.dat"), "R1~010120~5~Restored~~~\nR2~010120~1~Second~~~\n");
        Files.writeString(folder.resolve("ServiceRemind.set"), "30~4~0~10~3\n");
        backup screen = openBackup();
        fill(screen, R.id.RFolderName, "other phone #1", R.id.RFolderNamePin, "654321");
        press(screen, R.id.bRestore);

        // Restore writes both files into storage. On the next start the first restored record is
        // shown, and the second, with 1 week against warn value 4, is due.
        assertEquals("SETTINGS Restore Complete!", dialog());
        assertEquals(Arrays.asList("30~4~0~10~3"), lines("ServiceRemind.set"));
        MainActivity main = start();
        assertEquals("R1", text(main, R.id.JobNumber));
        assertEquals("Restored", text(main, R.id.Name));
        assertEquals("Service(s) due...\n\nR2 - Second\n", dialog());
    }

    @Test
    public void restoreOfAnUnknownFolderSaysBackupNotFound() throws Exception {
        backup screen = openBackup();
        // No such folder exists on the stub, so nothing is restored and both local records stay.
        fill(screen, R.id.RFolderName, "nobody's folder", R.id.RFolderNamePin, "111111");
        press(screen, R.id.bRestore);

        assertEquals("Backup not found!", dialog());
        assertEquals(2, lines("ServiceRemind.dat").size());
    }
}
