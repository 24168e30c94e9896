/*
 * Runs a free-layout control panel for one task. It rebuilds the task's saved widgets from
 * MyViewDb at their stored positions and turns taps, drags and slider or joystick moves into text
 * commands. sendCommand sends each command either through BluetoothUtils or as an HTTP POST,
 * chosen by the task's link value copied into dataTransferMethod. Three toggles set shared mode
 * flags: editElement switches between play and edit, moveElements turns on dragging, and
 * addElement either opens the add list (edit mode) or connects and disconnects (play mode). Edited
 * settings come back from SettingsViewActivity through onActivityResult and are applied to the
 * views. Incoming device text reaches the static ResponseHandler, and appendLog parses it to
 * update, create or light up widgets.
 */
package com.welrovel.aioc.activities;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.Consts;
import com.welrovel.aioc.Doublefloat;
import com.welrovel.aioc.MyWebViewClient;
import com.welrovel.aioc.R;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.bt.bluetooth.DeviceListActivity;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.device.DeviceControl;
import com.welrovel.aioc.device.Phone;
import com.welrovel.aioc.internet.InternetThread;
import com.welrovel.aioc.pastebin.Collections.ArgsPair;
import com.welrovel.aioc.pastebin.Collections.ParcelableNameValuePair;
import com.welrovel.aioc.utils.Logger;
import com.welrovel.aioc.utils.Setup;
import com.welrovel.aioc.views.GyroView;
import com.welrovel.aioc.views.MyButton;
import com.welrovel.aioc.views.MyEditText;
import com.welrovel.aioc.views.MySlider;
import com.welrovel.aioc.views.MySwitch;
import com.welrovel.aioc.views.MyTextView;
import com.welrovel.aioc.views.MyToast;
import com.welrovel.aioc.views.MyWebView;
import com.welrovel.aioc.views.joystick.JoystickView;
import com.welrovel.aioc.views.joystick.OnJoystickMovedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Also acts as the drag starter for widgets. In move mode each widget's touches go to onTouch
 * below, which records the view being dragged so that relativeLay's own listener can move it.
 */
public class MyRelativeActivity extends AppCompatActivity implements View.OnTouchListener


{

    /**
     * Connection labels are loaded from resources in onCreate. They are static so that the static
     * ResponseHandler can use them without holding an activity.
     */
    private static String MSG_CONNECT, MSG_CONNECTED, MSG_CONNECTING, MSG_NOT_CONNECTED;
    /**
     * Static so a single handler lives across activity recreation. onCreate builds it once and
     * afterwards only retargets it to the new instance; BluetoothUtils and InternetThread are
     * given this handler to report connection state and incoming text.
     */
    public static ResponseHandler mHandler;
    private Sensor mOrientation;
    private SensorManager mSensorManager;
    private SensorEventListener sensorListener;
    /**
     * The widget currently being dragged, set on ACTION_DOWN by onTouch and cleared on ACTION_UP.
     * offset_x and offset_y keep the touch point inside that widget, so subtracting them from the
     * layout-relative pointer keeps the widget from jumping its top-left corner under the finger.
     */
    private View selected_item = null;
    private int offset_x = 0, offset_y = 0;
    Boolean touchFlag = false;
    /**
     * Set while the pointer is inside the layout during a move. On ACTION_UP it decides between
     * saving the new position to the database and restoring the layout params saved when the drag
     * began.
     */
    boolean dropFlag = false;
    MyTask currentTask;
    BluetoothUtils bluetoothHelper;
    Phone phone;
    RelativeLayout relativeLay;
    SharedPreferences settings;
    /**
     * eX and eY are the latest pointer coordinates. leftX, topY, rightX and bottomY are the
     * layout's bounds taken on ACTION_DOWN, and the drag code compares against them to tell
     * whether the pointer is inside the panel.
     */
    int eY, eX, leftX, topY, rightX, bottomY;
    /**
     * Snapshot of every row in MyViewDb, for all tasks. Each add handler reloads it after
     * inserting, because the next new id is the last row's _id plus one.
     */
    private ArrayList<Map<String, Object>> data;
    private InternetThread thread;
    /**
     * Connection state shared by all instances. ResponseHandler sets 2 when it shows the connected
     * text, 1 for connecting and 0 for not connected, and disconnect and onDestroy reset it to 0.
     * The addElement listener reads it to choose between connecting and disconnecting.
     */
    private static int connect = 0;
    private MyViewDb myViewDb;

    ButtonRectangle addBtn, addJoystick, addLed, addValueDisp, addGraph;
    ToggleButton addElement, editElement, moveElements;
    Button graph;

    View.OnTouchListener onBtnSendTouch, onBtnTch;
    View.OnClickListener onETSendClk, onGraphClk, onGyroViewClk, onRbtnClk, onTvClk, onWebViewClk;
    OnJoystickMovedListener onJstMoved;
    CompoundButton.OnCheckedChangeListener onSwChCh;

    MyButton btn;

    private ArrayList<MyButton> btns = new ArrayList<>();
    private ArrayList<MySwitch> sws = new ArrayList<>();
    private ArrayList<RadioButton> rbtns = new ArrayList<>();
    private ArrayList<MyTextView> tvs = new ArrayList<>();
    private ArrayList<JoystickView> js = new ArrayList<>();
    private ArrayList<Button> graphs = new ArrayList<>();
    private ArrayList<MySlider> ss = new ArrayList<>();
    private ArrayList<MyEditText> ets = new ArrayList<>();
    private ArrayList<MyWebView> wvs = new ArrayList<>();
    private ArrayList<String> sKey = new ArrayList<>();
    private ArrayList<String> sValue = new ArrayList<>();


    MySwitch sw;
    RadioButton rbtn;
    MyTextView tv;
    JoystickView joystick;
    MyWebView webView;
    MySlider slider;
    GyroView gyroView;
    MyEditText myEditText;
    ButtonFloat voice;
    /**
     * Per-slot message counters for the server protocol: sendServer sends id[who] and then
     * increments it. onCreate loads the ten slots from preferences keyed by slot index plus token
     * (default 1), and onDestroy writes them back, so numbering continues across sessions.
     */
    int[] id = new int[10];
    /**
     * Layout params of the widget at the moment a drag starts. They are put back when a drop ends
     * outside the layout.
     */
    ViewGroup.LayoutParams myParams;
    MyToast toast = null;

