/*
 * Copies the app's service records and settings between local storage and a folder on a web
 * server. onCreate loads the tilde-separated record file into the parallel Data arrays and the
 * settings file into the Setting fields. The Backup and Restore buttons then hand DoBackup or
 * DoRestore to a single background worker. DoBackup sends each record and then the settings as
 * separate GET requests, and DoRestore downloads both files and writes them over the local copies.
 * Worker code reaches the screen only through ShowMessage and PopulateInfo, which pass MyMessage
 * and ReplyLine to the UI thread.
 */
package com.calralix.serviceremind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class backup extends Activity
{
	
	/**
	 * Text for the next ShowMessage call; set it first, because ShowMessage reads it at the moment
	 * it is called.
	 */
	public String MyMessage;
	
	/**
	 * Latest reply line from the server, passed to PopulateInfo for display.
	 */
	public String ReplyLine;
	
	/**
	 * BackupFolder starts as the name typed on screen; DoBackup turns it into the underscored name
	 * with the PIN appended, while DoRestore only underscores it and adds the PIN when building
	 * each URL.
	 */
	public String BackupFolder, BackupFolderPin, BackupData, BackupSettings, BackupSaveType;
	
	/**
	 * Five settings taken from the last line of the settings file, in file order; they stay null
	 * if that file cannot be read.
	 */
	public String SettingWeeks, SettingRemind, SettingDoneDecrement, SettingNotifyHour, SettingNotifySound;
	
	/**
	 * MaxRecNumber is the number of records ReadRecords loaded and bounds DoBackup's loop;
	 * recordIndex is that loop's position.
	 */
	public int MaxRecNumber, recordIndex;

	
	/**
	 * Running line count while ReadRecords fills the arrays.
	 */
	public int cnt;	
	
    /**
     * Parallel arrays: index i of every array belongs to line i of the data file, filled field by
     * field in the order ReadRecords maps them.
     */
    public String[] DataJobNumber = new String[500];
    public String[] DataInstallDate = new String[500];
    public String[] DataWeeks = new String[500];
    public String[] DataName = new String[500];
    public String[] DataAddress1 = new String[500];
    public String[] DataAddress2 = new String[500];
    public String[] DataPostCode = new String[500];
    public String[] DataPhone = new String[500];
	public String[] DataPanel = new String[500];
	public String[] DataNotes = new String[500];
    public int CurrentRecNumber = 0;
    public String[] RecLine = new String[500];	
    public boolean AddingNew = false;	
    
    
    /**
     * Base address for every request; the serviceremind.server system property overrides the
     * default.
     */
    public String MyWebServer = System.getProperty("serviceremind.server", "https://backup-host.example");
    
    // Backup and restore talk to the web server here, one after the other, away from the screen
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    
    
	/**
	 * Copies MyMessage before posting, so a worker that sets a new message right afterwards does
	 * not change a dialog that is still waiting to be shown. The dialog goes through the UI thread
	 * because DoBackup and DoRestore call this from the worker, and its OK button only closes it.
	 */
	void ShowMessage()
	{
       final String message = MyMessage;
       runOnUiThread(new Runnable()
       {
          public void run()
          {
             // A screen that has been left shows no more messages
             if (isFinishing()) {return;}

             AlertDialog.Builder builder = new AlertDialog.Builder(backup.this);
             builder
             		.setMessage(message)
             		.setCancelable(false)
             		.setPositiveButton("OK",new DialogInterface.OnClickListener() 
             			{
             				public void onClick(DialogInterface dialog,int id) 
             				{
				
	             			}
              		});

             final AlertDialog alert = builder.create();
             alert.show();		
          }
       });
	}	
	

    /**
     * Splits each line of ServiceRemind.dat on ~ into up to ten trimmed fields, and missing fields
     * become empty except weeks, which becomes "0". For example, "J7~~4" gives job J7, an empty
     * install date and weeks 4. "J7~~~" gives a single field, because split drops trailing empty
     * strings, so weeks becomes "0".
     */
    void ReadRecords()
    {
        CurrentRecNumber = 0;
        try {
            File myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.dat");
            FileInputStream fileIS = new FileInputStream(myfile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
            String OneLineInFile;
			cnt = 0;
			while ((OneLineInFile = buf.readLine()) != null) {
				String Field[] = OneLineInFile.split("~");

				if (Field.length>0) {
					DataJobNumber[cnt] = Field[0].trim();
				} else {
					DataJobNumber[cnt] = "";
				}
				if (Field.length>1) {
					DataInstallDate[cnt] = Field[1].trim();
				} else {
					DataInstallDate[cnt] = "";
				}
				if (Field.length>2) {
					DataWeeks[cnt] = Field[2].trim();
				} else {
					DataWeeks[cnt] = "0";
				}
				if (Field.length>3) {
					DataName[cnt] = Field[3].trim();
				} else {
					DataName[cnt] = "";
				}
				if (Field.length>4) {
					DataAddress1[cnt] = Field[4].trim();
				} else {
					DataAddress1[cnt] = "";
				}
				if (Field.length>5) {
					DataAddress2[cnt] = Field[5].trim();
				} else {
					DataAddress2[cnt] = "";
				}
				if (Field.length>6) {
					DataPostCode[cnt] = Field[6].trim();
				} else {
					DataPostCode[cnt] = "";
				}
				if (Field.length>7) {
					DataPanel[cnt] = Field[7].trim();
				} else {
					DataPanel[cnt] = "";
				}
				if (Field.length>8) {
					DataNotes[cnt] = Field[8].trim();
				} else {
					DataNotes[cnt] = "";
				}
				if (Field.length>9) {
					DataPhone[cnt] = Field[9].trim();
				} else {
					DataPhone[cnt] = "";
				}
				cnt=cnt+1;
            }
            buf.close();

        // Set only after the whole file is read, so after a read error it keeps its earlier value
        // (zero at first) and a backup sends no records.
        MaxRecNumber = cnt;
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			Toast.makeText(this, "** ERROR READING DATA **", Toast.LENGTH_LONG).show();
		}
		catch (IOException e) 
         {
			Toast.makeText(this, "IOException", Toast.LENGTH_LONG).show();				
            e.printStackTrace();
         }	

    }	

	
	
	/**
	 * Each line overwrites all five settings, so the last line wins. A line with fewer than five
	 * fields throws while indexing, and the catch swallows it after the earlier fields were set:
	 * "4~2" sets weeks to 4 and remind to 2, and leaves the other three as they were.
	 */
	void ReadSettings()
	{
		
		try 
		{
			File myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.set");
			FileInputStream fileIS = new FileInputStream(myfile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
            String OneLineInFile;
           
				while ((OneLineInFile = buf.readLine()) != null) 
				{
					String MySettings[] = OneLineInFile.split("~");
				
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
		catch (ArrayIndexOutOfBoundsException ee)
		{
			// SOMETHING NOT RIGHT !
		}
		
	}	
	
	
	/**
	 * Copies ReplyLine before posting to the UI thread, so each reply line replaces the info text
	 * in turn and the last one stays on screen.
	 */
	void PopulateInfo()
	{
		final String info = ReplyLine;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				TextView fInfo = (TextView)findViewById(R.id.tInfo);
				fInfo.setText(info);
			}
		});
	}

	
	/**
	 * Runs on the worker. Checks the folder name and PIN, then sends every record and finally the
	 * settings, each as one GET request whose reply lines go to the info text. The first
	 * IOException shows a retry message and stops the whole backup.
	 */
	void DoBackup()
	{
		EditText bFolderName = (EditText)findViewById(R.id.BFolderName);
		BackupFolder = bFolderName.getText().toString();

		if (BackupFolder.length()<10) 
		{
			MyMessage = "Min 10 characters !";
			ShowMessage();			
			return;
		}
			
		// PIN
		
		EditText bFolderNamePin = (EditText)findViewById(R.id.BFolderNamePin);
		BackupFolderPin = bFolderNamePin.getText().toString();

		// Only the length is checked, so any six characters pass as a PIN.
		if (BackupFolderPin.length()!=6) 
		{
			MyMessage = "Pin not 6 digits";
			ShowMessage();			
			return;
		}
		
		
		// ADD YOUR KEY TO FOLDER NAME
		
		BackupFolder = BackupFolder.replace(" ", "_") + BackupFolderPin;
			

		if (BackupFolder.length()<10) 
		{
			MyMessage = "At least 10 characters needed!";
			ShowMessage();			
			return;
		}	
		
		
		
			
		try {
												
			recordIndex=0;	
			while (recordIndex<MaxRecNumber) 
			{

				
				// Record 0 must go first, because it alone carries type N. With no records loaded
				// the loop sends nothing, and only the settings go up.
				if (recordIndex<1) 
				{  
					// NEW 
					BackupSaveType = "N";	
				} 
				else  
				{ 	
					// APPEND
					BackupSaveType = "A";
				}

				// Fields go in file order, with phone last and ~~~ after it. The whole line is
				// then encoded as one query value, so its tildes and spaces survive in the URL.
				BackupData = DataJobNumber[recordIndex] + "~"
								+ DataInstallDate[recordIndex] + "~"
								+ DataWeeks[recordIndex] + "~"
								+ DataName[recordIndex] + "~"
								+ DataAddress1[recordIndex] + "~"
								+ DataAddress2[recordIndex] + "~"
								+ DataPostCode[recordIndex] + "~"
								+ DataPanel[recordIndex] + "~"
								+ DataNotes[recordIndex] + "~"
								+ DataPhone[recordIndex] 
								+ "~~~";
				// Escape the text for the query
				BackupData = URLEncoder.encode(BackupData, "UTF-8");
				
		    	// The folder name is encoded on its own: "my van jobs" with PIN 123456 becomes
		    	// my_van_jobs123456. The save type is a single letter and is added as it is.
		    	URL url = new URL(MyWebServer + "/serviceremind/index.php?folder=" + URLEncoder.encode(BackupFolder, "UTF-8") + "&savetype=" + BackupSaveType + "&data=" + BackupData);
		    	// Opening the stream sends the request, and every reply line is shown before the
		    	// next record is sent, so requests go strictly one after another.
		    	BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		    	while((ReplyLine = in.readLine()) != null) 
		    	{
			    	PopulateInfo();
		    	}
		    	in.close();
		    	recordIndex=recordIndex+1;
			}
		} 
		catch (MalformedURLException e) 
		{
			// A malformed URL is only logged, and control goes on to the settings upload.
			System.out.println("DEBUG> *MALFORMED*");
		} 
		catch (IOException e) 
		{
			MyMessage = "Oh Dear. Something went wrong. Have another go.";
			ShowMessage();			
			System.out.println("DEBUG> *IO EXCEPTION*");
			return;
		} 			
			
			
			
			
			
		// SETTINGS	
			
		try 
		{
										
			// Five ~-separated values in the order ReadSettings read them; a setting that was
			// never read is concatenated as the text null.
			BackupSettings = SettingWeeks + "~" + SettingRemind + "~" + SettingDoneDecrement + "~" + SettingNotifyHour + "~" + SettingNotifySound;

			// Escape the text for the query
			BackupSettings = URLEncoder.encode(BackupSettings, "UTF-8");				
				
	    	// The settings request carries no savetype parameter.
	    	URL url = new URL(MyWebServer + "/serviceremind/index.php?folder=" + URLEncoder.encode(BackupFolder, "UTF-8") +"&settings=" + BackupSettings);
	    	BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
	    	while((ReplyLine = in.readLine()) != null) 
	    	{
		    	PopulateInfo();
	    	}
	    	in.close();
	    	
		} 
		catch (MalformedURLException e) 
		{
			System.out.println("DEBUG> *MALFORMED*");
		} 
		catch (IOException e) 
		{
			MyMessage = "Oh Dear. Something went wrong. Have another go.";
			ShowMessage();			
			System.out.println("DEBUG> *IO EXCEPTION*");
			return;
		}	
		
		
		// Reached only when both steps finished without an IOException.
		MyMessage = "Backup Complete!";
		ShowMessage();			

		
	}	
	
	
	
	/**
	 * Runs on the worker. Validates the folder name and PIN as DoBackup does, then downloads
	 * ServiceRemind.dat and ServiceRemind.set from the matching server folder. Each download is
	 * written over the local file of the same name.
	 */
	void DoRestore()
	{
		EditText bFolderName = (EditText)findViewById(R.id.RFolderName);
		BackupFolder = bFolderName.getText().toString();
		
		if (BackupFolder.length()<10) 
		{
			MyMessage = "Min 10 characters !";
			ShowMessage();			
			return;
		}
			
		// PIN
		
		EditText bFolderNamePin = (EditText)findViewById(R.id.RFolderNamePin);
		BackupFolderPin = bFolderNamePin.getText().toString();

		if (BackupFolderPin.length()!=6) 
		{
			MyMessage = "Pin not 6 digits";
			ShowMessage();			
			return;
		}		
		
		// Backups are stored with spaces in the folder name replaced
		BackupFolder = BackupFolder.replace(" ", "_");
			
		
		// DATA			
			
		try 
		{
		    // Rebuilds the folder name DoBackup made, so a name and PIN typed the same way find
		    // it: "my van jobs" with 123456 gives my_van_jobs123456/ServiceRemind.dat.
		    URL u = new URL(MyWebServer + "/serviceremind/" + URLEncoder.encode(BackupFolder + BackupFolderPin, "UTF-8") + "/ServiceRemind.dat");
		    URLConnection conn = u.openConnection();
		    // The length reported by this connection sizes the buffer, and readFully on a second
		    // stream from the same URL fills it exactly.
		    int contentLength = conn.getContentLength();

		    DataInputStream stream = new DataInputStream(u.openStream());

		    byte[] buffer = new byte[contentLength];
		    stream.readFully(buffer);
		    stream.close();

		    DataOutputStream fos = new DataOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.dat"));
		    fos.write(buffer);
		    fos.flush();
		    fos.close();
		}
		catch(FileNotFoundException e) 
		{
			// Any failure here, not only a missing file, shows this message and skips the settings
			// download.
			MyMessage = "Backup not found!";
			ShowMessage();
		    return;
		} 
		catch (IOException e) 
		{
			MyMessage = "Backup not found!";
			ShowMessage();
		    return;
		}
			
		// Shown before the settings download starts, so it appears even if that later step fails.
		MyMessage = "DATA Restore Complete!";
		ShowMessage();		
		
		
		
		
		// SETTINGS	
			
		try 
		{
		    URL u = new URL(MyWebServer + "/serviceremind/" + URLEncoder.encode(BackupFolder + BackupFolderPin, "UTF-8") + "/ServiceRemind.set");
		    URLConnection conn = u.openConnection();
		    int contentLength = conn.getContentLength();

		    DataInputStream stream = new DataInputStream(u.openStream());

		    byte[] buffer = new byte[contentLength];
		    stream.readFully(buffer);
		    stream.close();

		    DataOutputStream fos = new DataOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.set"));
		    fos.write(buffer);
		    fos.flush();
		    fos.close();
		}
		catch(FileNotFoundException e) 
		{
			// NOT FOUND
		    return; 
		} 
		catch (IOException e) 
		{
		    // A failed settings download ends quietly and keeps the data already restored.
		    return; 
		}
			
		MyMessage = "SETTINGS Restore Complete!";
		ShowMessage();			


	}
	

	/**
	 * Loads records and settings before wiring the buttons, so a backup sends what was on disk
	 * when the screen opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);

		
		// Lifts StrictMode limits on the UI thread, where ReadRecords and ReadSettings read files
		// just below.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		ReadRecords();
		ReadSettings();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		
		// BACKUP BUTTON
		Button bBackup = (Button)findViewById(R.id.bBackupNow);
		bBackup.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
				// Queues DoBackup on the single worker, so a second tap waits until any running
				// backup or restore has finished.
				worker.execute(new Runnable()
				{
					public void run()
					{
						DoBackup();
					}
				});
			}						
		});
		
		
		// RESTORE BUTTON
		Button bRestore = (Button)findViewById(R.id.bRestore);
		bRestore.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
				worker.execute(new Runnable()
				{
					public void run()
					{
						DoRestore();
					}
				});
			}						
		});		
		
		
		
		// DONE BUTTON
		Button bOk = (Button)findViewById(R.id.bDone);
		bOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
		        // Ends the whole process, not just this screen.
		        System.exit(0);
			}						
		});					
	
	}		

	@Override
	protected void onDestroy()
	{
		// Lets a backup or restore that is under way finish, then ends the worker
		worker.shutdown();
		super.onDestroy();
	}
	
	
	
	
}
