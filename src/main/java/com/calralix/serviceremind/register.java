/*
 * Unlocks the PRO version by matching a typed registration number against a number derived from
 * the device ID. onCreate calls GetID first, which shows the ID and computes Calculated, and only
 * then GetRegStatus, which compares the saved registration file with Calculated. The order matters
 * because that check reads Calculated. If the device is not yet registered, the ID goes to the
 * clipboard, and the Register button saves the number once it matches.
 */
package com.calralix.serviceremind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class register extends Activity
{
	
	public String RegNumber;
	/**
	 * Last line of the registration file, compared as text with Calculated.
	 */
	public String RegIdCode;
	public String BackupFolder;	
	public boolean Registered = false;
	public String MyMessage;
	
	/**
	 * Sum of per-character weights over the uppercased device ID; set by GetID and read by
	 * GetRegStatus and WriteRegFile.
	 */
	public Integer Calculated;	
	public String deviceId;
	

	
	private ClipboardManager myClipboard;
	private ClipData myClip;	
	
	public String ReplyLine;


	/**
	 * Keeps only the last line of ServiceRemind.reg; a missing or unreadable file leaves
	 * Registered false.
	 */
	void GetRegStatus()
	{
		
		try 
		{
			File myfile;
			
			myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.reg");
			FileInputStream fileIS = new FileInputStream(myfile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
            String readString;
           
				while ((readString = buf.readLine()) != null)
				{
					RegIdCode = readString;
				}
				
			buf.close();

			if(RegIdCode.equals(String.valueOf(Calculated))) 
			{ 
				Registered = true; 
			} 
			else 
			{
				Registered = false;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace(System.err);
			Registered = false;
		}
		catch (ArrayIndexOutOfBoundsException ee)
		{
			// SOMETHING NOT RIGHT !
			Registered = false;
		}		
		
	}
	


	void GetID()
	{
		// The fallback ID is used when the platform returns none or an empty string.
		deviceId  = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		if ((deviceId==null) || (deviceId.isEmpty())) deviceId = "CD310567";
		
		deviceId = deviceId.toUpperCase();

		Calculated = 0;
		// Each character adds its weight wherever it sits, so the same characters in another order
		// give the same sum; characters outside 0-9 and A-F add nothing.
		for (int r = 0; r<deviceId.length(); r++) 
		{
			switch(deviceId.substring(r,r+1)) 
			{
				case "0":
					Calculated = Calculated + 501;
					break;
				case "1":
					Calculated = Calculated + 107;
					break;
				case "2":
					Calculated = Calculated + 212;
					break;
				case "3":
					Calculated = Calculated + 343;
					break;
				case "4":
					Calculated = Calculated + 842;
					break;
				case "5":
					Calculated = Calculated + 556;
					break;
				case "6":
					Calculated = Calculated + 129;
					break;
				case "7":
					Calculated = Calculated + 753;
					break;
				case "8":
					Calculated = Calculated + 206;
					break;
				case "9":
					Calculated = Calculated + 251;
					break;
				case "A":
					Calculated = Calculated + 339;
					break;
				case "B":
					Calculated = Calculated + 485;
					break;
				case "C":
					Calculated = Calculated + 796;
					break;
				case "D":
					Calculated = Calculated + 107;
					break;
				case "E":
					Calculated = Calculated + 234;
					break;
				case "F":
					Calculated = Calculated + 372;
					break;
			}
		}


		// Shown but disabled, so the ID can be read but not edited.
		EditText fYourID = (EditText)findViewById(R.id.et_YourID);
		fYourID.setText(deviceId);
	    fYourID.setEnabled(false);
		
	}
	
	
	/**
	 * Needs GetID to have run first, because it copies deviceId under the label Id.
	 */
	void CopyToClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Id", deviceId);
		clipboard.setPrimaryClip(clip);
		
		MyMessage = "Your ID has been copied to clipboard ready to paste";
		ShowMessage();
		
	}	
	
	
	/**
	 * Builds the dialog on the calling thread; each caller here runs from onCreate or a click
	 * handler on the UI thread.
	 */
	void ShowMessage()
	{
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder
       		.setMessage(MyMessage)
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
	
	
	
	/**
	 * Compares the typed number with Calculated as text, so "0840" does not match 840. On a match
	 * it writes Calculated to ServiceRemind.reg, which GetRegStatus checks the next time the
	 * screen opens.
	 */
	void WriteRegFile() 
	{
	
		EditText bRegNumber = (EditText)findViewById(R.id.et_RegNumber);
		RegNumber = bRegNumber.getText().toString();

		if(RegNumber.equals(String.valueOf(Calculated))) 
		{ 
		
			try 
			{
				
			    File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind"); 
			    File gpxfile = new File(root, "/ServiceRemind.reg");
			    // FileWriter replaces any earlier contents of the registration file.
			    FileWriter writer = new FileWriter(gpxfile);
			    writer.write(String.valueOf(Calculated));
			    writer.flush();
			    writer.close();

			} 
			catch (IOException e) 
			{
			    e.printStackTrace();
			}						
			
			MyMessage = "Registration complete!\nPRO version activated.";
			ShowMessage();
			
		} 
		else 
		{
			MyMessage = "Sorry. Invalid registration number!";
			ShowMessage();
		}
	}	
		  

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		
		
		GetID();
		GetRegStatus();
		

		if (Registered)
		{
			MyMessage = "Already registered!";
			ShowMessage();
		}
		else
		{
			// Unregistered users get their ID on the clipboard as soon as the screen opens.
			CopyToClipboard();
		}		
		

		// REGISTER BUTTON
		Button bSubMitReg = (Button)findViewById(R.id.bSubmitReg);
		bSubMitReg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				WriteRegFile();
			}						
		});		

	
		// WEBSITE BUTTON
		Button bLink = (Button)findViewById(R.id.bBrowser);

		bLink.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				  Intent intent = new Intent(Intent.ACTION_VIEW);
				  intent.setData(Uri.parse("https://backup-host.example/service-remind.php"));
				  startActivity(intent); 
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
	
	
	
	
}
