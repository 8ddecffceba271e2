/*
 * Lets the user edit the reminder settings on one screen. On creation it loads a single
 * "~"-separated line from ServiceRemind.set on external storage into five string fields. It then
 * shows three of those fields in text boxes and the sound field as a checked radio button, and
 * wires the click handlers. Radio clicks change the sound field in memory and preview the clip
 * through one shared MediaPlayer. Nothing reaches disk until the Done button, which rebuilds the
 * line from the text boxes and fields and ends the process if the write succeeds.
 */
package com.calralix.serviceremind;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class settings extends Activity {
    // The defaults that MainActivity writes, kept when no settings file can be read.
    public String SettingWeeks = "52";
    public String SettingRemind = "2";
    public String SettingDoneDecrement = "0";
	public String SettingNotifyHour = "11";
	public String SettingNotifySound = "1";
    
	MediaPlayer mp;
	
    void ReadSettings()
    {
        try
        {
            // Open and read the settings file.
        	File myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.set");
            // A missing file throws FileNotFoundException, which is an IOException, so every field
            // keeps its default.
            FileInputStream fileIS = new FileInputStream(myfile);
        	BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
            String OneLineInFile = null;
            
            // Each line overwrites all five fields, so the last well-formed line wins; an empty
            // file leaves the defaults untouched.
            while ((OneLineInFile = buf.readLine()) != null) {
            	// Fields past the fifth are ignored, such as the trailing "0" that WriteSettings
            	// appends.
            	String[] MySettings = OneLineInFile.split("~");

            	// Fields are assigned in order, so a short line such as "52~2~0" sets weeks,
            	// remind and decrement, then throws at index 3. That leaves hour and sound at
            	// their earlier values and skips any later lines.
            	SettingWeeks = MySettings[0].trim();
            	SettingRemind = MySettings[1].trim();
            	SettingDoneDecrement = MySettings[2].trim();
            	SettingNotifyHour = MySettings[3].trim();
            	SettingNotifySound = MySettings[4].trim();
                }
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace(System.err); 
        }
        catch (ArrayIndexOutOfBoundsException e) 
        { 
        	// Catch any array index problems.
        } 

    }

    void PopulateForm()
    {
    	// Text is copied as stored, with no check that it is a number.
    	EditText fWeeks = (EditText)findViewById(R.id.ResetWeeks);
        fWeeks.setText(SettingWeeks);
        
    	EditText fWeeksWarn = (EditText)findViewById(R.id.WeeksWarn);
        fWeeksWarn.setText(SettingRemind);
        
    	EditText fNotifyHour = (EditText)findViewById(R.id.HourWarn);
        fNotifyHour.setText(SettingNotifyHour);
		// At most one button ends up checked; a value outside "0" to "7" leaves none checked.
		if (SettingNotifySound.equals("0"))
		{
			RadioButton Sound0 = (RadioButton)findViewById(R.id.Sound0);
			Sound0.setChecked(true);
		}
		if (SettingNotifySound.equals("1"))
		{
			RadioButton Sound1 = (RadioButton)findViewById(R.id.Sound1);
			Sound1.setChecked(true);
		}
		if (SettingNotifySound.equals("2"))
		{
			RadioButton Sound2 = (RadioButton)findViewById(R.id.Sound2);
			Sound2.setChecked(true);
		}
		if (SettingNotifySound.equals("3"))
		{
			RadioButton Sound3 = (RadioButton)findViewById(R.id.Sound3);
			Sound3.setChecked(true);
		}
		if (SettingNotifySound.equals("4"))
		{
			RadioButton Sound4 = (RadioButton)findViewById(R.id.Sound4);
			Sound4.setChecked(true);
		}
		if (SettingNotifySound.equals("5"))
		{
			RadioButton Sound5 = (RadioButton)findViewById(R.id.Sound5);
			Sound5.setChecked(true);
		}
		if (SettingNotifySound.equals("6"))
		{
			RadioButton Sound6 = (RadioButton)findViewById(R.id.Sound6);
			Sound6.setChecked(true);
		}
		if (SettingNotifySound.equals("7"))
		{
			RadioButton Sound7 = (RadioButton)findViewById(R.id.Sound7);
			Sound7.setChecked(true);
		}
		
    }

	/**
	 * Only the three text fields are taken from the form. SettingDoneDecrement is written back as
	 * it was read, and SettingNotifySound as last set by a radio button click. Returns false, and
	 * says so, when the file can't be written.
	 */
	boolean WriteSettings()
	{
    	// Values are taken exactly as typed, untrimmed and unchecked; ReadSettings trims them
    	// again on the next load.
    	EditText fResetWeeks = (EditText)findViewById(R.id.ResetWeeks);
    	SettingWeeks = fResetWeeks.getText().toString();

    	EditText fSettingRemind = (EditText)findViewById(R.id.WeeksWarn);
    	SettingRemind = fSettingRemind.getText().toString();

    	EditText fSettingNotifyHour = (EditText)findViewById(R.id.HourWarn);
    	SettingNotifyHour = fSettingNotifyHour.getText().toString();

		try 
		{
            // Only the file is created here; if the ServiceRemind folder does not exist, the
            // FileWriter throws and the catch below reports failure.
            File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");
            File gpxfile = new File(root, "/ServiceRemind.set");
            
            // FileWriter without an append flag replaces the whole file, so after a successful
            // write it holds only the one line written here.
            FileWriter writer = new FileWriter(gpxfile);
            
            // With the default values this writes "52~2~0~11~1~0" followed by a newline.
            writer.write(
            		SettingWeeks + "~" + 
            		SettingRemind + "~" + 
            		SettingDoneDecrement + "~" +  
            		SettingNotifyHour + "~" +  
            		SettingNotifySound + "~" +  
            		"0" +  
            		"\n"
            		);
            
            writer.flush();
            writer.close();
            return true;
		} 
		catch (Exception e) 
		{
			System.out.println("DEBUG> *EXCEPTION*");
			e.printStackTrace(System.err);
			Toast.makeText(this, "** SETTINGS NOT SAVED **", Toast.LENGTH_SHORT).show();
			return false;
		}
		
	}
	
	/**
	 * Value "0" and unknown values play nothing. The last player is released before it is
	 * replaced, so two clips never overlap.
	 */
	void PlaySound()
	{
		if (SettingNotifySound.equals("1"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.servicedue_me);
			mp.start();
		}
		if (SettingNotifySound.equals("2"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.servicedue_man);
			mp.start();
		}
		if (SettingNotifySound.equals("3"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.servicedue_lady1);
			mp.start();
		}
		if (SettingNotifySound.equals("4"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.servicedue_lady2);
			mp.start();
		}
		if (SettingNotifySound.equals("5"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.servicedue_lady3);
			mp.start();
		}
		if (SettingNotifySound.equals("6"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.dtmf);
			mp.start();
		}
		if (SettingNotifySound.equals("7"))
		{
			if (mp != null)
			{ mp.release(); }
			mp = MediaPlayer.create(this, R.raw.bipbopbip);
			mp.start();
		}
		
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PopulateForm looks views up with findViewById, so it must run after the layout is set,
        // and after ReadSettings, or the form would show the defaults instead of the file's
        // values.
        setContentView(R.layout.settings);
        ReadSettings();
        PopulateForm();
        
        // Keeps the keyboard closed when the screen opens, even though it contains text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Set up events for all radio buttons.
        Button bSound0 = (Button)findViewById(R.id.Sound0);
        // The silent choice only sets the value and skips PlaySound, so no preview starts and a
        // clip already playing is not stopped.
        bSound0.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "0";
    		}
    	});
        
        // Each radio button is looked up as a Button, which works because RadioButton extends
        // Button; only the click listener is needed.
        Button bSound1 = (Button)findViewById(R.id.Sound1);
        bSound1.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "1";
    			PlaySound();
    		}
    	});

        Button bSound2 = (Button)findViewById(R.id.Sound2);
        bSound2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "2";
    			PlaySound();
    		}
    	});

        Button bSound3 = (Button)findViewById(R.id.Sound3);
        bSound3.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "3";
    			PlaySound();
    		}
    	});
        
        Button bSound4 = (Button)findViewById(R.id.Sound4);
        bSound4.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "4";
    			PlaySound();
    		}
    	});

        Button bSound5 = (Button)findViewById(R.id.Sound5);
        bSound5.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "5";
    			PlaySound();
    		}
    	});

        Button bSound6 = (Button)findViewById(R.id.Sound6);
        bSound6.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "6";
    			PlaySound();
    		}
    	});

        Button bSound7 = (Button)findViewById(R.id.Sound7);
        bSound7.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SettingNotifySound = "7";
    			PlaySound();
    		}
    	});
        
        Button bOk = (Button)findViewById(R.id.bDone);
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On failure WriteSettings has already shown a toast, and the screen stays open so
                // the user can correct the values and retry.
                if (WriteSettings())
                {
                    // System.exit ends the whole app process, not just this activity.
                    System.exit(0);
                }
                
            }
        });

	}	

	
}
