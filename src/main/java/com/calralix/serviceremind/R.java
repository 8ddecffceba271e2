package com.calralix.serviceremind;

/**
 * An helper class to to have access to all the resources in this project. This
 * initialize a class for each of the resources type of the project and
 * initialize every resource as a static field in each corresponding class.
 */
public final class R {
    public static final class attr {
        // This class is empty, because this project has no local attributes
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }

    public static final class drawable {
        public static final int background_yellow=0x7f020000;
        public static final int bblack_rounded_btn=0x7f020001;
        public static final int bblack_rounded_btnp=0x7f020002;
        public static final int bg=0x7f020003;
        public static final int button_black=0x7f020004;
        public static final int button_yellow=0x7f020005;
        public static final int byellow_rounded_btn=0x7f020006;
        public static final int byellow_rounded_btnp=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int sysalert_background=0x7f020009;
    }

    public static final class id {
        public static final int Address1=0x7f090007;
        public static final int Address2=0x7f090008;
        public static final int BFolderName=0x7f090013;
        public static final int BFolderNamePin=0x7f090014;
        public static final int HourWarn=0x7f090021;
        public static final int InstallDate=0x7f090003;
        public static final int JobNumber=0x7f090002;
        public static final int Name=0x7f090006;
        public static final int Notes=0x7f09000c;
        public static final int Panel=0x7f09000b;
        public static final int Phone=0x7f09000a;
        public static final int PostCode=0x7f090009;
        public static final int RFolderName=0x7f090016;
        public static final int RFolderNamePin=0x7f090017;
        public static final int RecNumber=0x7f090001;
        public static final int ResetWeeks=0x7f09001f;
        public static final int Sound0=0x7f090023;
        public static final int Sound1=0x7f090024;
        public static final int Sound2=0x7f090025;
        public static final int Sound3=0x7f090026;
        public static final int Sound4=0x7f090027;
        public static final int Sound5=0x7f090028;
        public static final int Sound6=0x7f090029;
        public static final int Sound7=0x7f09002a;
        public static final int SoundChoice=0x7f090022;
        public static final int Weeks=0x7f090004;
        public static final int WeeksWarn=0x7f090020;
        public static final int action_about=0x7f090033;
        public static final int action_addnew=0x7f09002c;
        public static final int action_backup_restore=0x7f090031;
        public static final int action_deletecurrent=0x7f09002d;
        public static final int action_export=0x7f09002f;
        public static final int action_find=0x7f09002b;
        public static final int action_register=0x7f090034;
        public static final int action_settings=0x7f09002e;
        public static final int action_tell_a_friend=0x7f090032;
        public static final int action_update=0x7f090030;
        public static final int bBackupNow=0x7f090015;
        public static final int bBrowser=0x7f09001c;
        public static final int bDone=0x7f09001a;
        public static final int bFirstRecord=0x7f09000e;
        public static final int bLastRecord=0x7f090012;
        public static final int bNext=0x7f090011;
        public static final int bPrev=0x7f09000f;
        public static final int bReset=0x7f090005;
        public static final int bRestore=0x7f090018;
        public static final int bSave=0x7f090010;
        public static final int bSubmitReg=0x7f09001e;
        public static final int et_RegNumber=0x7f09001d;
        public static final int et_YourID=0x7f09001b;
        public static final int tFlashUpdate=0x7f09000d;
        public static final int tInfo=0x7f090019;
        public static final int widget54=0x7f090000;
    }

    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int backup=0x7f030001;
        public static final int register=0x7f030002;
        public static final int settings=0x7f030003;
    }

    public static final class menu {
        public static final int main=0x7f080000;
    }

    public static final class raw {
        public static final int bipbopbip=0x7f040000;
        public static final int dtmf=0x7f040001;
        public static final int servicedue_lady1=0x7f040002;
        public static final int servicedue_lady2=0x7f040003;
        public static final int servicedue_lady3=0x7f040004;
        public static final int servicedue_man=0x7f040005;
        public static final int servicedue_me=0x7f040006;
    }

    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
