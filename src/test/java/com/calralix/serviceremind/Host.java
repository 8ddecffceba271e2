/*
 * Shared base for the Robolectric tests. It runs every subclass under RobolectricTestRunner and
 * keeps the app's files in a ServiceRemind folder of external storage. It drives screens the way
 * Android would: starting activities, picking options-menu items, and clicking views, then
 * draining the main looper so that posted work runs. Before each test it records every MediaPlayer
 * the app creates, so tests can check each player's source and state. assertExits installs a
 * SecurityManager for one action so that System.exit becomes a catchable exception, and removes
 * the manager afterwards.
 */
package com.calralix.serviceremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the tests: storage files, the screens, the menu, dialogs, sound and the exit. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /** Every MediaPlayer that the app creates, in order. */
    final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test. The info provider gives every data source a 400 ms duration, so
     * shadow players accept whatever sound the app loads.
     */
    @Before
    public void knowTheMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Each new player is added in creation order, so players.get(0) is the first sound the app
        // made in the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Resolves a name inside the app folder; for example, file("ServiceRemind.dat") is <external
     * storage>/ServiceRemind/ServiceRemind.dat.
     */
    static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), "ServiceRemind/" + name);
    }

    static void write(String name, String text) throws IOException {
        // The folder must exist first because Files.write does not create parent directories.
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the settings line and the records into storage. */
    static void files(String settings, String... records) throws IOException {
        // The settings line gets a trailing newline, but the records are joined with no separator,
        // so each record must carry its own newline.
        write("ServiceRemind.set", settings + "\n");
        write("ServiceRemind.dat", String.join("", records));
    }

    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(file(name).toPath());
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so whatever onCreate reads,
        // writes or shows is done on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks an item of the activity's own options menu. */
    static void menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by the activity's own onCreateOptionsMenu, so findItem sees the same
        // items a user would.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Starts the screen that the activity asked for, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the next intent the activity started and fails unless it names the expected class.
        // That same intent starts the new screen, so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper after the click lets handlers and dialogs posted by the click run
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String dialog() {
        // Gives null when no AlertDialog has been created yet; otherwise it gives the message of
        // the latest one.
        return ShadowAlertDialog.getLatestAlertDialog() == null
                ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs an action that must end the app; System.exit would end the JVM that runs the tests. */
    static void assertExits(Runnable action) {
        // checkPermission allows everything so that installing this manager blocks nothing else.
        // Only checkExit throws, and it carries the exit status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if the action returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // Only exit status 0 passes; any other status fails this assertion.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally lets later tests, and the JVM itself, exit normally
            // even after a failure.
            System.setSecurityManager(null);
        }
    }
}
