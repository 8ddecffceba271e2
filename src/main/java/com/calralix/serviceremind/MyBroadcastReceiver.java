package com.calralix.serviceremind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class MyBroadcastReceiver extends BroadcastReceiver{
	MediaPlayer mp = null;
	MediaPlayer mp1 = null;
	/**
	 * These are parallel arrays indexed by record number, holding at most 500 records.
	 */
	public String[]   DataJobNumber   = new String[500];
	public String[]   DataInstallDate = new String[500];
	public String[]   DataWeeks = new String[500];
	public String[]   DataName = new String[500];
	public String[]   DataAddress1 = new String[500];
	public String[]   DataAddress2 = new String[500];
	public String[]   DataPostCode = new String[500];
	public String[]   DataPhone = new String[500];
	public String[]   DataPanel = new String[500];
	public String[]   DataNotes = new String[500];
	
    // The defaults that MainActivity writes, kept when no settings file can be read.
    public String SettingWeeks = "52";
    public String SettingRemind = "2";
    public String SettingDoneDecrement = "0";
    public String SettingNotifyHour = "11";
    public String SettingNotifySound = "1";

	public int CurrentRecNumber=0;
	public int MaxRecNumber;
	public int cnt;
	
	public String Today="";
	public int MyHour;
	Context context;
	
	void WhatDayIsIt()
	{
    	// Get time //
    	Calendar calendar = Calendar.getInstance();
    	
    	// What day is it? //
    	int DayOfWeek=calendar.get(Calendar.DAY_OF_WEEK); 

    	// What hour is it right now? //
    	MyHour = calendar.get(Calendar.HOUR_OF_DAY);
    	
    	// Check if it's Monday  or Friday //
    	switch(DayOfWeek)
    	{
    		// On other days Today keeps its previous value.
    		case Calendar.MONDAY:
    			Today="Monday"; break; 
    	
    		case Calendar.FRIDAY:
    			Today="Friday"; break; 

    		default:
    	}
	}
	
	
	//////////////////////
	// Read all records //
	//////////////////////
	
	void ReadRecords()
	{
		CurrentRecNumber=0;
	
	  try 
	  {    	  
		  File myfile = new File(Environment.getExternalStorageDirectory()+"/ServiceRemind/ServiceRemind.dat");
		  FileInputStream fileIS = new FileInputStream(myfile);
		  BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
		  cnt=0;

		  while(true)
		  {
			  // Read rows one line at a time from text file //
			  String OneLineInFile = buf.readLine();
			  
			  // Exit if end of file //
			  if (OneLineInFile==null) {break;}

			  // Split line in to fields //
			  String [] Field=OneLineInFile.split("~");
			  
			  // Fields are split on "~" in this fixed order, with phone last. A missing weeks
			  // field becomes "0" so that later parsing of it succeeds; other missing fields
			  // become "".
			  if (Field.length>0) {DataJobNumber[cnt]=Field[0].trim();} else {DataJobNumber[cnt]="";}
			  if (Field.length>1) {DataInstallDate[cnt]=Field[1].trim();} else {DataInstallDate[cnt]="";}
			  if (Field.length>2) {DataWeeks[cnt]=Field[2].trim();} else {DataWeeks[cnt]="0";}
			  if (Field.length>3) {DataName[cnt]=Field[3].trim();} else {DataName[cnt]="";}
			  if (Field.length>4) {DataAddress1[cnt]=Field[4].trim();} else {DataAddress1[cnt]="";}
			  if (Field.length>5) {DataAddress2[cnt]=Field[5].trim();} else {DataAddress2[cnt]="";}
			  if (Field.length>6) {DataPostCode[cnt]=Field[6].trim();} else {DataPostCode[cnt]="";}
			  if (Field.length>7) {DataPanel[cnt]=Field[7].trim();} else {DataPanel[cnt]="";}
			  if (Field.length>8) {DataNotes[cnt]=Field[8].trim();} else {DataNotes[cnt]="";}
			  if (Field.length>9) {DataPhone[cnt]=Field[9].trim();} else {DataPhone[cnt]="";}

			  // Advance to next record //
			  cnt++;
		  }

		  // Close file //
		  buf.close();
		  
		  // This is reached only after a full read. If the file is missing, the record count keeps
		  // its previous value.
		  MaxRecNumber=cnt;
		  
	  }
	  catch (FileNotFoundException e) { e.printStackTrace(); }
	  catch (IOException e) { e.printStackTrace(); }
	}

	

	///////////////////////
	// Write all records //
	///////////////////////
	
	void WriteRecords()
	{
	  try 
	  {
				// Get the data directory as a File object //
				File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");

				// If directory does not exist, create it //
				if (!root.exists()) {root.mkdirs();}
			
				// Get instance of File //
				final File gpxfile = new File(root, "/ServiceRemind.dat");

				// Create FileWriter object //
				FileWriter writer = new FileWriter(gpxfile);

				// Write out all records //
				cnt=0;
				while (cnt<MaxRecNumber) 
				{
					// Field order here must match ReadRecords. The three trailing spare fields are
					// never read back.
					writer.write(DataJobNumber[cnt]+"~"+ DataInstallDate[cnt]+"~"+ DataWeeks[cnt]+"~"+ DataName[cnt]+"~"+ DataAddress1[cnt]+"~"+ DataAddress2[cnt]+"~"+ DataPostCode[cnt]+"~"+ DataPanel[cnt]+"~"+ DataNotes[cnt]+"~"+ DataPhone[cnt]+"~Spare2~Spare3~Spare4\n");
					cnt++;
				}

				// Flush writer and close the file //
				writer.flush();
				writer.close();
			} 

	  catch (Exception e) { e.printStackTrace(System.err); } // Catch exceptions //

	}
	

	//////////////////////
	// Read the settings //
	//////////////////////
	
	void ReadSettings()
	{
			  
	  try 
	  {    	  
		 // Open ServiceRemind settings file //
		 File myfile = new File(Environment.getExternalStorageDirectory()+"/ServiceRemind/ServiceRemind.set");

		 // Construct BufferedReader from FileInputStream //
		 FileInputStream fileIS = new FileInputStream(myfile);
		 BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));

		 // Read rows one line at a time from text file //
		 while(true)
		 {
			 String OneLineInFile = buf.readLine();
			  
			 // Exit if end of file //
			 if (OneLineInFile==null) {break;}

			String [] MySettings=OneLineInFile.split("~");

			// Each line overwrites all five settings, so the last line wins. A line with fewer
			// than five fields throws, which the empty catch swallows, leaving the earlier fields
			// of that line assigned.
			SettingWeeks=MySettings[0].trim(); 
			SettingRemind=MySettings[1].trim();
		    SettingDoneDecrement=MySettings[2].trim();
		    SettingNotifyHour=MySettings[3].trim();
		    SettingNotifySound=MySettings[4].trim();
		 }
		  
		 buf.close();      	  

		 } 
		 catch (IOException e) {e.printStackTrace(System.err);} 
		 catch (ArrayIndexOutOfBoundsException e){}	  
	}	

	
	
	///////////////////////
	// Write the settings //
	///////////////////////
	
	void WriteSettings()
	{
	try 
	{
		File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");

		final File gpxfile  = new File(root, "/ServiceRemind.set");
			
		// Create FileWriter object //
		FileWriter writer = new FileWriter(gpxfile);

		// Write out the settings line //
		writer.write(SettingWeeks + "~" +  SettingRemind + "~" + SettingDoneDecrement + "~" + SettingNotifyHour + "~" + SettingNotifySound + "~0" + "\n");
					
		// Flush writer and close the file //
		writer.flush();
		writer.close();     	
	} 
	catch (Exception e) 
	{
		System.out.println("DEBUG> *EXCEPTION*");
		e.printStackTrace(System.err);
	}		
	}

	////////////////////
	// Do weeks check //
	////////////////////
	
	void DoWeeksCheck()
	{
		cnt=0;
		
		while (cnt<MaxRecNumber)
		{
			// At the notify hour, sound the alert if weeks remaining is at or below the reminder threshold //
			try
			{
				int WeeksLeft = Integer.parseInt(DataWeeks[cnt]);
				// An alert needs three things: the current hour equals the notify hour, the weeks are
				// at or below the remind value, and the notify hour is above 0. A notify hour of 0
				// therefore turns alerts off. The same player is started once for each matching
				// record. Weeks that are not a number never fall due.
				if ((MyHour==Integer.parseInt(SettingNotifyHour))&&(WeeksLeft<=(Integer.parseInt(SettingRemind)))&&(Integer.parseInt(SettingNotifyHour)>0)) 
				{
					if (mp!=null) {mp.start();}
				} 
			}
			catch (NumberFormatException e) {}
			cnt++;
		} 
	}	
	
	
	void Vibrate()
	{
		// The pattern alternates off and on durations in milliseconds, starting with no delay.
		// Passing -1 plays it once without repeating.
		long[] pattern1 = { 0, 50, 100, 50, 100, 80 };

	    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern1, -1);
	}
	

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Release any sound currently in use and do memory cleanup //
		if (mp!=null) {mp.release();} 
		
		// Settings must be loaded first, because the sound switch below parses SettingNotifySound.
		ReadSettings();
		ReadRecords();
		WhatDayIsIt();

		// Get what sound to play from settings //
		switch(Integer.parseInt(SettingNotifySound))
		{
			// Any value outside 1 to 7 creates no new player.
			case 1: mp = MediaPlayer.create(context, R.raw.servicedue_me); break;
			case 2: mp = MediaPlayer.create(context, R.raw.servicedue_man); break;
			case 3: mp = MediaPlayer.create(context, R.raw.servicedue_lady1); break;
			case 4: mp = MediaPlayer.create(context, R.raw.servicedue_lady2); break;
			case 5: mp = MediaPlayer.create(context, R.raw.servicedue_lady3); break;
			case 6: mp = MediaPlayer.create(context, R.raw.dtmf); break;
			case 7: mp = MediaPlayer.create(context, R.raw.bipbopbip); break;
			default:
		} 

		// Do automatic decrementing of remaining weeks //
		if (Today.equals("Monday")&&(SettingDoneDecrement.equals("0")))
		{
			cnt=0;
			
			while (cnt<MaxRecNumber)
			{
				// Only allow steps down to zero remaining weeks; weeks that are not a number stay as they are //
				try
				{
					int WeeksLeft = Integer.parseInt(DataWeeks[cnt]);
					if (WeeksLeft>0) {WeeksLeft--;} 
					DataWeeks[cnt]=Integer.toString(WeeksLeft);
				}
				catch (NumberFormatException e) {}
				cnt++;
			}	
			
			SettingDoneDecrement="1"; 

			// Records and settings are both saved here, so the reduced weeks and the "1" flag
			// persist together across broadcasts.
			WriteRecords();
			WriteSettings();
		}
		
		// Enable decrement again on new week //
		if (Today.equals("Friday")&&(SettingDoneDecrement.equals("1")))
		{
			// The flag is re-armed on Friday, so the following Monday decrements again.
			SettingDoneDecrement="0"; 
			WriteSettings();
		}
		
		// Do a weeks check to see if warning should come on //
		DoWeeksCheck();
	}
}
