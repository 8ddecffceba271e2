/*
 * Tests of the settings and register screens, each opened from the main screen's menu. Settings
 * loads the six-field settings line into its text fields and sound choice, and clicking a sound
 * button plays a preview. Its Done button writes the line and ends the app, and the next
 * main-screen start uses the new values. Register shows an ID and copies it to the clipboard,
 * refuses a wrong number without writing a registration file, and opens a web page.
 */
package com.calralix.serviceremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class SettingsRegisterTest extends Host {

    @Test
    public void settingsShowsPreviewsAndWritesTheFileKeepingDoneDecrement() throws Exception {
        // The third field, 1, is written back unchanged, while the other fields come from the
        // form.
        files("40~3~1~9~2~0", MainActivityTest.record("J1", 4, "Alice"));
        MainActivity main = start();
        menu(main, R.id.action_settings);
        settings screen = follow(main, settings.class);

        assertEquals("40", text(screen, R.id.ResetWeeks));
        assertEquals("3", text(screen, R.id.WeeksWarn));
        assertEquals("9", text(screen, R.id.HourWarn));
        RadioGroup sounds = screen.findViewById(R.id.SoundChoice);
        // Sound value 2 checks the Sound2 button.
        assertEquals(R.id.Sound2, sounds.getCheckedRadioButtonId());

        // Each sound button plays a preview: Sound5 starts its sound, Sound6 ends that player and
        // creates a new one, and Sound0 creates none.
        click(screen, R.id.Sound5);
        assertEquals(R.id.Sound5, sounds.getCheckedRadioButtonId());
        assertEquals(R.raw.servicedue_lady3, shadowOf(players.get(0)).getSourceResId());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        click(screen, R.id.Sound6);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.raw.dtmf, shadowOf(players.get(1)).getSourceResId());
        click(screen, R.id.Sound0);
        assertEquals(2, players.size());

        type(screen, R.id.ResetWeeks, "30");
        type(screen, R.id.WeeksWarn, "4");
        type(screen, R.id.HourWarn, "10");
        assertExits(() -> click(screen, R.id.bDone));
        // Sound0, chosen last, is stored as 0.
        assertEquals(Arrays.asList("30~4~1~10~0~0"), lines("ServiceRemind.set"));

        MainActivity next = start();
        // The warn value is now 4, so the 4-week record becomes due.
        assertEquals("Service(s) due...\n\nJ1 - Alice\n", dialog());
        click(next, R.id.bReset);
        assertEquals("30", text(next, R.id.Weeks));
    }

    @Test
    public void settingsWithoutASettingsFileShowAndWriteTheDefaults() throws Exception {
        write("ServiceRemind.dat", MainActivityTest.record("J1", 4, "Alice"));
        // Built directly with no settings file, the screen shows the defaults, and default sound 1
        // checks Sound1.
        settings screen = Robolectric.buildActivity(settings.class).setup().get();

        assertEquals("52", text(screen, R.id.ResetWeeks));
        assertEquals(R.id.Sound1, ((RadioGroup) screen.findViewById(R.id.SoundChoice)).getCheckedRadioButtonId());
        assertExits(() -> click(screen, R.id.bDone));
        assertEquals(Arrays.asList("52~2~0~11~1~0"), lines("ServiceRemind.set"));
    }

    @Test
    public void registerShowsTheIdAndRefusesAWrongNumber() throws Exception {
        MainActivity main = MainActivityTest.startWith(MainActivityTest.record("J1", 10, "A"));
        assertExits(() -> menu(main, R.id.action_register));
        register screen = follow(main, register.class);

        String id = text(screen, R.id.et_YourID);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The shown ID is also the clipboard's first item.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Your ID has been copied to clipboard ready to paste", dialog());

        type(screen, R.id.et_RegNumber, "12345");
        // A wrong number shows an error, and no ServiceRemind.reg is written.
        click(screen, R.id.bSubmitReg);
        assertEquals("Sorry. Invalid registration number!", dialog());
        assertFalse(file("ServiceRemind.reg").exists());

        click(screen, R.id.bBrowser);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://backup-host.example/service-remind.php", web.getDataString());
        // Done ends the app with status 0.
        assertExits(() -> click(screen, R.id.bDone));
    }
}
