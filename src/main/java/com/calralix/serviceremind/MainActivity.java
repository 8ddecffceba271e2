package com.calralix.serviceremind;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {
    public boolean debug=false;//Set to false for release
    public String OnLineVersion = "";
    public String ThisVersion = "1.0";
    public String SettingRemind;
    public String SettingWeeks;//Default number of weeks
    private static int MyWrite = 123;
    private static int MyRead = 101;
    private static int MyBoot = 155;


    public String FindText;
    public Boolean Answer;
    public int MaxRecNumber;
    public String MyMessage;
    public String RegIdCode;
    public int cnt;

    public String[] DataJobNumber = new String[500];//JOB NUMBER
    public String[] DataInstallDate = new String[500];//INSTALL DATE
    public String[] DataWeeks = new String[500];//SERVICE INTERVAL IN WEEKS
    public String[] DataName = new String[500];//CUSTOMER NAME
    public String[] DataAddress1 = new String[500];//ADDRESS 
    public String[] DataAddress2 = new String[500];
    public String[] DataPostCode = new String[500];//POSTCODE
    public String[] DataPhone = new String[500];//PHONE NUMBER
    public String[] DataPanel = new String[500];//PANEL TYPE
    public String[] DataNotes = new String[500];//NOTES
    public int CurrentRecNumber = 0;
    public String[] RecLine = new String[500];//Stores complete line from file

    public boolean AddingNew = false;

    public Integer Calculated = 0;//For registration code
    public boolean Registered = false;
    public Integer MaxRecord = 5;//Max number of records for FREE App

    public String deviceId; //Used for registration code

    Context context;
    // -------------------------------------------------------------------------------------------------------
    // ------------------------------------------ SUBS ---------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------

    void ShowMessage() {
        //Show message then continue
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(MyMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }//ShowMessage()

    void ShowMessageDefault() {
        //Show message then exit
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(MyMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                System.exit(0);//Immediately closes the app in ShowMessageDefault only
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }//ShowMessageDefault()

    //Registration and releasing code includes a unique code
    //based on this devices GetID
    void GetID() {
        //Get the hardware id for this device, used for Registration
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null | deviceId == "") {
            deviceId = "CD310567";
        }
        deviceId = deviceId.toUpperCase();//make upper case to ensure same result on all devices

        Calculated = 0;
        //Compute different value based on deviceID - used for registration
        for (int r = 0; r < deviceId.length(); r++) {
            switch (deviceId.substring(r, r + 1)) {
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


    }

    void GetRegStatus() {
        //Reads, from file, a code that has been generated
        //with the registration code. Tells if this device
        //has been registered or not.

        try {
            File myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.reg");
            FileInputStream fileIS = new FileInputStream(myfile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));

            String OneLineInFile;

            while ((OneLineInFile = buf.readLine()) != null) {
                RegIdCode = OneLineInFile;
            }//while
            buf.close();

            if (RegIdCode.equals(String.valueOf(Calculated))) {
                Registered = true;
            } else {
                Registered = false;
            }

        } catch (IOException e) {
            //If it fails for any reason, get out of registered mode
            e.printStackTrace(System.err);
            Registered = false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Registered = false;
        }
    }//GetRegStatus

    void CheckVersion() {
        //Get the version number from internet
        OnLineVersion = "";

        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(System.getProperty("serviceremind.server", "https://www.vendor.example") + "/android/ServiceRemind.txt");
                    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                    String ReplyLine;
                    while ((ReplyLine = in.readLine()) != null) {
                        OnLineVersion = OnLineVersion + ReplyLine;
                    }
                    in.close();
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }

            }
        }).start();
        //Wait for OnLineVersion to populate

        try {
            Thread.sleep(1500);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        if (!OnLineVersion.equals(ThisVersion) && !OnLineVersion.equals("")) {
            //Flash to indicate update available
            FlashUpdate();
        } else {
            TextView tUpdate = (TextView) findViewById(R.id.tFlashUpdate);
            tUpdate.setVisibility(View.INVISIBLE);
        }

    }


    void FlashUpdate() {
        //start flash
        TextView tUpdate = (TextView) findViewById(R.id.tFlashUpdate);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(700);             // You can manage the blinking time with this parameter
        anim.setStartOffset(700);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tUpdate.startAnimation(anim);
    }//FlashUpdate

    void FlashSave() {
        Button SaveButton = (Button) findViewById(R.id.bSave);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);             // You can manage the blinking time with this parameter
        anim.setStartOffset(200);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        SaveButton.startAnimation(anim);
    }//FlashSave

    void StopFlashSave() {
        Button SaveButton = (Button) findViewById(R.id.bSave);
        SaveButton.clearAnimation();
    }//StopFlashSave()

    void MyRestartBROKEN() {
        Intent mStartActivity = new Intent(context, MainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
        System.exit(0);


    }//MyRestartBROKEN


    //PERMISSIONS ---->
    @SuppressLint("NewApi")
    @TargetApi(23)
    public void MyPermissions() {
        //Permission to write to External Storage - to create the database file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check to see if permission is granted
            int hasWriteExternalPermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                //If not, prompt user to grant the permission
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyWrite);
            } else {
                int hasReadExternalPermission = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
                    //If not, prompt user to grant the permission
                    this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MyRead);
                } else {
                    int hasBootPermission = this.checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);
                    if (hasBootPermission != PackageManager.PERMISSION_GRANTED) {
                        this.requestPermissions(new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED}, MyBoot);
                    }
                }
            }
        }

    }//MyPermissions
    //<-----PERMISSIONS

    void Question() {
        //Ask the user if they really want to delete this record
        Answer = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete this record?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                DeleteCurrent();
                ReadRecords();
                PopulateForm();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }//Question()



    // -------------------------------------------------------------------------------------------------------
    // --------------------------------------- SETTINGS --------------------------------------------------
    // -------------------------------------------------------------------------------------------------------


    void ReadSettings() {
        //Reads Settings from External text file
        String OneLineInFile;
        String[] MySettings;
        try {
            File myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.set");
            FileInputStream fileIS = new FileInputStream(myfile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
            while ((OneLineInFile = buf.readLine()) != null) {
                MySettings = OneLineInFile.split("~");
                SettingWeeks = MySettings[0].trim();
                SettingRemind = MySettings[1].trim();
            }//while
            buf.close();
        } catch (IOException e) {
            //If failed to open file there might not be one, or there is no external storage available
            e.printStackTrace(System.err);
            //so attempt to write one, if permitted
            WriteBlankSettings();
        } catch (ArrayIndexOutOfBoundsException e) {

        }

    }//ReadSettings();

    void WriteBlankSettings() {
        // Opens or creates settings file and writes defaults
        //Main purpose for doing this is if the app is
        //run for the very first time. Also, if the settings
        //file has been damaged, this should replace it.
        SettingWeeks = "52";
        SettingRemind = "2";
        File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");
        File gpxfile = new File(root, "/ServiceRemind.set");
        FileWriter writer;
        try {
            if (!root.exists()) {
                root.mkdirs();
            }
            writer = new FileWriter(gpxfile);
            writer.write("52~2~0~11~1~0\n");

            writer.flush();
            writer.close();
            if (debug == true) {
                Toast.makeText(this, "Debug: WriteBlankSettings done", Toast.LENGTH_SHORT).show();
            }//debug

        } catch (Exception e) {
            System.out.println("DEBUG> *EXCEPTION*");
            e.printStackTrace(System.err);
        }


    }


    void ShowVersionPopUp() {
        //Popup for called by "Check for Update"
        //Asks user if they want to download if more recent than current version
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This version = " + ThisVersion + "\nNew version = " + OnLineVersion + "\n\n" + "Want to download it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                Uri uri = Uri.parse("https://vendor.example/android/ServiceRemind.apk");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

            }

        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }//ShowVersionPopUp()

    void ShowVersionPopUp2() {
        //Popup for called by "Check for Update"
        //Tells user they have the latest version or not connected
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (OnLineVersion != "") {
            MyMessage = "Looks like you have the latest version.";
        } else {
            MyMessage = "Could not connect to server !";
        }
        builder.setMessage(MyMessage).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }//ShowVersionPopUp2()


    void CheckDueandPopUp() {
        //Called at startup, tells user if any records need attention
        String Temp = "";
        for (cnt = 0; cnt < MaxRecNumber; cnt++) {
            try {
                if (Integer.parseInt(DataWeeks[cnt]) <= Integer.parseInt(SettingRemind)) {
                    Temp = Temp + DataJobNumber[cnt] + " - " + DataName[cnt] + "\n";
                }
            } catch (NumberFormatException e) {
                //Weeks that are not a number can't fall due
            }
        }
        if (Temp != "") {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Service(s) due...\n\n" + Temp).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    StopFlashSave();
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }//CheckDueandPopUp();


    void ReadRecords() {
        //Reads Records and Populates Arrays from External text file

        if (debug == true) {
            Toast.makeText(this, "Debug: ENTERED ReadRecords", Toast.LENGTH_SHORT).show();
        }

        CurrentRecNumber = 0;
        String OneLineInFile;
        String[] Field;

        try {
            File myfile = new File(Environment.getExternalStorageDirectory() + "/ServiceRemind/ServiceRemind.dat");
            FileInputStream fileIS = new FileInputStream(myfile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
            cnt = 0;
            while ((OneLineInFile = buf.readLine()) != null) {
                Field = OneLineInFile.split("~");
                if (Field.length > 0) {
                    DataJobNumber[cnt] = Field[0].trim();
                } else {
                    DataJobNumber[cnt] = "";
                }
                if (Field.length > 1) {
                    DataInstallDate[cnt] = Field[1].trim();
                } else {
                    DataInstallDate[cnt] = "";
                }
                if (Field.length > 2) {
                    DataWeeks[cnt] = Field[2].trim();
                } else {
                    DataWeeks[cnt] = "0";
                }
                if (Field.length > 3) {
                    DataName[cnt] = Field[3].trim();
                } else {
                    DataName[cnt] = "";
                }
                if (Field.length > 4) {
                    DataAddress1[cnt] = Field[4].trim();
                } else {
                    DataAddress1[cnt] = "";
                }
                if (Field.length > 5) {
                    DataAddress2[cnt] = Field[5].trim();
                } else {
                    DataAddress2[cnt] = "";
                }
                if (Field.length > 6) {
                    DataPostCode[cnt] = Field[6].trim();
                } else {
                    DataPostCode[cnt] = "";
                }
                if (Field.length > 7) {
                    DataPanel[cnt] = Field[7].trim();
                } else {
                    DataPanel[cnt] = "";
                }
                if (Field.length > 8) {
                    DataNotes[cnt] = Field[8].trim();
                } else {
                    DataNotes[cnt] = "";
                }
                if (Field.length > 9) {
                    DataPhone[cnt] = Field[9].trim();
                } else {
                    DataPhone[cnt] = "";
                }

                cnt++;//We count the lines in the array
            }//while
            buf.close();
            MaxRecNumber = cnt;
        } catch (FileNotFoundException e) {
            //some sort of missing or corrupt files...we should assume it is the first run of the app
            e.printStackTrace();

            MyMessage = "CREATING DEFAULT DATA\nPLEASE RESTART THE APP";
            ShowMessageDefault();

            WriteBlank();//Writes default data file

        } catch (IOException e) {
            Toast.makeText(this, "IOException", Toast.LENGTH_LONG).show();

            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            //some sort of missing or corrupt files...we should assume it is the first run of the app


            MyMessage = "The data file is corrupted. Default data will be created. Please close the App and open it again.";
            ShowMessage();

            WriteBlank();//Writes default data file

        }
    }//ReadRecords


    void WriteBlank() {
        if (debug == true) {
            Toast.makeText(this, "Debug: ENTERED WriteBlank", Toast.LENGTH_SHORT).show();
        }

        // Opens or creates dat file and writes defaults
        //Main purpose for doing this is if the app is
        //run for the very first time. Also, if the data
        //file has been damaged, this should replace it.
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, "/ServiceRemind.dat");
            FileWriter writer = new FileWriter(gpxfile);

            writer.write("Job001~160820~52~Mr Nobody~Nowhere Drive~Nowhere~AB0 000~Panel Type~Random notes~0161~Spare2~Spare3~Spare4\n");
            writer.flush();
            writer.close();
            if (debug == true) {
                Toast.makeText(this, "Debug: WriteBlank done", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //Used to transfer data from arrays to form
    void PopulateForm() {

        //------------------------------------------------------------------------------
        //DataInput Associated with form

        if (debug == true) {
            Toast.makeText(this, "Debug: PopulateForm", Toast.LENGTH_SHORT).show();
        }

        //---
        EditText fRecNumber = (EditText) findViewById(R.id.RecNumber);
        fRecNumber.setText(String.valueOf(CurrentRecNumber + 1) + "/" + String.valueOf(MaxRecord));
        fRecNumber.setEnabled(false);

        EditText fJobNumber = (EditText) findViewById(R.id.JobNumber);
        fJobNumber.setText(DataJobNumber[CurrentRecNumber]);//Get from Record Array

        EditText fInstallDate = (EditText) findViewById(R.id.InstallDate);
        fInstallDate.setText(DataInstallDate[CurrentRecNumber]);//Get from Record Array

        EditText fWeeks = (EditText) findViewById(R.id.Weeks);
        fWeeks.setText(DataWeeks[CurrentRecNumber]);//Get from Record Array

        EditText fName = (EditText) findViewById(R.id.Name);
        fName.setText(DataName[CurrentRecNumber]);//Get from Record Array

        EditText fAddress1 = (EditText) findViewById(R.id.Address1);
        fAddress1.setText(DataAddress1[CurrentRecNumber]);//Get from Record Array

        EditText fAddress2 = (EditText) findViewById(R.id.Address2);
        fAddress2.setText(DataAddress2[CurrentRecNumber]);//Get from Record Array

        EditText fPostCode = (EditText) findViewById(R.id.PostCode);
        fPostCode.setText(DataPostCode[CurrentRecNumber]);//Get from Record Array

        EditText fPhone = (EditText) findViewById(R.id.Phone);
        fPhone.setText(DataPhone[CurrentRecNumber]);//Get from Record Array

        EditText fPanel = (EditText) findViewById(R.id.Panel);
        fPanel.setText(DataPanel[CurrentRecNumber]);//Get from Record Array

        EditText fNotes = (EditText) findViewById(R.id.Notes);
        fNotes.setText(DataNotes[CurrentRecNumber]);//Get from Record Array
        //------------------------------------------------------------------------------
    }//PopulateForm


    void ClearFormForNewRecord() {
        //For clearing the screen for entering a new Record

        //---
        EditText fRecNumber = (EditText) findViewById(R.id.RecNumber);
        fRecNumber.setText(String.valueOf(MaxRecNumber + 1) + "/500");

        EditText fJobNumber = (EditText) findViewById(R.id.JobNumber);
        fJobNumber.setText(" ");

        EditText fInstallDate = (EditText) findViewById(R.id.InstallDate);
        Date MyCal = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy");
        String todayString = formatter.format(MyCal);
        fInstallDate.setText(todayString);//Today's date

        EditText fWeeks = (EditText) findViewById(R.id.Weeks);
        fWeeks.setText(SettingWeeks);//Default weeks from settings

        EditText fName = (EditText) findViewById(R.id.Name);
        fName.setText(" ");

        EditText fAddress1 = (EditText) findViewById(R.id.Address1);
        fAddress1.setText(" ");

        EditText fAddress2 = (EditText) findViewById(R.id.Address2);
        fAddress2.setText(" ");

        EditText fPostCode = (EditText) findViewById(R.id.PostCode);
        fPostCode.setText(" ");

        EditText fPhone = (EditText) findViewById(R.id.Phone);
        fPhone.setText(" ");

        EditText fPanel = (EditText) findViewById(R.id.Panel);
        fPanel.setText(" ");

        EditText fNotes = (EditText) findViewById(R.id.Notes);
        fNotes.setText(" ");
        //------------------------------------------------------------------------------
    }//ClearFormForNewRecord


    boolean SaveRecord() {
        //Saves Records from arrays to external text file

        //First we Populate the array from the form
        //Then we save the array to the external file
        //replacing the existing file with the new one
        //and all records that were there before...

        if (AddingNew) {
            CurrentRecNumber = MaxRecNumber;
            if (debug == true) {
                System.out.println("OUT4> AddingNew CurrentRecNumber=" + String.valueOf(CurrentRecNumber));
            }

        }

        EditText fJobNumber = (EditText) findViewById(R.id.JobNumber);
        DataJobNumber[CurrentRecNumber] = fJobNumber.getText().toString();
        DataJobNumber[CurrentRecNumber] = DataJobNumber[CurrentRecNumber].replace("~", "-");
        DataJobNumber[CurrentRecNumber] = DataJobNumber[CurrentRecNumber].replace("#", " ");


        EditText fInstallDate = (EditText) findViewById(R.id.InstallDate);
        DataInstallDate[CurrentRecNumber] = fInstallDate.getText().toString();
        DataInstallDate[CurrentRecNumber] = DataInstallDate[CurrentRecNumber].replace("~", "-");
        DataInstallDate[CurrentRecNumber] = DataInstallDate[CurrentRecNumber].replace("#", " ");

        EditText fWeeks = (EditText) findViewById(R.id.Weeks);
        DataWeeks[CurrentRecNumber] = fWeeks.getText().toString();

        EditText fName = (EditText) findViewById(R.id.Name);
        DataName[CurrentRecNumber] = fName.getText().toString();
        DataName[CurrentRecNumber] = DataName[CurrentRecNumber].replace("~", "-");
        DataName[CurrentRecNumber] = DataName[CurrentRecNumber].replace("#", " ");

        EditText fAddress1 = (EditText) findViewById(R.id.Address1);
        DataAddress1[CurrentRecNumber] = fAddress1.getText().toString();
        DataAddress1[CurrentRecNumber] = DataAddress1[CurrentRecNumber].replace("~", "-");
        DataAddress1[CurrentRecNumber] = DataAddress1[CurrentRecNumber].replace("#", " ");

        EditText fAddress2 = (EditText) findViewById(R.id.Address2);
        DataAddress2[CurrentRecNumber] = fAddress2.getText().toString();
        DataAddress2[CurrentRecNumber] = DataAddress2[CurrentRecNumber].replace("~", "-");
        DataAddress2[CurrentRecNumber] = DataAddress2[CurrentRecNumber].replace("#", " ");

        EditText fPostCode = (EditText) findViewById(R.id.PostCode);
        DataPostCode[CurrentRecNumber] = fPostCode.getText().toString();
        DataPostCode[CurrentRecNumber] = DataPostCode[CurrentRecNumber].replace("~", "-");
        DataPostCode[CurrentRecNumber] = DataPostCode[CurrentRecNumber].replace("#", " ");

        EditText fPhone = (EditText) findViewById(R.id.Phone);
        DataPhone[CurrentRecNumber] = fPhone.getText().toString();

        EditText fPanel = (EditText) findViewById(R.id.Panel);
        DataPanel[CurrentRecNumber] = fPanel.getText().toString();
        DataPanel[CurrentRecNumber] = DataPanel[CurrentRecNumber].replace("~", "-");
        DataPanel[CurrentRecNumber] = DataPanel[CurrentRecNumber].replace("#", " ");

        EditText fNotes = (EditText) findViewById(R.id.Notes);
        DataNotes[CurrentRecNumber] = fNotes.getText().toString();
        DataNotes[CurrentRecNumber] = DataNotes[CurrentRecNumber].replace("~", "-");
        DataNotes[CurrentRecNumber] = DataNotes[CurrentRecNumber].replace("#", " ");


        //Save the updated arrays to the existing file
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, "/ServiceRemind.dat");
            FileWriter writer = new FileWriter(gpxfile);

            for (cnt = 0; cnt < MaxRecNumber; cnt++) {
                writer.write(DataJobNumber[cnt] + "~" + DataInstallDate[cnt] + "~" + DataWeeks[cnt] + "~" + DataName[cnt] + "~" + DataAddress1[cnt] + "~" + DataAddress2[cnt]
                        + "~" + DataPostCode[cnt] + "~" + DataPanel[cnt] + "~" + DataNotes[cnt] + "~" + DataPhone[cnt] + "~" + "Spare2~Spare3~Spare4" + "\n");

            }//for
            if (AddingNew) {
                //Then we append line for the new record as there is no "complete record" in the arrays yet
                //this only happens if we tap save after entering a new record
                writer.write(DataJobNumber[CurrentRecNumber] + "~" + DataInstallDate[CurrentRecNumber] + "~" + DataWeeks[CurrentRecNumber] + "~" + DataName[CurrentRecNumber] + "~" + DataAddress1[CurrentRecNumber] + "~" + DataAddress2[CurrentRecNumber]
                        + "~" + DataPostCode[CurrentRecNumber] + "~" + DataPanel[CurrentRecNumber] + "~" + DataNotes[CurrentRecNumber] + "~" + DataPhone[CurrentRecNumber] + "~" + "Spare2~Spare3~Spare4" + "\n");
            }
            writer.flush();
            writer.close();

            Toast.makeText(this, "** RECORD SAVED **", Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            Toast.makeText(this, "** RECORD NOT SAVED **", Toast.LENGTH_SHORT).show();
            return false;
        }
    }//SaveRecord


    //Makes sure at least two records remain after deleting
    void DeleteCurrent() {
        //Saves Records from arrays to external text file after deleting the current one
        if (MaxRecNumber > 2) {
            try {
                File root = new File(Environment.getExternalStorageDirectory(), "/ServiceRemind");
                if (!root.exists()) {
                    root.mkdirs();
                }
                File gpxfile = new File(root, "/ServiceRemind.dat");
                FileWriter writer = new FileWriter(gpxfile);
                for (cnt = 0; cnt < MaxRecNumber; cnt++) {
                    if (cnt != CurrentRecNumber) {
                        //Missing out the record we want to delete
                        writer.write(DataJobNumber[cnt] + "~" + DataInstallDate[cnt] + "~" + DataWeeks[cnt] + "~" + DataName[cnt] + "~" + DataAddress1[cnt] + "~" + DataAddress2[cnt]
                                + "~" + DataPostCode[cnt] + "~" + DataPanel[cnt] + "~" + DataNotes[cnt] + "~" + DataPhone[cnt] + "~" + "Spare2~Spare3~Spare4" + "\n");
                    }
                }//for
                writer.flush();
                writer.close();
                Toast.makeText(this, "** RECORD DELETED **", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            //Too few records to delete one
            Toast.makeText(this, "** NOT DELETED - TOO FEW RECORDS **", Toast.LENGTH_SHORT).show();
        }

    }//DeleteCurrent


    //--------------------------------------------------------------------------------------------
    //Find in across all fields in current records

    void find() {

        //Ask the user for the "string" they want to find
        FindText = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Find:");
        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FindText = input.getText().toString();

                FindText();//subroutine to actually do the searching

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }//find

    void FindText() {
        //this runs if the user enters a find search term
        if (FindText.length() > 1) {
            //Search the array for the string Text we are looking for
            for (cnt = 0; cnt < MaxRecNumber; cnt++) {
                Boolean FoundOne = false;

                System.out.println("FIND1> cnt=" + String.valueOf(cnt));

                if (DataJobNumber[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (DataName[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (DataAddress1[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (DataAddress2[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (DataPostCode[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (DataNotes[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (DataPhone[cnt].toUpperCase().contains(FindText.toUpperCase())) {
                    FoundOne = true;
                }
                if (FoundOne) {
                    CurrentRecNumber = cnt;
                    AddingNew = false;//Save updates the found record
                    PopulateForm();
                    return;
                }
            }//for
        }
    }//FindText


    public void startAlert() {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                310567, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //Fire roughly every 15 minutes
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);

    }//startAlert()

    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);//Load main app screen


        MyPermissions();//Read and write permissions MUST be granted by user

        GetID();//Gets unique identifier for later use


        GetRegStatus();

        if (Registered) {
            //Pro version maximum records
            setTitle("ServiceRemind PRO - V" + ThisVersion);
            MaxRecord = 500;
        } else {
            //Free version maximum records
            setTitle("ServiceRemind FREE - V" + ThisVersion);
            MaxRecord = 5;
        }


        //See if the settings file exists, read settings from it,
        //or if not, write default settings to it.
        ReadSettings();


        //Read records from file
        ReadRecords();


        PopulateForm();

        //HIDE KEYBOARD
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        //Run a service to display pop up warning regularly
        startAlert();
        CheckDueandPopUp();//Message boxed popup on startup if due
        StopFlashSave();//stop flashing the save button
        CheckVersion();//flash the update button if a new version is available


        //---------------------------------

        //Flash the SAVE button to indicate some part of the fields has the focus
        EditText eJob = (EditText) findViewById(R.id.JobNumber);
        eJob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText eInstall = (EditText) findViewById(R.id.InstallDate);
        eInstall.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText eWeeks = (EditText) findViewById(R.id.Weeks);
        eWeeks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText eName = (EditText) findViewById(R.id.Name);
        eName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText eAddress1 = (EditText) findViewById(R.id.Address1);
        eAddress1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText eAddress2 = (EditText) findViewById(R.id.Address2);
        eAddress2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText ePostCode = (EditText) findViewById(R.id.PostCode);
        ePostCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText ePhone = (EditText) findViewById(R.id.Phone);
        ePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText ePanel = (EditText) findViewById(R.id.Panel);
        ePanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        EditText eNotes = (EditText) findViewById(R.id.Notes);
        eNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FlashSave();
                }
            }
        });
        //---------------------------------


        //-------------------------------------------// BUTTON CODE //

        Button bSave = (Button) findViewById(R.id.bSave);
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SaveRecord()) {
                    return;//Keep the edits on screen to try again
                }
                AddingNew = false;
                ReadRecords();
                PopulateForm();
                StopFlashSave();//stop flashing the save button
            }
        });

        Button bPrev = (Button) findViewById(R.id.bPrev);
        bPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CurrentRecNumber > 0) {
                    CurrentRecNumber--;
                    PopulateForm();
                    AddingNew = false;
                    StopFlashSave();//stop flashing the save button
                }
            }
        });

        Button bFirst = (Button) findViewById(R.id.bFirstRecord);
        bFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentRecNumber = 0;
                PopulateForm();
                AddingNew = false;
                StopFlashSave();//stop flashing the save button
            }
        });


        Button bNext = (Button) findViewById(R.id.bNext);
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Only move next if CurrentRecNumber is less than 498
                //and less than MaxRecNumber (Available records)
                //and less than MaxRecord (Allowed records restricted by trial or purchase)
                if ((CurrentRecNumber < MaxRecNumber - 1) && (CurrentRecNumber < 498) && (CurrentRecNumber < MaxRecord - 1)) {
                    CurrentRecNumber++;
                    PopulateForm();
                    AddingNew = false;
                    StopFlashSave();//stop flashing the save button
                }
            }
        });


        Button bLast = (Button) findViewById(R.id.bLastRecord);
        bLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentRecNumber = MaxRecNumber - 1;
                PopulateForm();
                AddingNew = false;
                StopFlashSave();//stop flashing the save button
            }
        });

        Button bReset = (Button) findViewById(R.id.bReset);
        bReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reset the weeks back to default for NEW service visits
                FlashSave();//flash the save button to indicate something to save
                EditText fWeeks = (EditText) findViewById(R.id.Weeks);
                fWeeks.setText(SettingWeeks);
            }
        });
    }//onCreate

    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }//onCreateOptionsMenu


    @Override//Jump into this section if user taps menu item
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_find: {
                find();
            }
            break;
            case R.id.action_addnew: {
                if (MaxRecNumber < MaxRecord) {
                    AddingNew = true;//Used in SaveRecord()
                    ClearFormForNewRecord();
                }
            }
            break;

            case R.id.action_deletecurrent: {
                Question();
            }
            break;
            case R.id.action_settings: {
                //Open the app's settings screen
                Intent i = new Intent();
                i.setClassName("com.calralix.serviceremind", "com.calralix.serviceremind.settings");
                startActivity(i);


            }
            break;
            case R.id.action_export: {

                Intent exportIntent = new Intent(Intent.ACTION_SEND);
                exportIntent.setType("text/plain");
                String MyExport = "Service Remind\n\n\n";
                MyExport = MyExport + "Job Number,Install Date,Weeks,Name,Address1,Address2,PostCode,Panel,Notes,Phone\n";
                for (cnt = 0; cnt < MaxRecNumber; cnt++) {
                    //Populate the body of the message
                    MyExport = MyExport + DataJobNumber[cnt] + "," + DataInstallDate[cnt] + "," + DataWeeks[cnt] + "," + DataName[cnt] +
                            "," + DataAddress1[cnt] + "," + DataAddress2[cnt] + "," + DataPostCode[cnt] + "," + DataPanel[cnt] + "," + DataNotes[cnt] +
                            "," + DataPhone[cnt] + "\n";
                }//for
                exportIntent.putExtra(Intent.EXTRA_TEXT, MyExport);
                startActivity(Intent.createChooser(exportIntent, "Export using..."));


            }
            break;
            case R.id.action_update: {

                OnLineVersion = "";

                new Thread(new Runnable() {
                    public void run() {
                        try {

                            URL url = new URL(System.getProperty("serviceremind.server", "https://www.vendor.example") + "/android/ServiceRemind.txt");
                            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                            String ReplyLine;
                            while ((ReplyLine = in.readLine()) != null) {
                                OnLineVersion = OnLineVersion + ReplyLine;
                            }
                            in.close();
                        } catch (MalformedURLException e) {
                        } catch (IOException e) {
                        }

                    }
                }).start();
                //Wait for OnLineVersion to populate

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                if (OnLineVersion.equals(ThisVersion) || OnLineVersion.equals("")) {
                    ShowVersionPopUp2();
                } else {
                    ShowVersionPopUp();
                }

            }
            break;
            case R.id.action_backup_restore: {
                Intent bi = new Intent();
                bi.setClassName("com.calralix.serviceremind", "com.calralix.serviceremind.backup");
                startActivity(bi);

                //Exit the app after doing this
                System.exit(0);


            }
            break;
            case R.id.action_tell_a_friend: {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareBody = "Service Remind - https://vendor.example/service-remind.php";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareBody);
                startActivity(Intent.createChooser(shareIntent, "Share using"));

            }
            break;

            case R.id.action_about: {
                //About

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Service Remind - V" + ThisVersion + "\n\nExampleSoft 2020 \n\nFree version = 5 records\nPro version = 500 records").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton("Web", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://vendor.example/service-remind.php"));
                        startActivity(intent);
                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            break;
            case R.id.action_register: {
                //Register

                if (Registered != true) {
                    Intent br = new Intent();
                    br.setClassName("com.calralix.serviceremind", "com.calralix.serviceremind.register");
                    startActivity(br);
                    //Exit so restart and the user doesn't need to worry about "back"
                    System.exit(0);
                } else {
                    Toast.makeText(this, "Already Registered!", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }


        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected
}//END
