/*
 * Gathers the app's shared constants: storage names and versions, backup file names, message and
 * request codes, timing values, and numeric codes for widget kinds, their settings requests and
 * layout modes.
 */
package com.welrovel.aioc;

public class Consts {
    public static final String DB_NAME = "VIEW_DB";
    public static final String LOG = "AIOC_LOG";
    public static final String LANGUAGE = "c";
    public static final String DATABASE_NAME = "SCHED_DB";

    public static final String VISIBILITY = "0";
    /**
     * Main2Activity opens its SharedPreferences under this name to store the screen multipliers.
     */
    public static final String APP_PREFERENCES = "myvoicesettings";
    public static final String BASKUP_FILE_PROJECTS = "aiocprojects.xml";
    public static final String BASKUP_FILE_VIEWS = "aiocviews.xml";
    public static final String RANDOMSTRING = "qwertyuiopasdfghjklzxcvbnm1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
    public static final String DEV_KEY = "YOUR_DEV_KEY";
    public static final String DEV_KEY2 = "YOUR_DEV_KEY_2";
    /**
     * Main2Activity uses this string as the action of the broadcast that carries log text.
     */
    public static final String FILTER_APP = "com.welrovel.aio";

    /**
     * Message codes 1 to 5 share values with other groups; MESSAGE_STATE_CHANGE, BUTTON and
     * RELATIVE are all 1, so a code must be read within its own group.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int REQUEST_CONNECT_DEVICE = 111;
    public static final int DATABASE_VERSION = 11;
    public static final int DB_VERSION = 9;
    public static final int TIME_WAIT_LONG = 1000; //1 sec
    public static final int TIME_WAIT_SHORT = 25; //0.025 sec
    public static final int NOTIFY_ID = 101;

    public static final int NOT_CHECK = 1;
    public static final int CHECK = 0;
    public static final int VOICE = 1234;
    public static final int ADD_TAG = 1;
    public static final int MODIFY_TAG = 2;
    /**
     * Each settings code is 100 times the matching widget code below, so SLIDER 6 gives SLIDER_SET
     * 600 and GYROVIEW 10 gives GV_SET 1000, while RBTN_SET 400 lines up with LED 4.
     */
    public static final int BTN_SET = 100;
    public static final int SW_SET = 200;
    public static final int TV_SET = 300;
    public static final int RBTN_SET = 400;
    public static final int JOYSTICK_SET = 500;
    public static final int GRAPH_SET = 700;
    public static final int SLIDER_SET = 600;
    public static final int ET_SET = 800;
    public static final int WV_SET = 900;
    public static final int GV_SET = 1000;
    public static final int RELATIVE = 1;
    public static final int LINEAR = 2;
    public static final int REALTIME = 3;
    /**
     * The widget codes are listed out of order, with JOYSTICK at 5 and LED at 4, and each value
     * from 1 to 10 is used once.
     */
    public static final int JOYSTICK = 5;
    public static final int LED = 4;
    public static final int BUTTON = 1;
    public static final int SWITCH = 2;
    public static final int TEXTVIEW = 3;
    public static final int GRAPH = 7;
    public static final int SLIDER = 6;
    public static final int EDITTEXT =8;
    public static final int WEBVIEW = 9;
    public static final int GYROVIEW = 10;

    public enum Mode {ADD, OPEN, }

}