    float dx, x;
    /**
     * Latest three values from the rotation vector sensor. The sensor listener writes them only
     * while isGyroPlay is true, and GyroThread reads them; nothing is sent until all three are
     * non-zero.
     */
    float xy_angle = 0, xz_angle = 0, zy_angle = 0;
    /**
     * Monitor GyroThread waits on between sends; the wait timeout sets the send interval.
     */
    final Object gyroLock = new Object();
    /**
     * isMoveChecked mirrors the moveElements toggle, and every widget builder reads it to pick its
     * touch listener and clickability. isGyroPlay mirrors the rotation sender's play state and
     * gates the sensor listener.
     */
    private boolean isMoveChecked = false, isGyroPlay = false;
    /**
     * 0 routes commands over Bluetooth and 1 to the HTTP server. Any other value makes isConnected
     * return false, so sendCommand only shows the connect-to-device toast.
     */
    private int dataTransferMethod = 0;
    private int backgroundColor = 0;
    private int strokeColor = 0;
    private int pressedColor = 0;
    private int textColor = 0;
    private int layoutColor = 0;
    /**
     * directionScale tells whether the next double tap shrinks (true) or grows (false) the
     * widgets, and scale is the current zoom of every child except the voice button. Both are
     * saved per task under keys that end in the task id.
     */
    private boolean directionScale;
    private float scale;
    private Setup setup;
    /**
     * Time of the last joystick settings launch. Because onMoved fires continuously while
     * dragging, edit mode opens the joystick settings at most once every 1000 ms.
     */
    private long timeOld;
    private GyroThread gyroThread;
    private String token;
    private float xz_default_angle;
    private float zy_default_angle;
    private float xy_default_angle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, so the panel can use the whole display. searchXY and the drag clamp both
        // measure against the display size.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.relativeelements);
        MSG_NOT_CONNECTED = getString(R.string.msg_not_connected);
        MSG_CONNECTING = getString(R.string.msg_connecting);
        MSG_CONNECTED = getString(R.string.msg_connected);
        MSG_CONNECT = getString(R.string.setconnect);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Rotation vector sensor, registered at game rate for the whole life of the activity and
        // unregistered in onDestroy through the same listener object kept in sensorListener.
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mSensorManager.registerListener(sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                switch (sensorEvent.sensor.getType()) {
                    case Sensor.TYPE_ROTATION_VECTOR:
                        // Values are copied only while the rotation sender is playing. When it
                        // stops, the last values stay in the fields until the next play session
                        // overwrites them.
                        if (isGyroPlay) {
                            xy_angle = sensorEvent.values[0];
                            xz_angle = sensorEvent.values[1];
                            zy_angle = sensorEvent.values[2];
                        }
                        break;
                }


            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        }, mOrientation, SensorManager.SENSOR_DELAY_GAME);

        // All stored rows across tasks; the build loop further down keeps only the rows whose tsid
        // equals the current task id.
        myViewDb = MyViewDb.getInstance(getApplicationContext());
        data = myViewDb.getAllViews();
        settings = getSharedPreferences("myvoicesettings", MODE_PRIVATE);
        setup = new Setup(getApplicationContext());
        // The task passed by the launching activity picks the rows, preference keys and token this
        // screen uses. The intent must carry extras, or getExtras() returns null and the call
        // fails.
        currentTask = (MyTask) getIntent().getExtras().get("task");
        assert currentTask != null;
        // Orientation stored per task: 1 forces portrait, 2 forces landscape, and anything else,
        // including the default 0, leaves it unspecified.
        int orientation = settings.getInt("orientation" + currentTask.id, 0);
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Server token per task, defaulting to "-1". It also suffixes the keys of the id counters,
        // so each token keeps its own message numbering.
        token = settings.getString("token" + currentTask.id, "-1");
        for (int i = 0; i < id.length; i++)
            id[i] = settings.getInt("id" + i + token, 1);
        // Voice command table of Size pairs. Input_i is a spoken phrase and Output_i the command
        // to send, kept index-aligned in sKey and sValue, so a match at index i in the VOICE
        // result sends sValue at i.
        int size = settings.getInt("Size", 0);
        for (int i = 0; i < size; i++) {
            sKey.add(i, settings.getString("Input_" + i, ""));
            sValue.add(i, settings.getString("Output_" + i, ""));
        }
        dataTransferMethod = currentTask.link;
        // Reuses the static handler across recreations. setTarget points it at this instance, so
        // messages from the running connection reach the current screen rather than a destroyed
        // one.
        if (mHandler == null) mHandler = new ResponseHandler(this);
        else mHandler.setTarget(MyRelativeActivity.this);
        // Created for every task, even internet ones, because onDestroy calls exitConnection on it
        // unconditionally and isConnected uses it for Bluetooth tasks.
        bluetoothHelper = new BluetoothUtils(mHandler);
        phone = new Phone(getApplicationContext());
        // Autoconnect is attempted only for Bluetooth tasks. Internet tasks start their
        // InternetThread at the end of onCreate instead.
        if (dataTransferMethod == 0)
            initBt();

        moveElements = (ToggleButton) findViewById(R.id.move_elements);
        moveElements.setVisibility(View.GONE);
        relativeLay = (RelativeLayout) findViewById(R.id.relativeLay);
        // Must run after relativeLay is found and before any widget is built, because the builders
        // read backgroundColor, textColor, strokeColor and pressedColor set here.
        setColors();
        addElement = (ToggleButton) findViewById(R.id.switch1);
        editElement = (ToggleButton) findViewById(R.id.switch2);
        // With demo_mode on, the edit toggle is hidden, so the screen stays in play mode and the
        // layout cannot be changed.
        if (settings.getBoolean("demo_mode", false)) editElement.setVisibility(View.GONE);
        addElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // addElement has two roles. In edit mode it opens or closes the add list. In play
                // mode it disconnects when connect is 2, connects when connect is 0, and does
                // nothing while connecting (1).
                if (editElement.isChecked()) {
                    if (isChecked) {
                        showAddList();
                    } else hideAddList();
                } else {
                    if (connect == 2)
                        disconnect();
                    else if (connect == 0) setConnect();
                }
            }


        });
        voice = (ButtonFloat) findViewById(R.id.fab_voice_relative);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spi();
            }
        });
        addBtn = (ButtonRectangle) findViewById(R.id.addbtn);

        addJoystick = (ButtonRectangle) findViewById(R.id.addjoystick);
        addLed = (ButtonRectangle) findViewById(R.id.addled);
        addValueDisp = (ButtonRectangle) findViewById(R.id.addvaluedisp);
        addGraph = (ButtonRectangle) findViewById(R.id.addGraph);

        setListeners();
        // Double tap in edit mode, outside move mode, steps the zoom by 0.3. From 1.0 shrinking,
        // it goes 0.7, then 0.4; at 0.4 (not above 0.5) the direction flips and it returns to 0.7,
        // then 1.0, 1.3, 1.6; at 1.6 (not below 1.5) it flips back to 1.3. So the zoom swings
        // between about 0.4 and 1.6.
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (editElement.isChecked() && !isMoveChecked) {
                    if (directionScale) {
                        if (scale > 0.5f) {
                            scale -= 0.3f;
                        } else {
                            directionScale = false;
                            scale += 0.3f;
                        }
                    } else {
                        if (scale < 1.5f) {
                            scale += 0.3f;
                        } else {
                            directionScale = true;
                            scale -= 0.3f;
                        }
                    }
                    // The new zoom goes to every child except the floating voice button, which
                    // keeps its size.
                    for (int i = 0; i < relativeLay.getChildCount(); i++) {
                        View view = relativeLay.getChildAt(i);
                        if (view != voice) {
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                    }
                    // Saved per task so the zoom restored near the end of onCreate matches the one
                    // used last time.
                    settings.edit().putFloat("scale" + currentTask.id, scale).apply();
                    settings.edit().putBoolean("direcScale" + currentTask.id, directionScale).apply();
                }
                return super.onDoubleTap(e);
            }
        };
        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
        // Performs the actual dragging. Widgets in move mode forward ACTION_DOWN to onTouch, which
        // returns false so the gesture is not consumed there. The layout's listener then gets the
        // event stream with layout-relative coordinates and moves selected_item.
        relativeLay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fed first and in every mode so double taps are detected whether or not a drag is
                // in progress.
                gestureDetector.onTouchEvent(event);
                try {
                    if (isMoveChecked) {
                        // Finds the database row of the dragged widget. Plain widgets are matched
                        // by their own id against the _id column of data. Container widgets are
                        // then tried: sliders by their own id, web views and joysticks by their
                        // parent's id, since the drag starts on the container.
                        MyView mv = null;
                        if (selected_item != null) {
                            for (Map<String, Object> map : data) {
                                int id = (int) map.get("_id");
                                if (id == selected_item.getId()) {
                                    mv = myViewDb.getView(id);

                                }
                            }
                            if (mv == null)
                                try {

                                    for (int i = 0; i < ss.size(); i++) {
                                        MySlider ll = ss.get(i);
                                        if (ll.getId() == selected_item.getId())
                                            mv = myViewDb.getView(ss.get(i).getId());

                                    }
                                    for (int i = 0; i < wvs.size(); i++) {
                                        View ll = (View) wvs.get(i).getParent();

                                        if (ll.getId() == selected_item.getId())
                                            mv = myViewDb.getView(wvs.get(i).getId());

                                    }
                                    for (int i = 0; i < js.size(); i++) {

                                        FrameLayout ll = (FrameLayout) js.get(i).getParent();
                                        if (ll.getId() == selected_item.getId())
                                            mv = myViewDb.getView(js.get(i).getId());

                                    }
                                } catch (CursorIndexOutOfBoundsException e) {
                                    toast.setTextShow(R.string.slider_mv_null);
                                    toast.show();
                                }
                        }

                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                // Captures the layout bounds once per gesture. The move step
                                // compares the pointer with these values instead of querying the
                                // layout on every event.
                                topY = relativeLay.getTop();
                                leftX = relativeLay.getLeft();
                                rightX = relativeLay.getRight();
                                bottomY = relativeLay.getBottom();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                eX = (int) event.getX();
                                eY = (int) event.getY();
                                // The pointer minus the grab offset gives the widget's new
                                // top-left. Only the upper limits are clamped, to display width
                                // minus 50 and height minus 10. On a 1080-wide display, a pointer
                                // at 1200 with offset 20 gives 1180, which becomes 1030.
                                int x = (int) event.getX() - offset_x;
                                int y = (int) event.getY() - offset_y;
                                int w = getWindowManager().getDefaultDisplay().getWidth() - 50;
                                int h = getWindowManager().getDefaultDisplay().getHeight() - 10;
                                if (x > w) x = w;
                                if (y > h) y = h;
                                if (selected_item != null) {
                                    selected_item.setX(x);
                                    selected_item.setY(y);
                                }
                                // Inside the captured bounds, the layout keeps its theme colour
                                // and the widget is raised above its siblings. dropFlag is set so
                                // the position is saved on release. Outside, the layout turns red
                                // as a warning.
                                if ((selected_item != null) && eX > leftX && eX < rightX && eY > topY && eY < bottomY) {
                                    relativeLay.setBackgroundColor(layoutColor);
                                    selected_item.bringToFront();
                                    dropFlag = true;
                                } else if (selected_item != null) {
                                    relativeLay.setBackgroundColor(Color.RED);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                touchFlag = false;
                                // Saves the final x and y into the row when the drop was inside
                                // and the row was found. Otherwise it puts back the layout params
                                // taken on ACTION_DOWN.
                                if (dropFlag) {
                                    if (mv != null) {
                                        mv.x = (int) selected_item.getX();
                                        mv.y = (int) selected_item.getY();
                                        myViewDb.updateView(mv);
                                    }
                                    dropFlag = false;
                                } else {
                                    if (selected_item != null) {
                                        selected_item.setLayoutParams(myParams);
                                    }

                                }


                                break;
                        }

                    }
                } catch (SQLiteException e) {
                    recreate();
                }

                // Returns true so the layout keeps receiving the MOVE and UP events of the
                // gesture.
                return true;
            }

        });
        editElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Entering edit mode first stops the rotation sender: its thread is told to finish
                // and dropped, and isGyroPlay is cleared so sensor values stop updating. Then the
                // voice button is hidden and addElement is relabelled to open the add list.
                if (isChecked) {
                    if (gyroView != null)
                        gyroView.setPlay(false);
                    isGyroPlay = false;
                    if (gyroThread != null) {
                        gyroThread.setmFinish(true);
                        gyroThread = null;
                    }
                    voice.setVisibility(View.GONE);
                    addElement.setTextOff("Add");
                    addElement.setText("Add");
                    addElement.setTextOn("Add");
                    addElement.setChecked(false);
                    // Web views hide their content and edit fields lose focus while editing. A tap
                    // then reaches the widget's own click or touch handler, which in edit mode
                    // opens its settings.
                    for (MyWebView wv : wvs)
                        wv.setVisibilityWV(View.GONE);
                    for (MyEditText myEditText : ets)
                        myEditText.setETFocusable(false);
                    relativeLay.setClickable(false);
                    // LEDs are clickable only in edit mode, so a tap opens their settings through
                    // onRbtnClk. In play mode their checked state is driven by incoming messages
                    // in appendLog instead.
                    for (RadioButton rbtn : rbtns)
                        rbtn.setClickable(true);
                    moveElements.setVisibility(View.VISIBLE);
                } else {
                    voice.setVisibility(View.VISIBLE);
                    moveElements.setVisibility(View.GONE);
                    for (MyWebView wv : wvs)
                        wv.setVisibilityWV(View.VISIBLE);
                    for (MyEditText myEditText : ets)
                        myEditText.setETFocusable(true);
                    // Leaving edit mode relabels addElement with the connection state, because in
                    // play mode it acts as the connect button.
                    if (!isConnected()) {
                        addElement.setTextOff(MSG_CONNECT);
                        addElement.setText(MSG_CONNECT);
                        addElement.setTextOn(MSG_CONNECT);
                    } else {
                        addElement.setTextOff(MSG_CONNECTED);
                        addElement.setText(MSG_CONNECTED);
                        addElement.setTextOn(MSG_CONNECTED);
                    }
                    // Closes the add list if it was open, and leaving edit mode also leaves move
                    // mode.
                    if (addElement.isChecked())
                        hideAddList();
                    moveElements.setChecked(false);
                    for (RadioButton rbtn : rbtns)
                        rbtn.setClickable(false);
                    relativeLay.setClickable(true);
                }
            }
        });
        moveElements.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isMoveChecked is read by relativeLay's listener and by every builder. It has to
                // be set before the loops below so the widgets change to the drag setup.
                isMoveChecked = isChecked;
                if (isChecked) {

                    // Buttons and graph buttons get the activity as touch listener, so ACTION_DOWN
                    // records the widget for dragging instead of sending commands.
                    for (MyButton btn : btns) {
                        btn.setFocusable(false);
                        btn.setOnTouchListener(MyRelativeActivity.this);
                    }
                    for (MySwitch ms : sws) {
                        ms.setClickable(false);
                    }
                    for (MyTextView view : tvs)
                        view.setClickable(false);
                    for (RadioButton button : rbtns)
                        button.setClickable(false);
                    for (MyEditText et : ets) {
                        et.setVisibilityChilds(View.GONE);
                        et.setBtnSendFocusable(false);
                        et.setBtnSendTouchListener(MyRelativeActivity.this);
                    }
                    for (MyWebView view : wvs)
                        view.setClickable(false);
                    for (MySlider slider : ss)
                        slider.setSliderEnabled(false);
                    for (Button graph : graphs) {
                        graph.setOnTouchListener(MyRelativeActivity.this);
                        graph.setClickable(false);
                    }
                    // Joysticks are hidden so touches land on their FrameLayout, which carries the
                    // drag listener. Leaving move mode shows them again.
                    for (JoystickView view : js)
                        view.setVisibility(View.GONE);
                    if (gyroView != null)
                        gyroView.setClickable(false);
                    relativeLay.setClickable(false);
                } else {
                    // Leaving move mode restores the play listeners: onBtnTch for buttons and
                    // onBtnSendTouch for edit field send buttons, plus clickability for the rest.
                    for (MyButton btn : btns) {
                        btn.setFocusable(true);
                        btn.setOnTouchListener(onBtnTch);
                    }
                    for (MySwitch ms : sws) {
                        ms.setClickable(true);
                    }
                    for (MyEditText et : ets) {
                        et.setVisibilityChilds(View.VISIBLE);
                        et.setBtnSendFocusable(true);
                        et.setBtnSendTouchListener(onBtnSendTouch);
                    }
                    for (MyWebView view : wvs)
                        view.setClickable(true);
                    for (MySlider slider : ss)
                        slider.setSliderEnabled(true);
                    if (gyroView != null)
                        gyroView.setClickable(true);
                    for (Button button : graphs)
                        button.setClickable(true);
                    for (MyTextView view : tvs)
                        view.setClickable(true);
                    for (RadioButton button : rbtns)
                        button.setClickable(true);
                    for (JoystickView view : js)
                        view.setVisibility(View.VISIBLE);
                    relativeLay.setClickable(true);

                }
            }
        });
        // Rebuilds the saved widgets of this task. Each row is reloaded by id, and its typeView
        // picks the matching add*Db builder. Rows of other tasks are skipped.
        for (Map<String, Object> map : data) {
            int id = (int) map.get("_id");
            MyView mv = myViewDb.getView(id);
            if (currentTask.id == mv.tsid)
                switch (mv.typeView) {
                    case Consts.BUTTON:
                        addBtnDb(mv, id);
                        break;
                    case Consts.SWITCH:
                        addSwitchDb(mv, id);
                        break;
                    case Consts.TEXTVIEW:
                        addTVDb(mv, id);
                        break;
                    case Consts.LED:
                        addLedDb(mv, id);
                        break;
                    case Consts.JOYSTICK:
                        addJoystickDb(mv, id);
                        break;
                    case Consts.SLIDER:
                        addSliderDb(mv, id);
                        break;
                    case Consts.GRAPH:
                        addGraphDb(mv, id);
                        break;
                    case Consts.EDITTEXT:
                        addETDb(mv, id);
                        break;
                    case Consts.WEBVIEW:
                        addWVDb(mv, id);
                        break;
                    case Consts.GYROVIEW:
                        addGyroscopeDb(mv, id);
                        break;

                }
        }
        // The stored zoom is applied only after every saved widget exists, so all of them get it.
        // The voice button is again left at its own size.
        scale = settings.getFloat("scale" + currentTask.id, 1f);
        directionScale = settings.getBoolean("direcScale" + currentTask.id, true);
        for (int i = 0; i < relativeLay.getChildCount(); i++) {
            View view = relativeLay.getChildAt(i);
            if ((view) != (voice)) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

        }
        // Created after the widgets and coloured by the task's background theme. Every toast in
        // the activity and in ResponseHandler goes through this one instance.
        toast = MyToast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT, currentTask.background);
        // A task whose speed is 0 shows the voice command button.
        if (currentTask.speed == 0) voice.setVisibility(View.VISIBLE);
        // Internet tasks start the polling thread right away with the current connect value and
        // the shared handler. setConnect starts it again only if disconnect has cleared it.
        if (dataTransferMethod == 1) {
            thread = new InternetThread(token, getApplicationContext(), connect, mHandler);
            thread.start();
        }

    }

    /**
     * An empty panel opens straight into editing: edit mode first, then addElement. The order
     * matters, because the addElement listener checks editElement and would otherwise try to
     * connect instead of showing the add list.
     */
    protected void onStart() {
        View add_view = findViewById(R.id.addView);
        if (relativeLay.getChildCount() > 0) add_view.setVisibility(View.GONE);
        else {
            editElement.setChecked(true);
            addElement.setChecked(true);
        }
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Each request code matches the on*SetClick method that opened SettingsViewActivity for
        // one widget type. RESULT_OK carries the edited values to apply to the view found by the
        // returned id. RESULT_CANCELED marks a delete: the row is removed from MyViewDb and the
        // view is hidden but left in the layout.
        switch (requestCode) {
            case Consts.BTN_SET: // Buttons

                if (resultCode == RESULT_OK) {
                    btn = (MyButton) findViewById(data.getExtras().getInt("id"));
                    if (btn != null) {
                        btn.setWidth(data.getExtras().getInt("width"));
                        btn.setHeight(data.getExtras().getInt("height"));
                        btn.setAlpha(data.getExtras().getFloat("alpha"));
                        btn.setText(data.getExtras().getString("name"));
                        btn.setSend(data.getExtras().getString("send"));
                        btn.setSendDown(data.getExtras().getString("sendDown"));
                        // A colour extra of 0 means no custom colour, so the theme's
                        // backgroundColor is used. textColor follows the same rule below.
                        if (data.getExtras().getInt("color") != 0) {
                            GradientDrawable gr = (GradientDrawable) btn.getBackground();
                            gr.setColor(data.getExtras().getInt("color"));
                        } else {
                            GradientDrawable gr = (GradientDrawable) btn.getBackground();
                            gr.setColor(backgroundColor);

                        }
                        if (data.getExtras().getInt("textColor") != 0) {
                            btn.setTextColor(data.getExtras().getInt("textColor"));
                        } else btn.setTextColor(textColor);
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    btn = (MyButton) findViewById(data.getExtras().getInt("id"));
                    btn.setVisibility(View.GONE);
                }

                break;
            // Result of DeviceListActivity. The address is saved per task so initBt can
            // autoconnect next time. A connector is set up only when BluetoothUtils has none yet.
            case Consts.REQUEST_CONNECT_DEVICE: // BT

                if (resultCode == RESULT_OK) {
                    String address = data.getStringExtra("device_address");
                    settings.edit().putString("address" + currentTask.id, data.getStringExtra("device_address")).apply();
                    BluetoothDevice device = bluetoothHelper.btAdapter.getRemoteDevice(address);
                    if (BluetoothUtils.connector == null) {
                        bluetoothHelper.setupConnector(device);

                    }

                }

                break;
            case Consts.SW_SET: // Switch

                if (resultCode == RESULT_OK) {
                    sw = (MySwitch) findViewById(data.getExtras().getInt("id"));
                    if (sw != null) {
                        sw.setText(data.getExtras().getString("name"));
                        sw.setSend(data.getExtras().getString("send"));
                        sw.setSendDown(data.getExtras().getString("sendDown"));
                        if (data.getExtras().getInt("textColor") != 0) {
                            sw.setTextColor(data.getExtras().getInt("textColor"));
                        }
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    sw = (MySwitch) findViewById(data.getExtras().getInt("id"));
                    assert sw != null;
                    sw.setVisibility(View.GONE);
                }

                break;
            case Consts.TV_SET: // TextView
                if (resultCode == RESULT_OK) {
                    tv = (MyTextView) findViewById(data.getExtras().getInt("id"));
                    if (tv != null) {
                        tv.setCode(data.getExtras().getString("code"));
                        tv.setText(data.getExtras().getString("name"));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getExtras().getInt("textsize"));
                        tv.setWidth(data.getExtras().getInt("width"));
                        tv.setHeight(data.getExtras().getInt("height"));
                        if (data.getExtras().getInt("color") != 0) {
                            GradientDrawable gr = (GradientDrawable) tv.getBackground();
                            gr.setColor(data.getExtras().getInt("color"));
                        } else {
                            GradientDrawable gr = (GradientDrawable) tv.getBackground();
                            gr.setColor(backgroundColor);

                        }
                        if (data.getExtras().getInt("textColor") != 0) {
                            tv.setTextColor(data.getExtras().getInt("textColor"));
                        }
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    tv = (MyTextView) findViewById(data.getExtras().getInt("id"));
                    assert tv != null;
                    tv.setVisibility(View.GONE);

                }
                break;
            case Consts.RBTN_SET: // LED
                if (resultCode == RESULT_OK) {
                    rbtn = (RadioButton) findViewById(data.getExtras().getInt("id"));
                    if (rbtn != null) {
                        rbtn.setText(data.getExtras().getString("name"));
                        rbtn.setTag(data.getExtras().getString("send"));
                        if (data.getExtras().getInt("color") != 0) {
                            GradientDrawable gr = (GradientDrawable) rbtn.getBackground();
                            gr.setColor(data.getExtras().getInt("color"));
                        } else {
                            GradientDrawable gr = (GradientDrawable) rbtn.getBackground();
                            gr.setColor(backgroundColor);

                        }
                        if (data.getExtras().getInt("textColor") != 0) {
                            rbtn.setTextColor(data.getExtras().getInt("textColor"));
                        } else rbtn.setTextColor(textColor);
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    rbtn = (RadioButton) findViewById(data.getExtras().getInt("id"));
                    assert rbtn != null;
                    rbtn.setVisibility(View.GONE);
                }

                break;
            case Consts.JOYSTICK_SET: // Joystick
                if (resultCode == RESULT_OK) {
                    joystick = (JoystickView) findViewById(data.getExtras().getInt("id"));
                    if (joystick != null) {
                        // The joystick size is capped by the smaller display side. On a 720x1280
                        // display a max_size of 900 gives 720. The frame is resized to match,
                        // because the joystick fills its FrameLayout.
                        int orientation = data.getExtras().getInt("orientation");
                        joystick.setSend(data.getExtras().getString("send"));
                        int max_size = data.getExtras().getInt("max_size");
                        int min = Math.min(setup.displayWidth, setup.displayHeight);
                        int size;
                        size = Math.min(max_size, min);
                        joystick.setMaxSize(size);
                        FrameLayout fl = (FrameLayout) joystick.getParent();
                        fl.setLayoutParams(new RelativeLayout.LayoutParams(size,
                                size));
                        joystick.setOrientation(orientation);
                        // The joystick background follows its orientation: 0 uses both axes, 1 the
                        // vertical and 2 the horizontal, the same mapping onMoved uses to build
                        // its command.
                        switch (orientation) {
                            case 0:
                                joystick.setBackground(R.drawable.joystick_bg);
                                break;
                            case 1:
                                joystick.setBackground(R.drawable.joystick_bg_vert);
                                break;
                            case 2:
                                joystick.setBackground(R.drawable.joystick_bg_horiz);
                                break;
                        }

                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    joystick = (JoystickView) findViewById(data.getExtras().getInt("id"));
                    assert joystick != null;
                    // The joystick lives inside its FrameLayout, so the frame is hidden. Removing
                    // the joystick from js stops the mode loops from touching it.
                    FrameLayout fl = (FrameLayout) joystick.getParent();
                    fl.setVisibility(View.GONE);
                    js.remove(joystick);
                }

                break;
            case Consts.SLIDER_SET://Slider
                if (resultCode == RESULT_OK) {
                    // With the recreate flag set, the whole screen is rebuilt from stored rows
                    // instead of patching this slider.
                    if (data.getBooleanExtra("recreate", false))
                        recreate();
                    else {
                        slider = (MySlider) findViewById(data.getExtras().getInt("id"));
                        if (slider != null) {
                            slider.setSend(data.getExtras().getString("send"));
                            slider.setMin(data.getExtras().getInt("min"));
                            boolean orientation = data.getExtras().getBoolean("orientation");
                            // The SeekBar runs from 0, so the stored range is max minus min. With
                            // min 10 and max 100, the bar's max is 90, and progress 0 shows 10.
                            // onSliderSetClick adds min back when sending max.
                            slider.setMax(data.getExtras().getInt("max") - slider.getMin());
                            // The slider is rotated only when the returned orientation differs
                            // from its current one.
                            if (orientation != slider.getRotate()) {
                                slider.setSliderRotation(orientation);
                            }
                        }
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    slider = (MySlider) findViewById(data.getExtras().getInt("id"));
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    slider.setVisibility(View.GONE);
                    ss.remove(slider);
                }

                break;
            case Consts.GRAPH_SET: // Graph

                // Cancel from the chart screen hides the graph button and removes it from graphs;
                // no database row is deleted in this branch.
                if (resultCode == RESULT_CANCELED) {
                    try {
                        Button btn = (Button) findViewById(data.getExtras().getInt("id"));
                        btn.setVisibility(View.GONE);
                        graphs.remove(btn);
                    } catch (NullPointerException e) {
                        toast.setTextShow("Error delete graph");
                    }

                }
                break;
            case Consts.ET_SET: // ET

                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("recreate", false))
                        recreate();
                    else {
                        myEditText = (MyEditText) findViewById(data.getExtras().getInt("id"));

                        if (myEditText != null) {
                            int width = data.getExtras().getInt("width");
                            int height = data.getExtras().getInt("height");
                            int color = data.getIntExtra("color", 0);
                            int inputtype = data.getIntExtra("input_type", 0);
                            myEditText.setInputType(inputtype);
                            myEditText.setSend(data.getExtras().getString("send"));
                            // A size is applied only when both width and height are non-zero;
                            // otherwise the field keeps its current layout.
                            if (width != 0 && height != 0)
                                myEditText.getLL().setLayoutParams(new LinearLayout.LayoutParams(width, height));
                            if (color != 0)
                                ((GradientDrawable) myEditText.getLL().getBackground()).setColor(color);
                            else {
                                GradientDrawable gr = (GradientDrawable) myEditText.getLL().getBackground();
                                gr.setColor(backgroundColor);
                            }

                        }
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    myEditText = (MyEditText) findViewById(data.getExtras().getInt("id"));
                    assert myEditText != null;
                    myEditText.setVisibility(View.GONE);
                    ets.remove(myEditText);
                }


                break;
            case Consts.WV_SET://WebView
                if (resultCode == RESULT_OK) {
                    webView = (MyWebView) findViewById(data.getExtras().getInt("id"));
                    if (webView != null) {
                        int width = data.getExtras().getInt("width");
                        int height = data.getExtras().getInt("height");
                        String url = data.getStringExtra("url");
                        webView.loadUrl(url);
                        webView.setParams(width, height);
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    webView = (MyWebView) findViewById(data.getExtras().getInt("id"));
                    webView.setVisibility(View.GONE);
                    wvs.remove(webView);
                }


                break;
            case Consts.GV_SET:
                if (resultCode == RESULT_OK) {
                    gyroView = (GyroView) findViewById(data.getExtras().getInt("id"));
                    if (gyroView != null) {

                        int color = data.getExtras().getInt("color");
                        int textColor = data.getExtras().getInt("textColor");
                        String name = data.getStringExtra("name");
                        if (!name.equals(""))
                            gyroView.setText(name);
                        if (textColor != 0)
                            gyroView.setTextColor(textColor);
                        if (color != 0 && gyroView.getBackground() != null)
                            ((GradientDrawable) gyroView.getBackground()).setColor(color);
                        int frequency = data.getExtras().getInt("frequency");
                        // The frequency extra becomes the send interval shown by the rotation
                        // sender. onGyroViewClk passes it to GyroThread when play starts.
                        gyroView.setMillis(frequency);
                        gyroView.setSend(data.getStringExtra("send"));

                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    gyroView = (GyroView) findViewById(data.getExtras().getInt("id"));
                    gyroView.setVisibility(View.GONE);
                    // Clearing gyroView lets onAddGyroscopeClick create a new one, since only one
                    // may exist at a time.
                    gyroView = null;

                }
                break;
            case Consts.VOICE:
                // Only the first recognition result is used. It is compared with every sKey
                // case-insensitively. A match sends the paired sValue; otherwise the spoken text
                // itself is sent. "Light on" against a key "LIGHT ON" sends that key's Output
                // value.
                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String recognisedText = text.get(0);
                    boolean flag = false;
                    for (int i = 0; i < sKey.size(); i++) {
                        if (sKey.get(i).toUpperCase().equals(recognisedText.toUpperCase())) {
                            flag = true;
                            try {
                                sendCommand(sValue.get(i), 0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                    }
                    if (!flag) {
                        try {
                            sendCommand(recognisedText, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        // Closes any Bluetooth connection, then saves the server counters so numbering resumes
        // next time, optionally turns Bluetooth off, stops both threads, resets the shared connect
        // state and unregisters the sensor.
        bluetoothHelper.exitConnection();
        for (int i = 0; i < id.length; i++)
            settings.edit().putInt("id" + i + token, id[i]).apply();
        if (settings.getBoolean("autobtoff", false))
            phone.setBluetooth(false);
        if (thread != null) {
            thread.setmFinish(true);
            thread = null;
        }
        connect = 0;
        if(gyroThread!=null){
            gyroThread.setmFinish(true);
            gyroThread= null;
        }
        mSensorManager.unregisterListener(sensorListener);

        super.onDestroy();
    }

    /**
     * Picks the colour set from the task's background value: 1 gives the dark set and anything
     * else the light one. It paints the layout and also gives the roundcorner and btnsend
     * drawables the fill and 2 px stroke.
     */
    private void setColors() {
        if (currentTask.background == 1) {
            layoutColor = getResources().getColor(R.color.dark_gray);
            textColor = Color.WHITE;
            backgroundColor = getResources().getColor(R.color.gray);
            strokeColor = getResources().getColor(R.color.half_gray);
            pressedColor = getResources().getColor(R.color.colorControlNormal);
        } else {
            layoutColor = getResources().getColor(R.color.primary_light);
            textColor = Color.BLACK;
            backgroundColor = getResources().getColor(R.color.primary_ligher);
            strokeColor = getResources().getColor(R.color.colorPrimary);
            pressedColor = Color.WHITE;
        }
        relativeLay.setBackgroundColor(layoutColor);
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.roundcorner);
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(2, strokeColor);
        gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btnsend);
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(2, strokeColor);
    }

    /**
     * Copies position, type, owning task and view id into a row before it is inserted.
     */
    private void setView(MyView mv, int typeView, float x, float y, int id) {
        mv.y = y;
        mv.x = x;
        mv.typeView = typeView;
        mv.tsid = currentTask.id;
        mv.id = id;
    }

    /**
     * Autoconnects only when enabled and an address is saved for this task. If Bluetooth is off,
     * it only turns the adapter on and does not connect in this call. With the adapter on, it
     * connects unless a connector already exists.
     */
    private void initBt() {
        if (settings.getBoolean("autoconnect", false) && !settings.getString("address" + currentTask.id, "").equals("")) {
            if (!phone.isBluetoothEnabled())
                phone.setBluetooth(true);
            else {
                BluetoothDevice device = bluetoothHelper.btAdapter.getRemoteDevice(settings.getString("address" + currentTask.id, ""));
                if (BluetoothUtils.connector == null) {
                    bluetoothHelper.setupConnector(device);
                }

            }
        }
    }

    /**
     * Finds the first spot where a width x height box can go without covering existing widgets.
     * Each child becomes an x and y interval, at least 18 px on each side. On older versions vW
     * and vH stay 0, so children count with zero size.
     */
    private int[] searchXY(int width, int height) {
        int[] xy = new int[]{0, 0};
        ArrayList<Doublefloat> x = new ArrayList<>();
        ArrayList<Doublefloat> y = new ArrayList<>();
        int vW = 0, vH = 0;
        for (int i = 0; i < relativeLay.getChildCount(); i++) {
            View v = relativeLay.getChildAt(i);
            float vX = v.getX(), vY = v.getY();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                vW = Math.max(Math.max(v.getWidth(), v.getMinimumWidth()), 18);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                vH = Math.max(Math.max(v.getHeight(), v.getMinimumHeight()), 18);
            x.add(new Doublefloat(vX, vX + vW));
            y.add(new Doublefloat(vY, vY + vH));
        }
        // Scans the display in 4 px steps, column by column: x outer and y inner, both from 0. So
        // a new widget goes as far left as possible, then as high as possible.
        for (int i = 0; i < setup.displayWidth - width; i += 4) {
            for (int j = 0; j < setup.displayHeight - height; j += 4) {
                boolean free = true;
                for (int k = 0; k < relativeLay.getChildCount(); k++) {
                    // A spot is taken when any of the box's four corners falls inside a child's
                    // box. With one child at 0..100 by 0..50 and a 40x40 box, every j up to 48 at
                    // i=0 hits a corner, and the first free spot is (0, 52).
                    if (((i >= x.get(k).start && i <= x.get(k).finish) && (j >= y.get(k).start && j <= y.get(k).finish)) || (((i + width >= x.get(k).start && i + width <= x.get(k).finish) &&
                            (j >= y.get(k).start && j <= y.get(k).finish)) || ((i + width >= x.get(k).start && i + width <= x.get(k).finish) && (j + height >= y.get(k).start && j + height <= y.get(k).finish)) ||
                            ((i >= x.get(k).start && i <= x.get(k).finish) && (j + height >= y.get(k).start && j + height <= y.get(k).finish)))) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    xy[0] = i;
                    xy[1] = j;
                    return xy;
                }

            }

        }
        // If no spot fits, or the box is at least as large as the display, the widget is placed at
        // (0, 0).
        return xy;
    }

    private void setXY(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Not laid out yet: measure it as relativeLay will, to search with the size it will have.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            v.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(setup.displayWidth, View.MeasureSpec.AT_MOST), 0, lp.width),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(setup.displayHeight, View.MeasureSpec.AT_MOST), 0, lp.height));
            // The same 18 px minimum as searchXY, so a view that still measures 0 is searched as
            // an 18x18 box.
            int width = Math.max(Math.max(v.getMeasuredWidth(), v.getMinimumWidth()), 18);
            int height = Math.max(Math.max(v.getMeasuredHeight(), v.getMinimumHeight()), 18);
            int[] xy = searchXY(width, height);
            v.setX(xy[0]);
            v.setY(xy[1]);
        }

    }

    /**
     * Decides whether another widget of the given kind may be added. Callers pass 5 for joysticks,
     * 6 sliders, 7 graphs, 9 web views and 10 the rotation sender. Up to 1 joystick, 2 sliders and
     * 1 graph are allowed freely; past that, and always for 9 and 10, the answer is setup.isPrem,
     * with a toast when refused.
     */
    private boolean isPremium(int view) {
        boolean request=true;
        switch (view) {
            case 5:
                if (js.size() >= 1) {
                    request = false;

                }
                break;
            case 6:
                if (ss.size() >= 2) {
                    request = false;

                }
                break;
            case 7:
                if (graphs.size() >= 1) {
                    request = false;

                }
                break;
            case 9:
                request = false;
                break;
            case 10:
                request = false;
                break;
        }
        if (!request) request = setup.isPrem;
        if (!request) toast.setTextShow(R.string.prem_version);

        return request;
    }


    /**
     * Creates a text display at the first free spot and inserts its row. Text displays do not
     * send; appendLog shows incoming text on every display whose code matches.
     */
    public void onAddValueDispClick(View v) {
        MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);

        tv = new MyTextView(getApplicationContext());
        tvs.add(tv);
        relativeLay.addView(tv);
        tv.setOnClickListener(onTvClk);
        tv.setClickable(!isMoveChecked);
        tv.setBackgroundResource(R.drawable.background_tv);
        tv.setTextColor(textColor);
        GradientDrawable drawableTV = (GradientDrawable) tv.getBackground();
        drawableTV.setColor(backgroundColor);
        drawableTV.setStroke(2, strokeColor);
        tv.setText(getString(R.string.new_disp));
        tv.setTextSize(33);
        tv.setOnTouchListener(this);
        tv.setScaleX(scale);
        tv.setScaleY(scale);
        setXY(tv);
        // New ids are the last row's _id plus one, or 1 when the database is empty. The id is set
        // before setView so the row and view share it, and data is reloaded after insertion so the
        // next id moves on.
        tv.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
        setView(mv, Consts.TEXTVIEW, tv.getX(), tv.getY(), tv.getId());
        // For text displays, arg4 and arg5 hold width and height and arg6 the text size in pixels.
        // Until layout runs, width and height read as 0, and addTVDb then keeps the default size.
        mv.arg6 = (int) tv.getTextSize();
        mv.arg4 = tv.getWidth();
        mv.arg5 = tv.getHeight();
        mv.text = tv.getText().toString();
        if (mv.mode == Consts.Mode.ADD) {
            myViewDb.addView(mv);
            Logger.d("AIOC_LOG", "TextView " + mv.id + " create");
            data = myViewDb.getAllViews();
        } else myViewDb.updateView(mv);

    }

    /**
     * Creates a button at the first free spot with a numbered label and inserts its row. In play
     * mode onBtnTch sends commands; in move mode the activity's onTouch starts drags.
     */
    public void onAddBtnClick(View v) {
        MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
        btn = new MyButton(getApplicationContext());
        btns.add(btn);
        relativeLay.addView(btn);
        btn.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
        btn.setOnTouchListener((isMoveChecked) ? this : onBtnTch);
        btn.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        btn.setScaleX(scale);
        btn.setScaleY(scale);
        btn.setClickable(false);
        btn.setBackgroundResource(R.drawable.background_btn);
        btn.setTextColor(textColor);
        GradientDrawable gradientDrawable = (GradientDrawable) btn.getBackground();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(2, strokeColor);
        btn.setText(getString(R.string.btn) + " " + btns.size());
        setXY(btn);
        setView(mv, Consts.BUTTON, btn.getX(), btn.getY(), btn.getId());
        // arg4 is opacity in percent: 100 here, which addBtnDb turns into alpha 1.0. arg5 and arg6
        // are width and height, still 0 before layout, which addBtnDb treats as wrap content.
        mv.arg4 = 100;
        mv.arg5 = btn.getWidth();
        mv.arg6 = btn.getHeight();
        mv.text = btn.getText().toString();
        if (mv.mode == Consts.Mode.ADD) {
            myViewDb.addView(mv);
            Logger.d("AIOC_LOG", "Button " + mv.id + " create");
            data = myViewDb.getAllViews();
        } else myViewDb.updateView(mv);

    }

    /**
     * Creates an edit field with a send button. The send button goes to onBtnSendTouch, a tap on
     * the field goes to onETSendClk, and the whole widget takes the drag listener.
     */
    public void onAddEditTextClick(View v) {
        MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
        myEditText = new MyEditText(getApplicationContext());
        relativeLay.addView(myEditText);
        ets.add(myEditText);
        myEditText.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
        myEditText.setBtnSendTouchListener(onBtnSendTouch);
        myEditText.setETClkListener(onETSendClk);
        myEditText.setOnTouchListener(this);
        myEditText.setScaleX(scale);
        myEditText.setScaleY(scale);
        myEditText.setColors(backgroundColor, textColor, strokeColor, pressedColor);
        myEditText.setVisibilityChilds((isMoveChecked) ? View.GONE : View.VISIBLE);
        setXY(myEditText);
        setView(mv, Consts.EDITTEXT, myEditText.getX(), myEditText.getY(), myEditText.getId());
        // Default stored size of 286x50. addETDb never uses less and applies layout params only
        // when a stored size is larger.
        mv.arg5 = 286;
        mv.arg6 = 50;
        mv.text = myEditText.getText();
        mv.arg8 = myEditText.getSend();
        if (mv.mode == Consts.Mode.ADD) {
            myViewDb.addView(mv);
            Logger.d("AIOC_LOG", "EditText " + mv.id + " create");
            data = myViewDb.getAllViews();
        } else myViewDb.updateView(mv);


    }

    /**
     * Creates a switch. onSwChCh sends its on or off command in play mode and opens its settings
     * in edit mode.
     */
    public void onAddSwitchClick(View v) {
        MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
        sw = new MySwitch(getApplicationContext());
        sws.add(sw);
        relativeLay.addView(sw);
        sw.setOnTouchListener(this);
        sw.setSwitchColors(backgroundColor, strokeColor);
        sw.setClickable(!isMoveChecked);
        sw.setOnSwitchCheckedChangeListener(onSwChCh);
        sw.setScaleX(scale);
        sw.setScaleY(scale);
        setXY(sw);
        sw.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);

        setView(mv, Consts.SWITCH, sw.getX(), sw.getY(), sw.getId());
        mv.arg8 = sw.getSend();
        mv.sendDown = sw.getSendDown();
        mv.text = sw.getText();
        if (mv.mode == Consts.Mode.ADD) {
            myViewDb.addView(mv);
            Logger.d("AIOC_LOG", "Switch " + mv.id + " create");
            data = myViewDb.getAllViews();
        } else myViewDb.updateView(mv);

    }

    /**
     * Creates an LED. Its tag holds the code incoming messages must start with to light it; an
     * empty tag means no code yet.
     */
    public void onAddLedClick(View v) {
        MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
        rbtn = new RadioButton(this);
        rbtns.add(rbtn);
        relativeLay.addView(rbtn);
        rbtn.setBackgroundResource(R.drawable.led);
        GradientDrawable gradientDrawable = (GradientDrawable) rbtn.getBackground();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(2, strokeColor);
        rbtn.setOnTouchListener(this);
        rbtn.setScaleX(scale);
        rbtn.setScaleY(scale);
        rbtn.setY(100);
        rbtn.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);

        rbtn.setOnClickListener(onRbtnClk);
        rbtn.setClickable(!isMoveChecked);
        rbtn.setTag("");
        setXY(rbtn);
        setView(mv, Consts.LED, rbtn.getX(), rbtn.getY(), rbtn.getId());
        if (mv.mode == Consts.Mode.ADD) {
            myViewDb.addView(mv);
            Logger.d("AIOC_LOG", "LED " + mv.id + " create");
            data = myViewDb.getAllViews();
        } else myViewDb.updateView(mv);

    }

    /**
     * Creates a slider after the count check in isPremium, with a range of 0..255 from min 0. Its
     * listener finds the slider by the id of the SeekBar's grandparent, shows min plus progress,
     * and sends depending on the link type.
     */
    public void onAddSliderClick(View v) {
        if (isPremium(6)) {
            MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
            slider = new MySlider(this, setup.displayWidth, setup.displayHeight);
            ss.add(slider);
            relativeLay.addView(slider);
            slider.setColors(backgroundColor, textColor, strokeColor);
            slider.setScaleX(scale);
            slider.setScaleY(scale);
            slider.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
            slider.setSliderText(Integer.toString(slider.getProgress() + slider.getMin()));
            slider.setOnTouchListener(this);
            slider.setMax(255);
            // Shared by the new slider's three callbacks. Each resolves the slider through the id
            // of seekBar's grandparent LinearLayout and stores it in slider before using min or
            // send.
            SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    MyView mv = null;
                    LinearLayout ll = (LinearLayout) seekBar.getParent().getParent();
                    for (int i = 0; i < ss.size(); i++)
                        if (ss.get(i).getId() == ll.getId()) {
                            mv = myViewDb.getView(ss.get(i).getId());
                            slider = ss.get(i);
                        }
                    if (mv != null) {
                        int rez = progress + slider.getMin();
                        slider.setSliderText(Integer.toString(rez));
                        // Bluetooth tasks send on every progress step as "send value", posted to
                        // the main looper. The row's arg6 is updated on every step in all modes,
                        // so the last value is restored on rebuild.
                        if (!editElement.isChecked() && dataTransferMethod == 0) {
                            if (!slider.getSend().equals("")) {
                                final String st = slider.getSend() + " " + rez;
                                Handler handler = new Handler(getBaseContext().getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // who is -1 only on this Bluetooth path, and
                                            // sendCommand never reads who for Bluetooth.
                                            sendCommand(st, -1);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else
                                toast.setTextShow(getString(R.string.str_not_spec));
                        }
                        mv.arg6 = rez;
                        myViewDb.updateView(mv);
                    } else Logger.d("AIOC_LOG", "addSliderDR, relative, Slider = null");
                }

                // In edit mode, grabbing the thumb opens the slider settings instead of sliding.
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (editElement.isChecked()) {

                        LinearLayout ll = (LinearLayout) seekBar.getParent().getParent();
                        for (int i = 0; i < ss.size(); i++)
                            if (ss.get(i).getId() == ll.getId()) {
                                slider = ss.get(i);
                            }

                        onSliderSetClick();

                    }
                }

                // Internet tasks send only once, when the finger lifts, using the row's check
                // value as who. This keeps one HTTP request per gesture instead of one per step.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    MyView mv = null;
                    LinearLayout ll = (LinearLayout) seekBar.getParent().getParent();
                    for (int i = 0; i < ss.size(); i++)
                        if (ss.get(i).getId() == ll.getId()) {
                            mv = myViewDb.getView(ss.get(i).getId());
                            slider = ss.get(i);
                        }
                    if (mv != null) {
                        final int rez = seekBar.getProgress() + slider.getMin();


                        if (!editElement.isChecked()) {
                            if (!slider.getSend().equals("") && dataTransferMethod == 1) {
                                final String st = slider.getSend() + " " + rez;
                                Handler handler = new Handler(getBaseContext().getMainLooper());
                                final MyView finalMv = mv;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sendCommand(st, finalMv.check);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else if (dataTransferMethod == 1)
                                toast.setTextShow(getString(R.string.str_not_spec));
                        }
                    }

                }
            };
            slider.setOnSliderChangeListener(onSeekBarChangeListener);
            setXY(slider);
            slider.setColors(backgroundColor, textColor, strokeColor);
            slider.setSliderEnabled(!isMoveChecked);
            setView(mv, Consts.SLIDER, slider.getX(), slider.getY(), slider.getId());
            mv.arg8 = slider.getSend();
            // arg5 is stored as the absolute maximum (range plus min) and arg4 as min. addSliderDb
            // turns them back into a range: with min 0 and range 255, arg5 is 255.
            mv.arg5 = slider.getMax() + slider.getMin();
            mv.arg4 = slider.getMin();

            if (mv.mode == Consts.Mode.ADD) {
                myViewDb.addView(mv);
                Logger.d("AIOC_LOG", "Slider " + mv.id + " create");
                data = myViewDb.getAllViews();
            } else myViewDb.updateView(mv);
        } else toast.setTextShow(getString(R.string.prem_version));
    }

    /**
     * Creates a joystick inside a square FrameLayout a third of the smaller display side; on
     * 720x1280 that is 240 px. The frame carries the drag listener, and the joystick is hidden
     * when created in move mode.
     */
    public void onAddJoystickClick(View v) {
        if (isPremium(5)) {
            MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
            joystick = new JoystickView(getApplicationContext());
            js.add(joystick);
            FrameLayout fl = new FrameLayout(this);
            int size = Math.min(setup.displayWidth, setup.displayHeight) / 3;
            fl.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            fl.setBackgroundResource(R.drawable.joystick_bg);
            fl.addView(joystick);
            joystick.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);

            relativeLay.addView(fl);
            fl.setOnTouchListener(this);

            if (isMoveChecked)
                joystick.setVisibility(View.GONE);

            joystick.setOnJostickMovedListener(onJstMoved);
            joystick.setMaxSize(size);
            joystick.setBackground(R.drawable.joystick_bg);
            joystick.setHandle(R.drawable.joystick_handle);
            fl.setScaleX(scale);
            fl.setScaleY(scale);
            setXY(fl);
            // The row stores the frame's position but the joystick's id. arg4 holds orientation
            // and arg5 the size, which addJoystickDb caps by the display again.
            setView(mv, Consts.JOYSTICK, fl.getX(), fl.getY(), joystick.getId());
            mv.arg4 = joystick.getOrientation();
            mv.arg5 = joystick.getMaxSize();
            if (mv.mode == Consts.Mode.ADD) {
                myViewDb.addView(mv);
                Logger.d("AIOC_LOG", "Joystick " + mv.id + " create");
                data = myViewDb.getAllViews();
            } else myViewDb.updateView(mv);
        } else toast.setTextShow(R.string.prem_version);
    }

    /**
     * Creates a graph button. In play mode onGraphClk opens the chart screen for this id; the
     * button is not clickable in move mode.
     */
    public void onAddGraphRelativeClick(View v) {
        if (isPremium(7)) {
            MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
            graph = new Button(getApplicationContext());
            graphs.add(graph);
            relativeLay.addView(graph);
            graph.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
            graph.setOnTouchListener(this);
            graph.setOnClickListener(onGraphClk);
            graph.setBackgroundResource(R.drawable.background_btn);
            graph.setText(getString(R.string.graph) + " " + graphs.size());
            graph.setScaleX(scale);
            graph.setScaleY(scale);
            graph.setTextColor(textColor);
            setXY(graph);
            graph.setClickable(!isMoveChecked);
            setView(mv, Consts.GRAPH, graph.getX(), graph.getY(), graph.getId());
            mv.arg6 = 255;
            mv.color = 1;
            mv.textColor = textColor;
            if (mv.mode == Consts.Mode.ADD) {
                myViewDb.addView(mv);
                Logger.d("AIOC_LOG", "Graph " + mv.id + " create");
                data = myViewDb.getAllViews();
            } else myViewDb.updateView(mv);

        }
    }

    /**
     * Creates a web view half the display height tall. Its content is hidden while editing so taps
     * reach its click handler. arg8 stores the URL, which onWebViewClk loads in play mode.
     */
    public void onAddWebView(View v) {
        if (isPremium(9)) {
            MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
            MyWebView webView = new MyWebView(this);
            wvs.add(webView);
            relativeLay.addView(webView);
            webView.setParams(setup.displayWidth, setup.displayHeight / 2);
            webView.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
            webView.setOnTouchListener(this);
            if (editElement.isChecked()) webView.setVisibilityWV(View.GONE);
            webView.setOnClickListener(onWebViewClk);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setScaleX(scale);
            webView.setScaleY(scale);
            setXY(webView);
            webView.setClickable(!isMoveChecked);
            setView(mv, Consts.WEBVIEW, webView.getX(), webView.getY(), webView.getId());
            mv.arg8 = webView.getUrl();
            if (mv.mode == Consts.Mode.ADD) {
                myViewDb.addView(mv);
                Logger.d("AIOC_LOG", "WebView " + mv.id + " create");
                data = myViewDb.getAllViews();
            } else myViewDb.updateView(mv);

        }
    }

    /**
     * Only one rotation sender may exist. It sends every 100 ms for Bluetooth tasks and 500 ms for
     * internet ones, stored in arg4.
     */
    public void onAddGyroscopeClick(View v) {
        if (isPremium(10))
            if (gyroView == null) {
                MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
                gyroView = new GyroView(this);
                relativeLay.addView(gyroView);
                gyroView.setId((data.size() != 0) ? ((int) data.get(data.size() - 1).get("_id")) + 1 : 1);
                gyroView.setOnTouchListener(this);
                gyroView.setClickable(!isMoveChecked);
                gyroView.setOnImageViewClickListener(onGyroViewClk);
                gyroView.setScaleX(scale);
                gyroView.setScaleY(scale);
                gyroView.setMillis((dataTransferMethod == 0) ? 100 : 500);
                LinearLayout ll = gyroView.getLL();
                GradientDrawable gradientDrawable = (GradientDrawable) ll.getBackground();
                gradientDrawable.setColor(backgroundColor);
                gradientDrawable.setStroke(2, strokeColor);
                gyroView.setTextColor(textColor);
                setXY(gyroView);
                setView(mv, Consts.GYROVIEW, gyroView.getX(), gyroView.getY(), gyroView.getId());
                mv.arg4 = gyroView.getMillis();
                if (mv.mode == Consts.Mode.ADD) {
                    myViewDb.addView(mv);
                    Logger.d("AIOC_LOG", "GyroView " + mv.id + " create");
                    data = myViewDb.getAllViews();
                } else myViewDb.updateView(mv);

            } else {
                toast.setTextShow(getString(R.string.only_one_gyro));
            }
    }

    /**
     * Each info icon in the add list opens a dialog with the title and description of the matching
     * widget type.
     */
    public void onInfo(View v) {
        switch (v.getId()) {
            case R.id.imageButton:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.btn).setMessage(getString(R.string.about_button)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton1:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string._switch).setMessage(getString(R.string.about_sw)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton2:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.add_et).setMessage(getString(R.string.about_et)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton3:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.slider).setMessage(getString(R.string.about_slider)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton4:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.joystick).setMessage(getString(R.string.about_joystick)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton5:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.gyroscope).setMessage(getString(R.string.about_gyro)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton6:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.led).setMessage(getString(R.string.about_led)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton7:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.value_disp).setMessage(getString(R.string.about_tv)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton8:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.graph).setMessage(getString(R.string.about_graph)).
                        setPositiveButtonText(R.string.ok).show();
                break;
            case R.id.imageButton9:
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).
                        setTitle(R.string.webview).setMessage(getString(R.string.about_webview)).
                        setPositiveButtonText(R.string.ok).show();
                break;

        }
    }

    /**
     * Every *SetClick method opens SettingsViewActivity for the widget stored in its field
     * (myEditText, btn, sw and so on). The listeners set that field just before calling, so the
     * call order matters. "layout" 1 and the "view" name tell the settings screen what to edit,
     * and the reply comes back through onActivityResult.
     */
    public void onETSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "et");
        in.putExtra("id", myEditText.getId());
        in.putExtra("send", myEditText.getSend());
        in.putExtra("width", myEditText.getWidth());
        in.putExtra("height", myEditText.getHeight());
        in.putExtra("input_type", myEditText.getInputType());
        startActivityForResult(in, Consts.ET_SET);
    }

    public void onBtnSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "button");
        in.putExtra("id", btn.getId());
        in.putExtra("width", btn.getWidth());
        in.putExtra("height", btn.getHeight());
        in.putExtra("alpha", btn.getAlpha());
        in.putExtra("name", btn.getText().toString());
        in.putExtra("send", btn.getSend());
        in.putExtra("sendDown", btn.getSendDown());
        startActivityForResult(in, Consts.BTN_SET);
    }

    public void onSwitchSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "switch");
        in.putExtra("id", sw.getId());
        in.putExtra("name", sw.getText());
        in.putExtra("send", sw.getSend());
        in.putExtra("sendDown", sw.getSendDown());
        startActivityForResult(in, Consts.SW_SET);
    }

    public void onWebViewSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "webview");
        in.putExtra("id", webView.getId());
        in.putExtra("width", webView.getParams().width);
        in.putExtra("height", webView.getParams().height);
        // The URL comes from the stored row rather than the view, so the settings screen sees the
        // saved address.
        in.putExtra("url", myViewDb.getView(webView.getId()).arg8);
        startActivityForResult(in, Consts.WV_SET);
    }

    public void onTVSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "tv");
        in.putExtra("id", tv.getId());
        in.putExtra("textsize", (int) tv.getTextSize());
        in.putExtra("height", tv.getHeight());
        in.putExtra("width", tv.getWidth());
        in.putExtra("name", tv.getText().toString());
        in.putExtra("code", tv.getCode());
        // The task's pins are passed along with the display's current code.
        in.putExtra("pins", currentTask.pins);
        startActivityForResult(in, Consts.TV_SET);
    }

    public void onLedSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "rbtn");
        in.putExtra("id", rbtn.getId());
        in.putExtra("name", rbtn.getText().toString());
        in.putExtra("send", rbtn.getTag().toString());
        // Inverts the LED's checked state before the settings screen opens.
        rbtn.setChecked(!rbtn.isChecked());
        startActivityForResult(in, Consts.RBTN_SET);
    }

    public void onJoystickSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "joystick");
        in.putExtra("id", joystick.getId());
        in.putExtra("send", joystick.getSend());
        in.putExtra("orientation", joystick.getOrientation());
        in.putExtra("max_size", joystick.getMaxSize());
        startActivityForResult(in, Consts.JOYSTICK_SET);
    }

    public void onSliderSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "slider");
        in.putExtra("id", slider.getId());
        in.putExtra("min", slider.getMin());
        // max is sent as an absolute value (range plus min), matching what the SLIDER_SET result
        // subtracts min from again.
        in.putExtra("max", slider.getMax() + slider.getMin());
        in.putExtra("send", slider.getSend());
        in.putExtra("orientation", slider.getRotate());
        startActivityForResult(in, Consts.SLIDER_SET);
    }


    public void onGyroViewSetClick() {
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 1);
        in.putExtra("view", "gyro");
        in.putExtra("id", gyroView.getId());
        in.putExtra("send", gyroView.getSend());
        in.putExtra("text", gyroView.getText());
        in.putExtra("frequency", gyroView.getMillis());
        startActivityForResult(in, Consts.GV_SET);
    }

    /**
     * Bluetooth counts as connected only when the adapter is on and the helper reports a
     * connection. Internet counts as connected whenever the polling thread exists, without
     * checking the network. Any other method is never connected.
     */
    private boolean isConnected() {
        boolean connected = true;
        switch (dataTransferMethod) {
            case 0:
                if (!phone.isBluetoothEnabled() || !bluetoothHelper.isConnected()) {
                    connected = false;
                }
                break;
            case 1:
                if (thread == null) connected = false;
                break;
            default:
                connected = false;
                break;
        }
        return connected;
    }

    /**
     * Returns true only when already connected. With the adapter off, it only turns it on and
     * returns false, so another tap is needed. With the adapter on but no link, it drops the old
     * connection and opens the device picker, whose result is handled in REQUEST_CONNECT_DEVICE.
     */
    private boolean setBluetoothConnect() {
        if (!phone.isBluetoothEnabled()) {
            phone.setBluetooth(true);
            return false;
        } else if (phone.isBluetoothEnabled() && !bluetoothHelper.isConnected()) {
            bluetoothHelper.exitConnection();
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, Consts.REQUEST_CONNECT_DEVICE);
            return false;
        }
        return true;

    }

    /**
     * Bluetooth tasks connect through setBluetoothConnect. Internet tasks start a new polling
     * thread when none is running, passing the current connect state and the shared handler.
     */
    private boolean setConnect() {
        boolean result = true;
        switch (dataTransferMethod) {
            case 0:
                result = setBluetoothConnect();
                break;
            case 1:
                if (thread == null) {
                    thread = new InternetThread(token, getApplicationContext(), connect, mHandler);
                    thread.start();
                }
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Bluetooth closes the link, and the new state comes back through the handler. Internet stops
     * the thread, resets connect and, in play mode, relabels addElement straight away, since no
     * state message follows.
     */
    private void disconnect() {
        switch (dataTransferMethod) {
            case 0:
                bluetoothHelper.exitConnection();
                break;
            case 1:
                if (thread != null) {
                    thread.setmFinish(true);
                    thread = null;

                }
                connect = 0;
                if (!editElement.isChecked()) {
                    addElement.setTextOff(MSG_CONNECT);
                    addElement.setTextOn(MSG_CONNECT);
                    addElement.setText(MSG_CONNECT);
                }
                break;
        }


    }

    /**
     * Posts one command to the server as a form with the task's token, the counter for slot who,
     * the message, a fixed date value and who. It returns true at once; the outcome arrives later
     * in onPostExecute on the UI thread.
     */
    private boolean sendServer(final String st, final int who) throws IOException {

        String myURL = "https://aioc-server.example/addmsg";
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpPost post = new HttpPost(myURL);
        final HttpResponse[] response = new HttpResponse[1];
        final String[] finalResponse = new String[1];

        ArgsPair args = new ArgsPair();
        args.add(new ParcelableNameValuePair("token", settings.getString("token" + currentTask.id, "-1")));
        args.add(new ParcelableNameValuePair("id", Integer.toString(id[who])));
        args.add(new ParcelableNameValuePair("msg", st));
        args.add(new ParcelableNameValuePair("date", "date1"));
        args.add(new ParcelableNameValuePair("who", Integer.toString(who)));
        // The counter is advanced before the request runs, so a failed request still uses up its
        // number. onDestroy saves the new values.
        id[who]++;
        final List<ParcelableNameValuePair> list = args.getList();
        // The request runs off the UI thread. Only a 200 reply has its body read into
        // finalResponse; other statuses just close the content, leaving finalResponse null.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                    response[0] = httpClient.execute(post);

                    StatusLine statusLine = response[0].getStatusLine();
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response[0].getEntity().writeTo(out);
                        out.close();
                        finalResponse[0] = out.toString();
                    } else {
                        //Closes the connection.
                        response[0].getEntity().getContent().close();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // no answer (a network error) is an error too
                if ("true".equals(finalResponse[0])) {
                    // A reply body of exactly "true" echoes the sent text on the toast; anything
                    // else shows the error text.
                    toast.setText(st);
                } else {
                    toast.setTextShow(getString(R.string.errore));

                }
            }
        };
        asyncTask.execute();
        return true;
    }

    /**
     * Sends one command over the active link. Bluetooth sends directly and returns true; internet
     * returns sendServer's immediate true. When not connected, or the method is unknown, it shows
     * the connect-to-device toast and returns false. who only matters for the server.
     */
    private boolean sendCommand(String st, int who) throws IOException {
        if (isConnected()) {
            switch (dataTransferMethod) {
                case 0:
                    bluetoothHelper.sendCommand(st);
                    return true;
                case 1:
                    return sendServer(st, who);


            }
        }
        toast.setTextShow(getString(R.string.connect_to_device));
        return false;

    }

    /**
     * Starts speech recognition with a prompt; the result comes back as Consts.VOICE in
     * onActivityResult. If no recogniser exists, it opens the store listing for appPackageName,
     * first through the market: scheme and then through the web store address.
     */
    public void spi() {


        String appPackageName = "com.google.android.googlequicksearchbox";
        try {
            Intent voice = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            voice.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.your_voice_perfect));
            startActivityForResult(voice, Consts.VOICE);
        } catch (ActivityNotFoundException anfe) {

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe2) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    /**
     * Builds the shared listeners once in onCreate, before any widget is created, so every builder
     * can attach them. Each listener first finds which widget fired by matching ids, stores it in
     * the per-type field, and then either opens its settings (edit mode) or sends (play mode).
     */
    private void setListeners() {

        onGyroViewClk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editElement.isChecked()){
                    onGyroViewSetClick();
                }
                else {

                    // In play mode a tap toggles the sender. Starting creates a new GyroThread
                    // with the view's interval; stopping tells the current thread to finish and
                    // drops it. isGyroPlay follows the view's play state so the sensor listener
                    // starts or stops copying values.
                    gyroView.setPlay(!gyroView.getPlay());
                    isGyroPlay = gyroView.getPlay();
                    if (isGyroPlay) {
                        gyroThread = new GyroThread();
                        gyroThread.setMillis(gyroView.getMillis());
                        gyroThread.start();

                    } else {
                        gyroThread.setmFinish(true);
                        gyroThread = null;
                    }


                }

            }
        };
        onWebViewClk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the tapped web view and its row. In play mode it reloads the stored URL;
                // in edit mode, or when no row is found, it opens the settings.
                MyView myView = null;
                for (int i = 0; i < wvs.size(); i++)
                    if (wvs.get(i).getId() == view.getId()) {
                        webView = wvs.get(i);
                        myView = myViewDb.getView(webView.getId());
                    }
                if (!editElement.isChecked() && myView != null) {
                    webView.loadUrl(myView.arg8);


                } else onWebViewSetClick();
            }
        };
        onBtnSendTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The send button's parent LinearLayout has the edit field's id. The command is
                // "send text", built before the switch, so it uses the text present when the touch
                // event arrives.
                for (int i = 0; i < ets.size(); i++)
                    if (ets.get(i).getId() == ((LinearLayout) v.getParent()).getId()) {
                        myEditText = ets.get(i);
                    }
                final String st = myEditText.getSend() + " " + myEditText.getText();


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:


                        // Pressed colour on ACTION_DOWN and theme colour again on ACTION_UP. The
                        // command goes out only on ACTION_UP in play mode and only when the field
                        // is not empty.
                        GradientDrawable gradientDrawable = (GradientDrawable) myEditText.getButton().getBackground();
                        gradientDrawable.setColor(pressedColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        MyView mv = myViewDb.getView(myEditText.getId());
                        gradientDrawable = (GradientDrawable) myEditText.getButton().getBackground();
                        gradientDrawable.setColor(backgroundColor);

                        if (!editElement.isChecked())
                            if (!myEditText.getText().equals(""))
                                try {
                                    sendCommand(st, mv.check);
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }
                            else {

                                toast.setTextShow(getString(R.string.string_is_empty));

                            }
                        else onETSetClick();
                        break;


                }

                // Returns true so the send button keeps receiving the gesture up to ACTION_UP.
                return true;
            }
        };
        onETSendClk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts in edit mode. The tapped view's grandparent LinearLayout carries the
                // edit field's id.
                if (editElement.isChecked()) {
                    for (int i = 0; i < ets.size(); i++)
                        if (ets.get(i).getId() == ((LinearLayout) v.getParent().getParent()).getId()) {
                            myEditText = ets.get(i);
                        }
                    onETSetClick();

                }
            }
        };
        onTvClk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MyTextView tv1 : tvs)
                    if (tv1.getId() == v.getId()) {
                        tv = tv1;
                    }
                // Text displays only receive. In play mode a tap just warns when no code is set or
                // the link is down; the text itself is set by appendLog.
                if (editElement.isChecked()) {
                    onTVSetClick();
                } else {
                    if (tv.getCode().equals(""))
                        toast.setTextShow(getString(R.string.code_not_spec));
                    else if (!isConnected())
                        toast.setTextShow(getString(R.string.connect_to_device));
                }
            }
        };
        onBtnTch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Sends on both edges: ACTION_DOWN sends getSend and ACTION_UP sends getSendDown,
                // each skipped with a toast when empty. In edit mode ACTION_UP opens the settings
                // instead.
                for (MyButton btn1 : btns)
                    if (btn1.getId() == v.getId()) {
                        btn = btn1;
                    }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        GradientDrawable gradientDrawable = (GradientDrawable) btn.getBackground();
                        gradientDrawable.setColor(pressedColor);
                        String st = btn.getSend();
                        MyView mv = myViewDb.getView(btn.getId());
                        if (!editElement.isChecked()) {
                            if (!st.equals(""))
                                try {
                                    sendCommand(st, mv.check);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            else
                                toast.setTextShow(getString(R.string.str_not_spec));
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        mv = myViewDb.getView(btn.getId());
                        gradientDrawable = (GradientDrawable) btn.getBackground();
                        // After release the button takes its stored colour, or the theme's when
                        // the row's colour is 0.
                        gradientDrawable.setColor((mv.color == 0) ? backgroundColor : mv.color);


                        st = btn.getSendDown();
                        if (editElement.isChecked())
                            onBtnSetClick();
                        else {
                            if (!st.equals(""))
                                try {
                                    sendCommand(st, mv.check);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            else
                                toast.setTextShow(getString(R.string.str_not_spec));
                        }
                        break;

                }
                return true;
            }
        };
        onSwChCh = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The compound button sits two levels below the MySwitch, whose id is matched.
                FrameLayout myFrame = (FrameLayout) (buttonView.getParent()).getParent();
                for (MySwitch s : sws)
                    if (s.getId() == myFrame.getId()) {
                        sw = s;
                    }
                String st;
                MyView mv = myViewDb.getView(sw.getId());
                // In edit mode the toggle is undone and the settings open. In play mode checked
                // sends getSend and unchecked sends getSendDown; an empty command reverts the
                // toggle so the switch shows what was actually sent.
                if (editElement.isChecked()) {
                    sw.setChecked(!sw.isChecked());
                    onSwitchSetClick();
                } else {
                    if (isChecked) st = sw.getSend();
                    else st = sw.getSendDown();

                    if (!st.equals(""))
                        try {
                            sendCommand(st, mv.check);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    else {
                        toast.setTextShow(getString(R.string.str_not_spec));
                        sw.setChecked(!sw.isChecked());
                    }

                }
            }
        };
        onRbtnClk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (RadioButton rb : rbtns)
                    if (rb.getId() == v.getId()) {
                        rbtn = rb;
                    }
                // In edit mode a tap opens the LED settings. In play mode it only warns about a
                // missing code or a missing connection.
                if (editElement.isChecked())
                    onLedSetClick();
                else {
                    if (rbtn.getTag().equals(""))
                        toast.setTextShow(getString(R.string.code_not_spec));
                    else if (!isConnected())
                        toast.setTextShow(getString(R.string.connect_to_device));

                }
            }
        };
        onJstMoved = new OnJoystickMovedListener() {
            @Override
            public void onMoved(int x, int y, JoystickView jst) {
                for (int i = 0; i < js.size(); i++)
                    if (js.get(i).getId() == jst.getId()) {
                        joystick = jst;
                    }
                final String st;
                MyView mv = myViewDb.getView(joystick.getId());
                // Edit mode, outside move mode, opens the settings at most once per second while
                // the stick moves. timeOld gates this because onMoved fires continuously.
                if (editElement.isChecked() && !isMoveChecked) {
                    if ((System.currentTimeMillis() - timeOld) >= 1000) {
                        timeOld = System.currentTimeMillis();
                        onJoystickSetClick();
                    }
                }
                if (!editElement.isChecked()) {
                    if (!joystick.getSend().equals("")) {
                        // Orientation 0 sends "send x y", 1 only y and 2 only x; any other value
                        // sends a fixed error text. The send is posted to the main looper.
                        switch (joystick.getOrientation()) {
                            case 0:
                                st = joystick.getSend() + " " + x + " " + y;
                                break;
                            case 1:
                                st = joystick.getSend() + " " + y;
                                break;
                            case 2:
                                st = joystick.getSend() + " " + x;
                                break;
                            default:
                                st = "Joystick Relatuve ERROR";
                                break;
                        }
                        Handler handler = new Handler(getBaseContext().getMainLooper());
                        final MyView finalMv = mv;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendCommand(st, finalMv.check);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else
                        toast.setTextShow(getString(R.string.str_not_spec));
                }
            }
        };
        onGraphClk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In play mode opens the chart screen for this graph and task, whose cancel result
                // removes the graph. In edit mode, outside move mode, it only tells the user to
                // use play mode.
                if(!editElement.isChecked()){
                    Intent i = new Intent(MyRelativeActivity.this, RealtimeLineChartActivity.class);
                    i.putExtra("id", v.getId());
                    i.putExtra("task",currentTask);
                    startActivityForResult(i, Consts.GRAPH_SET);
                }else if (!isMoveChecked) {
                    toast.setTextShow(getString(R.string.press_in_play));
                }
            }
        };
    }

    /**
     * Drag starter for widgets in move mode. ACTION_DOWN records the widget, the grab point inside
     * it and its layout params for restoring. Returning false leaves the event unconsumed, so the
     * layout's listener drives the move.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent motionEvent) {

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchFlag = true;
                offset_x = (int) motionEvent.getX();    // Remember where we started
                offset_y = (int) motionEvent.getY();
                selected_item = v;
                myParams = v.getLayoutParams();
                break;
            case MotionEvent.ACTION_UP:
                selected_item = null;
                touchFlag = false;
                break;


        }


        return false;
    }

    /**
     * Tells whether the add list is showing. hideAddList uses it to skip the animation when the
     * list is already hidden.
     */
    private boolean isAddListVisible() {

        ScrollView la = (ScrollView) findViewById(R.id.addView);
        return la.getVisibility() == View.VISIBLE;
    }

    private void bgEnable(boolean mode) {
        ScrollView la = (ScrollView) findViewById(R.id.addView);
        la.setEnabled(mode);
    }

    /**
     * Swipe check for the add list. On every MOVE, dx is the previous x minus the current x, and x
     * is updated after each event. On UP or CANCEL, a last step of more than 10 px to the left
     * closes the list: from x 300 to 285, dx is 15.
     */
    public boolean myTouch(MotionEvent event) {
        //определяем, горизонтальное ли движение
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dx > 10)
                    hideAddList();
                break;
            case MotionEvent.ACTION_MOVE:
                dx = x - event.getX();
        }
        x = event.getX();
        return true;
    }

    /**
     * Shows the add list with a slide animation and gives it the swipe handler, so a leftward
     * swipe closes it.
     */
    private void showAddList() {

        final ScrollView add_view = (ScrollView) findViewById(R.id.addView);
        add_view.setTop(0);
        add_view.setVisibility(View.VISIBLE);
        Animation slide_right = AnimationUtils.loadAnimation(this, R.anim.add_slide_left);
        slide_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        add_view.startAnimation(slide_right);
        bgEnable(false);
        add_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                return myTouch(e);

            }
        });

    }

    /**
     * Only acts while the list is visible. It removes the swipe handler, re-enables the list,
     * plays the slide-out animation and marks the list INVISIBLE so isAddListVisible turns false.
     */
    private void hideAddList() {
        if (isAddListVisible()) {
            final ScrollView add_view = (ScrollView) findViewById(R.id.addView);
            Animation slide_left = AnimationUtils.loadAnimation(this, R.anim.add_slide_right);
            slide_left.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        }
            );
            add_view.setOnTouchListener(null);
            bgEnable(true);
            add_view.startAnimation(slide_left);
            add_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles one incoming line. The first word, up to the first space, is the code, and msg is
     * the rest. AIOCF, AIOCE and AIOCN are commands. Any other code is checked against text
     * displays and LEDs.
     */
    void appendLog(String message, int who) throws IOException {
        StringBuilder msg = new StringBuilder(message);
        StringBuilder code = new StringBuilder();
        int i = 0;
        for (; i < message.length(); i++)
            if (message.charAt(i) == ' ')
                break;
            else
                code.append(message.charAt(i));
        // The code and its space are removed only when something follows them. For "T1 25", msg
        // becomes "25". For "ABC", or for "T1 " with nothing after the space, msg keeps the whole
        // line.
        if (msg.length() > code.length() + 1)
            msg.delete(0, code.length() + 1);
        Logger.d("AIOC_LOG", "<" + message);
        // AIOCF passes msg to DeviceControl.run. A result of 0 closes Bluetooth, 1 opens
        // SOSActivity and 2 shows the text after msg's first word: "x hello world" shows "hello
        // world".
        if (code.toString().toUpperCase().equals("AIOCF")) {
            StringBuilder ts = new StringBuilder();
            for (i = 0; i < msg.length(); i++)
                if (msg.charAt(i) == ' ')
                    break;
                else
                    ts.append(msg.charAt(i));

            switch (DeviceControl.run(msg.toString(), getApplicationContext())) {
                case 0:
                    bluetoothHelper.exitConnection();
                    break;
                case 1:
                    Intent intent = new Intent(this, SOSActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    toast.setTextShow(msg.substring(Math.min(ts.length() + 1, msg.length())));
            }

        }
        //Команды управления
        if (code.toString().toUpperCase().equals("AIOCE")) {
            // AIOCE changes one widget property: msg is "id property value". For "12 x 100", id is
            // 12, property x and value 100. Spaces after the property are dropped, so the value is
            // the remaining characters joined together.
            StringBuilder idsb = new StringBuilder();
            StringBuilder argsb = new StringBuilder();
            StringBuilder funcsb = new StringBuilder();
            boolean idDone = false;
            boolean argsDone = false;
            for (i = 0; i < msg.length(); i++) {

                // The first space ends the id and any later space ends the property. Spaces are
                // never stored, so leading spaces before the id leave it empty.
                if (msg.charAt(i) == ' ')
                    if (!idDone)
                        idDone = true;
                    else argsDone = true;
                if (!idDone) idsb.append(msg.charAt(i));
                else if (!argsDone && msg.charAt(i) != ' ')
                    argsb.append(msg.charAt(i));
                else if (msg.charAt(i) != ' ')
                    funcsb.append(msg.charAt(i));

            }
            String ids = idsb.toString();
            String args = argsb.toString().toLowerCase();
            String funcs = funcsb.toString();
            // A non-numeric id or value becomes -1. Text properties use funcs as given, and
            // numeric ones use func.
            int id = stringToInt(ids, -1);
            int func = stringToInt(funcs, -1);


            try {
                // Loads the row for the id and applies the property both to the view and to the
                // row, which is saved after the switch. Property names are matched in lower case.
                MyView mv = myViewDb.getView(id);
                switch (mv.typeView) {
                    case Consts.BUTTON:
                        MyButton btn = (MyButton) findViewById(id);
                        switch (args) {
                            case "x":
                                btn.setX(func);
                                mv.x = func;
                                break;
                            case "y":
                                btn.setY(func);
                                mv.y = func;
                                break;
                            case "color":
                                btn.setBackgroundColor(func);
                                mv.color = func;
                                break;
                            case "send":
                                btn.setSend(funcs);
                                mv.arg8 = funcs;
                                break;
                            case "senddown":
                                btn.setSendDown(funcs);
                                mv.sendDown = funcs;
                                break;
                            case "width":
                                btn.setWidth(func);
                                mv.arg5 = func;
                                break;
                            case "height":
                                btn.setHeight(func);
                                mv.arg6 = func;
                                break;
                            case "text":
                                btn.setText(funcs);
                                mv.text = funcs;
                                break;

                        }
                        break;
                    case Consts.SWITCH:
                        MySwitch sw = (MySwitch) findViewById(id);
                        switch (args) {
                            case "x":
                                sw.setX(func);
                                mv.x = func;
                                break;
                            case "y":
                                sw.setY(func);
                                mv.y = func;
                                break;
                            case "color":
                                sw.setBackgroundColor(func);
                                mv.color = func;
                                break;
                            // Value 1 checks the switch and 0 unchecks it; any other value,
                            // including -1 from non-numeric text, toggles it.
                            case "check":
                                if (func == 1) sw.setChecked(true);
                                else if (func == 0) sw.setChecked(false);
                                else sw.setChecked(!sw.isChecked());

                                break;
                            case "text":
                                sw.setText(funcs);
                                mv.text = funcs;
                                break;
                        }
                        break;
                    case Consts.TEXTVIEW:
                        MyTextView tv = (MyTextView) findViewById(id);
                        switch (args) {
                            case "x":
                                tv.setX(func);
                                mv.x = func;
                                break;
                            case "y":
                                tv.setY(func);
                                mv.y = func;
                                break;
                            case "color":
                                tv.setBackgroundColor(func);
                                mv.color = func;
                                break;
                            case "key":
                                tv.setCode(funcs);
                                mv.arg8 = funcs;
                                break;
                            case "textcolor":
                                tv.setTextColor(func);
                                mv.textColor = func;
                                break;
                        }
                        break;

                    case Consts.EDITTEXT:
                        MyEditText ll = (MyEditText) findViewById(id);
                        switch (args) {
                            case "x":
                                ll.setX(func);
                                mv.x = func;
                                break;
                            case "y":
                                ll.setY(func);
                                mv.y = func;
                                break;
                            case "color":
                                ll.setBackgroundColor(func);
                                mv.color = func;
                                break;
                            case "send":

                                ll.setSend(funcs);
                                mv.arg8 = funcs;
                                break;
                            case "text":
                                ll.setText(funcs);
                                mv.text = funcs;
                                break;
                            case "inputtype":
                                // Any non-zero value is stored as 1, so the input type is always 0
                                // or 1.
                                ll.setInputType((func == 0) ? 0 : 1);
                                mv.arg4 = (func == 0) ? 0 : 1;
                                break;
                        }
                        break;
                }
                myViewDb.updateView(mv);
            } catch (CursorIndexOutOfBoundsException e) {
                // No row exists for the id: the element-unknown message with the id is shown and
                // nothing changes.
                toast.setTextShow(getString(R.string.element_unknown) + id + "\"");
            }
        }
        // AIOCN adds a widget of the named type at the first free spot, the same as the add list.
        if (code.toString().toUpperCase().equals("AIOCN")) {
            switch (msg.toString()) {
                case "btn":
                    onAddBtnClick(null);
                    break;
                case "sw":
                    onAddSwitchClick(null);
                    break;
                case "joystick":
                    onAddJoystickClick(null);
                    break;
                case "led":
                    onAddLedClick(null);
                    break;
                case "et":
                    onAddEditTextClick(null);
                    break;
                case "graph":
                    onAddGraphRelativeClick(null);
                    break;
                case "slider":
                    onAddSliderClick(null);
                    break;
                case "valuedisp":
                    onAddValueDispClick(null);
                    break;

            }
            // Replies with the last row's _id, normally the new widget's id. If the add was
            // refused, the last existing id is sent instead.
            if (data.size() != 0)
                sendCommand(((int) data.get(data.size() - 1).get("_id")) + "", who);
        }
        //Текстовый дисплей
        for (MyTextView tv1 : tvs)
            if (code.toString().toUpperCase().equals(tv1.getCode().toUpperCase())) {
                // Every text display whose code equals the line's code, ignoring case, shows msg.
                // So "T1 25" sets each display with code t1 to "25".
                tv1.setText(msg);

            }
        //LED
        if (!code.toString().equals(""))
            for (RadioButton rb : rbtns) {
                // An LED whose tag equals the code, ignoring case, turns on for "true" and off for
                // "false" and toggles for any other text. An empty code never matches.
                if (rb.getTag().toString().toUpperCase().equals(code.toString().toUpperCase())) {
                    switch (msg.toString()) {
                        case "true":
                            rb.setChecked(true);
                            break;
                        case "false":
                            rb.setChecked(false);
                            break;
                        default:
                            rb.setChecked(!rb.isChecked());
                            break;
                    }

                }
            }

    }

    /**
     * Parses val and returns defaultVal when parsing fails: "100" gives 100 and "abc" gives the
     * default.
     */
    private int stringToInt(String val, int defaultVal) {
        try {
            defaultVal = Integer.parseInt(val);
        } catch (NumberFormatException ignored) {
        }
        return defaultVal;

    }

    /**
     * Rebuilds the rotation sender from its row: text defaults to "Gyro", arg8 is the command and
     * arg4 the interval. Colours fall back to the theme when stored as 0.
     */
    private void addGyroscopeDb(MyView mv, int id) {

        gyroView = new GyroView(this);
        relativeLay.addView(gyroView);
        if (data.size() != 0)
            gyroView.setId(id);
        gyroView.setOnTouchListener(this);
        gyroView.setOnImageViewClickListener(onGyroViewClk);
        gyroView.setClickable(!isMoveChecked);
        gyroView.setText((mv.text.equals("")) ? "Gyro" : mv.text);
        gyroView.setX(mv.x);
        gyroView.setY(mv.y);
        gyroView.setSend(mv.arg8);
        gyroView.setMillis(mv.arg4);
        if (mv.textColor != 0)
            gyroView.setTextColor(mv.textColor);
        else gyroView.setTextColor(textColor);
        GradientDrawable gradientDrawable = (GradientDrawable) gyroView.getLL().getBackground();
        if (mv.color != 0)
            gradientDrawable.setColor(mv.color);
        else gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(2, strokeColor);
    }

    /**
     * Rebuilds a button from its row. Alpha is arg4 divided by 100 (100 gives 1.0 and 50 gives
     * 0.5). A size is applied only when both arg5 and arg6 are non-zero, otherwise it is wrap
     * content. arg8 and sendDown are the two commands.
     */
    private void addBtnDb(MyView mv, int id) {

        btn = new MyButton(getApplicationContext());
        btns.add(btn);
        relativeLay.addView(btn);
        btn.setX(mv.x);
        btn.setY(mv.y);
        btn.setId(id);
        btn.setAlpha((float) mv.arg4 / 100f);
        if (mv.arg5 != 0 && mv.arg6 != 0) {
            btn.setWidth(mv.arg5);
            btn.setHeight(mv.arg6);
        } else btn.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        btn.setText(mv.text);
        btn.setSend(mv.arg8);
        btn.setSendDown(mv.sendDown);
        if (isMoveChecked)
            btn.setOnTouchListener(this);
        else {
            btn.setOnTouchListener(onBtnTch);
            btn.setClickable(false);
        }
        btn.setBackgroundResource(R.drawable.background_btn);
        GradientDrawable gradientDrawable = (GradientDrawable) btn.getBackground();
        if (mv.color != 0) gradientDrawable.setColor(mv.color);
        else gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(2, strokeColor);
        if (mv.textColor != 0)
            btn.setTextColor(mv.textColor);
        else btn.setTextColor(textColor);
    }

    /**
     * Rebuilds a slider with the same three callbacks as onAddSliderClick. Bluetooth sends on
     * every step, internet sends on release, and arg6 is saved on every step.
     */
    private void addSliderDb(final MyView mv, int id) {
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MyView mv = null;
                LinearLayout ll = (LinearLayout) seekBar.getParent().getParent();
                for (int i = 0; i < ss.size(); i++)
                    if (ss.get(i).getId() == ll.getId()) {
                        mv = myViewDb.getView(ss.get(i).getId());
                        slider = ss.get(i);
                    }
                if (mv != null) {
                    int rez = progress + slider.getMin();
                    slider.setSliderText(Integer.toString(rez));

                    if (!editElement.isChecked() && dataTransferMethod == 0) {
                        if (!slider.getSend().equals("")) {
                            final String st = slider.getSend() + " " + rez;
                            Handler handler = new Handler(getBaseContext().getMainLooper());
                            final MyView finalMv = mv;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        sendCommand(st, finalMv.check);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else
                            toast.setTextShow(getString(R.string.str_not_spec));
                    }
                    mv.arg6 = rez;
                    myViewDb.updateView(mv);
                } else Logger.d("AIOC_LOG", "addSliderDR, relative, Slider = null");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (editElement.isChecked()) {

                    LinearLayout ll = (LinearLayout) seekBar.getParent().getParent();
                    for (int i = 0; i < ss.size(); i++)
                        if (ss.get(i).getId() == ll.getId()) {
                            slider = ss.get(i);
                        }

                    onSliderSetClick();

                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                MyView mv = null;
                LinearLayout ll = (LinearLayout) seekBar.getParent().getParent();
                for (int i = 0; i < ss.size(); i++)
                    if (ss.get(i).getId() == ll.getId()) {
                        mv = myViewDb.getView(ss.get(i).getId());
                        slider = ss.get(i);
                    }
                if (mv != null) {
                    final int rez = seekBar.getProgress() + slider.getMin();

                    if (!editElement.isChecked()) {
                        if (!slider.getSend().equals("") && dataTransferMethod == 1) {
                            final String st = slider.getSend() + " " + rez;
                            Handler handler = new Handler(getBaseContext().getMainLooper());
                            final MyView finalMv = mv;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        sendCommand(st, finalMv.check);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (dataTransferMethod == 1)
                            toast.setTextShow(getString(R.string.str_not_spec));
                    }
                }


            }
        };
        // The constructor gets the command, a flag from textColor == 1, min arg4, progress arg6 -
        // arg4 and range arg5 - arg4. With min 0, max 255 and value 100, that gives progress 100
        // and range 255.
        slider = new MySlider(this, mv.arg8, onSeekBarChangeListener, mv.textColor == 1, mv.arg4, mv.arg6 - mv.arg4, mv.arg5 - mv.arg4, setup.displayWidth, setup.displayHeight);
        relativeLay.addView(slider);
        slider.setX(mv.x);
        slider.setY(mv.y);
        slider.setId(id);
        ss.add(slider);
        slider.setOnTouchListener(this);
        slider.setSliderText(Integer.toString(slider.getProgress() + slider.getMin()));
        slider.setColors(backgroundColor, textColor, strokeColor);
    }

    private void addETDb(MyView mv, int id) {
        myEditText = new MyEditText(this);
        ets.add(myEditText);
        relativeLay.addView(myEditText);
        // The stored size is raised to at least 286x50, and layout params are set only when it is
        // larger than that default.
        mv.arg5 = Math.max(mv.arg5, 286);
        mv.arg6 = Math.max(mv.arg6, 50);
        if (mv.arg5 != 286 || mv.arg6 != 50)
            myEditText.setLayoutParams(new RelativeLayout.LayoutParams(mv.arg5, mv.arg6));

        myEditText.setETClkListener(onETSendClk);
        myEditText.setInputType(mv.arg4);
        myEditText.setSend(mv.arg8);
        myEditText.setBtnSendTouchListener(onBtnSendTouch);
        myEditText.setOnTouchListener(this);
        myEditText.setX(mv.x);
        myEditText.setY(mv.y);
        myEditText.setId(id);
        myEditText.setColors(backgroundColor, textColor, strokeColor, pressedColor);

    }

    private void addWVDb(final MyView mv, final int id) {
        webView = new MyWebView(this);
        relativeLay.addView(webView);
        wvs.add(webView);
        // Starts at full width and half height, replaced by the stored size when both values are
        // positive.
        webView.setParams(setup.displayWidth, setup.displayHeight / 2);
        if (mv.arg5 > 0 && mv.arg6 > 0)
            webView.setParams(mv.arg5, mv.arg6);
        webView.setX(mv.x);
        webView.setY(mv.y);
        webView.setOnTouchListener(this);
        webView.setClickable(!isMoveChecked);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(mv.arg8);
        webView.setId(id);
        webView.setOnClickListener(onWebViewClk);
        GradientDrawable gradientDrawable = (GradientDrawable) webView.getFL().getBackground();
        gradientDrawable.setStroke(2, strokeColor);
        gradientDrawable.setColor(backgroundColor);
    }

    /**
     * Configured completely before being added to the layout. The colour falls back to the theme
     * when the stored textColor is 0.
     */
    private void addSwitchDb(MyView mv, int id) {
        sw = new MySwitch(getApplicationContext());
        sw.setX(mv.x);
        sw.setY(mv.y);
        sw.setId(id);
        sws.add(sw);
        sw.setSend(mv.arg8);
        sw.setSendDown(mv.sendDown);
        sw.setText(mv.text);
        sw.setOnTouchListener(this);
        sw.setClickable(!isMoveChecked);
        sw.setOnSwitchCheckedChangeListener(onSwChCh);
        if (mv.textColor != 0)
            sw.setTextColor(mv.textColor);
        else sw.setTextColor(textColor);
        sw.setSwitchColors(backgroundColor, strokeColor);
        relativeLay.addView(sw);

    }

    private void addTVDb(MyView mv, int id) {
        tv = new MyTextView(getApplicationContext());
        relativeLay.addView(tv);
        tv.setX(mv.x);
        tv.setY(mv.y);
        tv.setId(id);
        tvs.add(tv);
        // Width arg4 and height arg5 are applied only when both are non-zero. A stored arg6 is a
        // pixel size, as onAddValueDispClick saved it. Otherwise 33 scaled points are used, the
        // same default as a new display.
        if (mv.arg5 != 0 && mv.arg4 != 0) {
            tv.setWidth(mv.arg4);
            tv.setHeight(mv.arg5);
        }
        if (mv.arg6 != 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mv.arg6);
        else tv.setTextSize(33);
        tv.setText(mv.text);
        tv.setCode(mv.arg8);
        tv.setOnTouchListener(this);
        tv.setOnClickListener(onTvClk);
        tv.setClickable((isMoveChecked) ? false : true);
        tv.setBackgroundResource(R.drawable.background_tv);
        GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
        gradientDrawable.setStroke(2, strokeColor);
        if (mv.color != 0)
            gradientDrawable.setColor(mv.color);
        else gradientDrawable.setColor(backgroundColor);
        if (mv.textColor != 0)
            tv.setTextColor(mv.textColor);
        else tv.setTextColor(textColor);
    }

    /**
     * Rebuilds an LED. The tag holds the code appendLog matches, and clicks go to onRbtnClk.
     */
    private void addLedDb(MyView mv, int id) {
        rbtn = new RadioButton(getApplicationContext());
        relativeLay.addView(rbtn);
        rbtns.add(rbtn);
        rbtn.setId(id);
        rbtn.setX(mv.x);
        rbtn.setY(mv.y);
        rbtn.setTag(mv.arg8);
        rbtn.setText(mv.text);
        rbtn.setClickable(!isMoveChecked);
        rbtn.setOnClickListener(onRbtnClk);
        rbtn.setBackgroundResource(R.drawable.led);
        GradientDrawable gradientDrawable = (GradientDrawable) rbtn.getBackground();
        gradientDrawable.setStroke(2, strokeColor);
        if (mv.color != 0)
            gradientDrawable.setColor(mv.color);
        else gradientDrawable.setColor(backgroundColor);
        if (mv.textColor != 0)
            rbtn.setTextColor(mv.textColor);
        else rbtn.setTextColor(textColor);
        rbtn.setOnTouchListener(this);

    }

    private void addJoystickDb(MyView mv, int id) {
        joystick = new JoystickView(getApplicationContext());
        joystick.setId(id);
        js.add(joystick);
        joystick.setSend(mv.arg8);
        joystick.setOrientation(mv.arg4);
        joystick.setHandle(R.drawable.joystick_handle);
        FrameLayout btnHolder = new FrameLayout(this);
        // The size is capped by the smaller display side. A stored 900 on a 720x1280 display gives
        // 720, so the frame always fits.
        int size = Math.min(mv.arg5, Math.min(setup.displayWidth, setup.displayHeight));
        btnHolder.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        joystick.setMaxSize(size);
        btnHolder.setBackgroundResource(R.drawable.joystick_bg);
        btnHolder.addView(joystick);
        btnHolder.setX(mv.x);
        btnHolder.setY(mv.y);

        switch (joystick.getOrientation()) {
            case 0:
                joystick.setBackground(R.drawable.joystick_bg);
                break;
            case 1:
                joystick.setBackground(R.drawable.joystick_bg_vert);
                break;
            case 2:
                joystick.setBackground(R.drawable.joystick_bg_horiz);
                break;
        }

        btnHolder.setOnTouchListener(this);
        joystick.setOnJostickMovedListener(onJstMoved);
        relativeLay.addView(btnHolder);
    }

    /**
     * Rebuilds a graph button numbered by its position in graphs. The drag listener is attached
     * only when built in move mode.
     */
    private void addGraphDb(MyView mv, int id) {
        graph = new Button(getApplicationContext());
        graph.setId(id);
        graph.setX(mv.x);
        graph.setY(mv.y);
        if (isMoveChecked)
            graph.setOnTouchListener(this);
        else graph.setOnTouchListener(null);
        graph.setOnClickListener(onGraphClk);
        graph.setBackgroundResource(R.drawable.background_btn);
        GradientDrawable gradientDrawable = (GradientDrawable) graph.getBackground();
        gradientDrawable.setStroke(2, strokeColor);
        gradientDrawable.setColor(backgroundColor);
        graph.setTextColor(textColor);
        graph.setText(getString(R.string.graph) + " " + (graphs.size() + 1));
        graphs.add(graph);
        relativeLay.addView(graph);
    }

    /**
     * Static handler with a weak reference, so posted messages do not keep a finished activity
     * alive. Messages that arrive after the target is gone are dropped.
     */
    private static class ResponseHandler extends Handler {
        private WeakReference<MyRelativeActivity> mActivity;

        ResponseHandler(MyRelativeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Used when a recreated activity reuses the static handler. The old reference is cleared
         * and replaced by one to the new instance.
         */
        void setTarget(MyRelativeActivity target) {

            mActivity.clear();
            mActivity = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            MyRelativeActivity activity = mActivity.get();
            if (activity != null) {

                switch (msg.what) {
                    case Consts.MESSAGE_STATE_CHANGE: // connection state changed
                        // arg1 2, 1 and 0 show connected, connecting and not connected, and set
                        // the shared connect state. addElement is relabelled only in play mode,
                        // where it is the connect button.
                        switch (msg.arg1) {
                            case 2:
                                activity.toast.setTextShow(MSG_CONNECTED);
                                if (!activity.editElement.isChecked()) {
                                    activity.addElement.setTextOff(MSG_CONNECTED);
                                    activity.addElement.setTextOn(MSG_CONNECTED);
                                    activity.addElement.setText(MSG_CONNECTED);
                                }
                                connect = 2;
                                break;
                            case 1:
                                activity.toast.setTextShow(MSG_CONNECTING);
                                if (!activity.editElement.isChecked()) {
                                    activity.addElement.setTextOff(MSG_CONNECTING);
                                    activity.addElement.setTextOn(MSG_CONNECTING);
                                    activity.addElement.setText(MSG_CONNECTING);
                                }
                                connect = 1;
                                break;
                            case 0:
                                activity.toast.setTextShow(MSG_NOT_CONNECTED);
                                if (!activity.editElement.isChecked()) {
                                    activity.addElement.setTextOff(MSG_CONNECT);
                                    activity.addElement.setTextOn(MSG_CONNECT);
                                    activity.addElement.setText(MSG_CONNECT);
                                }
                                connect = 0;
                                break;
                        }
                        break;
                    case Consts.MESSAGE_READ: // message received
                        String readMessage = (String) msg.obj;
                        if (readMessage != null) {
                            try {
                                // Incoming text is parsed with who 9, the last of the ten counter
                                // slots, which only an AIOCN reply passes on to sendCommand.
                                activity.appendLog(readMessage, 9);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case Consts.MESSAGE_TOAST: // toast text
                        String toastText = (String) msg.obj;
                        activity.toast.setText(toastText);
                        break;

                }
            }
        }
    }



    /**
     * Background sender for the rotation values, started and stopped by onGyroViewClk and stopped
     * when edit mode starts and in onDestroy. mFinish and millis are volatile so changes made from
     * the UI thread are seen by the loop.
     */
    private class GyroThread extends Thread {
        public static final int STANDARTMILLIS = 500;
        private volatile boolean mFinish=false;
        private volatile long millis = STANDARTMILLIS;
        void setmFinish(boolean finish){
            mFinish = finish;
        }
        void setMillis(long millis){
            this.millis = millis;
        }
        @Override
        public void run() {
            while (!mFinish) {
                    if (isConnected() && gyroView != null && !gyroView.getSend().equals("")) {
                        // A message of "send xy xz zy" goes out only when connected, when a
                        // command is set and when all three values are non-zero.
                        if (xy_angle != 0 && xz_angle != 0 && zy_angle != 0)
                            try {
                                sendCommand(gyroView.getSend() + " " + xy_angle + " " + xz_angle + " " + zy_angle, 0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                    }

                synchronized (gyroLock) {
                    try {
                        // Internet tasks wait millis between rounds, while Bluetooth always waits
                        // 100 ms. With millis 500, an internet task sends about twice a second.
                        gyroLock.wait((dataTransferMethod == 1) ? millis : 100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }


    }
}
