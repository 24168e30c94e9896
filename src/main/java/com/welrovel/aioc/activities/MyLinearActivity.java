/*
 * Runs the control screen for one task: it builds a row for each stored element of the task and
 * sends what the user does with them. Output goes to a device over Bluetooth (link 0) or to a
 * server through InternetThread (link 1). Every element handler first checks editElement: when it
 * is checked, taps open SettingsViewActivity, and onActivityResult then rebuilds, recreates or
 * deletes rows; otherwise the handler calls send, which passes through sendCommand to the
 * Bluetooth helper or to sendServer. Incoming lines and connection states arrive through the
 * static ResponseHandler, which keeps the static connect field and hands data to appendLog to
 * update displays, LEDs and graphs by code. The per-kind lists and gyroView are shared state that
 * addRow fills and removeRow empties.
 */
package com.welrovel.aioc.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.welrovel.aioc.Consts;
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
import com.welrovel.aioc.views.charts.LineChartItem;
import com.welrovel.aioc.views.joystick.JoystickView;
import com.welrovel.aioc.views.joystick.OnJoystickMovedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * The linear panel: the project's elements one under another, each row with its linText label.
 * Rows are built from MyViewDb; an edit through SettingsViewActivity (layout 2) rebuilds the
 * element's row from the stored values, or the whole screen on a "recreate" result.
 */
public class MyLinearActivity extends AppCompatActivity {

    /**
     * Indexed by typeView, so position 0 is unused; for example, typeView 6 gives "slider".
     * onSetClick passes the name to SettingsViewActivity, and the numeric cases in isPremium
     * follow the same positions.
     */
    private static final String[] VIEWS = {"", "button", "switch", "tv", "rbtn", "joystick",
            "slider", "graph", "et", "webview", "gyro"};
    /**
     * Filled from string resources in each onCreate; static so the static ResponseHandler can read
     * them.
     */
    private static String MSG_CONNECT, MSG_CONNECTED, MSG_CONNECTING, MSG_NOT_CONNECTED;
    /**
     * Kept across activity instances: onCreate only creates it once and otherwise retargets it, so
     * the Bluetooth helper and internet thread that hold it deliver to the newest activity.
     */
    public static ResponseHandler mHandler;
    /**
     * Connection state set by ResponseHandler: 0 not connected, 1 connecting, 2 connected. It is
     * static, so it outlives the activity; onDestroy and the internet disconnect reset it to 0.
     */
    private static int connect = 0;
    MyTask currentTask;
    BluetoothUtils bluetoothHelper;
    Phone phone;
    LinearLayout linearLay;
    ScrollView addView;
    ToggleButton addElement, editElement;
    SharedPreferences settings;
    MyToast toast = null;
    /**
     * Ten per-sender message counters, loaded in onCreate and saved in onDestroy under "id" +
     * index + token (default 1). sendServer sends id[who] and then increments it.
     */
    int[] id = new int[10];
    private MyViewDb myViewDb;
    private InternetThread thread;
    private Setup setup;
    private String token;
    /**
     * Copied from currentTask.link: 0 means Bluetooth and 1 means the internet thread; isConnected
     * treats any other value as not connected.
     */
    private int dataTransferMethod = 0;
    private int backgroundColor = 0;
    private int strokeColor = 0;
    private int pressedColor = 0;
    private int textColor = 0;
    private int layoutColor = 0;
    /**
     * Time the last settings screen was opened from a joystick, so a drag in edit mode opens
     * settings at most once per second.
     */
    private long timeOld;

    /**
     * One list per element kind that appendLog or the edit toggle has to reach; isPremium also
     * counts them. Buttons and switches are not listed.
     */
    private ArrayList<MyTextView> tvs = new ArrayList<>();
    private ArrayList<RadioButton> rbtns = new ArrayList<>();
    private ArrayList<JoystickView> js = new ArrayList<>();
    private ArrayList<MySlider> ss = new ArrayList<>();
    private ArrayList<LineChartItem> graphs = new ArrayList<>();
    private ArrayList<MyEditText> ets = new ArrayList<>();
    private ArrayList<MyWebView> wvs = new ArrayList<>();
    GyroView gyroView;

    private SensorManager mSensorManager;
    private SensorEventListener sensorListener;
    /**
     * Latest rotation-vector values, written by the sensor listener only while the gyro is
     * playing.
     */
    float xy_angle = 0, xz_angle = 0, zy_angle = 0;
    private boolean isGyroPlay = false;
    private final Handler gyroHandler = new Handler();
    /**
     * Reposts itself until stopGyro or a second tap removes it. It sends only when connected, when
     * the gyro has a send string and when all three angles are non-zero, e.g. "G 0.1 0.2 0.3" for
     * send string G. The delay is the gyro's millis on the internet link and 100 ms otherwise.
     */
    private final Runnable gyroSend = new Runnable() {
        @Override
        public void run() {
            if (isConnected() && !gyroView.getSend().equals("") && xy_angle != 0 && xz_angle != 0 && zy_angle != 0)
                try {
                    // Gyro values always go out as sender 0.
                    sendCommand(gyroView.getSend() + " " + xy_angle + " " + xz_angle + " " + zy_angle, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            gyroHandler.postDelayed(this, (dataTransferMethod == 1) ? gyroView.getMillis() : 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_linear);
        MSG_NOT_CONNECTED = getString(R.string.msg_not_connected);
        MSG_CONNECTING = getString(R.string.msg_connecting);
        MSG_CONNECTED = getString(R.string.msg_connected);
        MSG_CONNECT = getString(R.string.setconnect);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Values are copied only while playing, so a stopped gyro keeps the last angles.
                if (isGyroPlay) {
                    xy_angle = sensorEvent.values[0];
                    xz_angle = sensorEvent.values[1];
                    zy_angle = sensorEvent.values[2];
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
        // Registered for the whole life of the activity and unregistered in onDestroy; the
        // listener ignores events while the gyro is stopped.
        mSensorManager.registerListener(sensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);

        myViewDb = MyViewDb.getInstance(getApplicationContext());
        settings = getSharedPreferences("myvoicesettings", MODE_PRIVATE);
        setup = new Setup(getApplicationContext());
        // The task must be in the intent extras. Its id selects the orientation and token settings
        // and, below, which stored views get rows.
        currentTask = (MyTask) getIntent().getExtras().get("task");
        int orientation = settings.getInt("orientation" + currentTask.id, 0);
        // A stored orientation of 1 locks portrait and 2 locks landscape; anything else, including
        // the default 0, lets the system choose.
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The token keys the id counters and is sent with every server post; it is "-1" when none
        // is stored.
        token = settings.getString("token" + currentTask.id, "-1");
        for (int i = 0; i < id.length; i++)
            id[i] = settings.getInt("id" + i + token, 1);
        dataTransferMethod = currentTask.link;
        // The first activity creates the handler; later ones point the existing handler at
        // themselves before it is passed to BluetoothUtils and InternetThread.
        if (mHandler == null) mHandler = new ResponseHandler(this);
        else mHandler.setTarget(MyLinearActivity.this);
        bluetoothHelper = new BluetoothUtils(mHandler);
        phone = new Phone(getApplicationContext());
        // One toast serves the whole screen, styled by the task background.
        toast = MyToast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT, currentTask.background);

        linearLay = (LinearLayout) findViewById(R.id.linearLay);
        addView = (ScrollView) findViewById(R.id.addView);
        addElement = (ToggleButton) findViewById(R.id.switch1);
        editElement = (ToggleButton) findViewById(R.id.switch2);
        // In demo mode the edit toggle is hidden, so elements cannot be changed from this screen.
        if (settings.getBoolean("demo_mode", false)) editElement.setVisibility(View.GONE);
        setColors();
        // addElement has two roles. In edit mode it shows or hides the add list. Otherwise it is
        // the connect button: it disconnects when connect is 2, connects when it is 0, and does
        // nothing while connecting (1).
        addElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (editElement.isChecked()) {
                    addView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                } else {
                    if (connect == 2)
                        disconnect();
                    else if (connect == 0) setConnect();
                }
            }
        });
        editElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Entering edit mode stops the gyro and turns addElement into an unchecked "Add"
                // toggle. Because edit is already checked, that uncheck only hides the add list.
                // Leaving edit mode restores the connection label.
                if (isChecked) {
                    stopGyro();
                    addElement.setTextOff("Add");
                    addElement.setText("Add");
                    addElement.setTextOn("Add");
                    addElement.setChecked(false);
                } else {
                    addView.setVisibility(View.GONE);
                    setConnectText(isConnected() ? MSG_CONNECTED : MSG_CONNECT);
                }
                // In edit mode, web views are hidden and edit texts are made unfocusable, so their
                // taps reach the settings handlers.
                for (MyWebView wv : wvs)
                    wv.setVisibilityWV(isChecked ? View.GONE : View.VISIBLE);
                for (MyEditText et : ets)
                    et.setETFocusable(!isChecked);
            }
        });
        // Every stored view is read, and only those with this task's tsid get a row, appended in
        // the order the database returns them.
        for (MyView mv : myViewDb.getAllViewsData())
            if (currentTask.id == mv.tsid)
                addRow(mv, -1);
        // On the internet link the thread starts at once; Bluetooth waits for the user to press
        // connect.
        if (dataTransferMethod == 1) {
            thread = new InternetThread(token, getApplicationContext(), connect, mHandler);
            thread.start();
        }
    }

    protected void onStart() {
        // A screen with no rows opens straight into edit mode with the add list shown. editElement
        // is checked first so the addElement listener takes its edit branch instead of starting a
        // connection.
        if (linearLay.getChildCount() == 0) {
            editElement.setChecked(true);
            addElement.setChecked(true);
        }
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Consts.REQUEST_CONNECT_DEVICE: // BT
                if (resultCode == RESULT_OK) {
                    // The device list returns the chosen address; a connector is set up only if
                    // none exists yet.
                    BluetoothDevice device = bluetoothHelper.btAdapter.getRemoteDevice(data.getStringExtra("device_address"));
                    if (BluetoothUtils.connector == null) {
                        bluetoothHelper.setupConnector(device);
                    }
                }
                break;
            default: // SettingsViewActivity: 100 * typeView
                if (resultCode == RESULT_OK) {
                    // recreate rebuilds every row. Otherwise the edited row is replaced by one
                    // built from the stored values, at the same position.
                    if (data.getBooleanExtra("recreate", false))
                        recreate();
                    else {
                        // Rows carry their element's id, set in addRow, so the id in the result
                        // finds the row.
                        View row = linearLay.findViewById(data.getExtras().getInt("id"));
                        int index = linearLay.indexOfChild(row);
                        removeRow(row);
                        addRow(myViewDb.getView(data.getExtras().getInt("id")), index);
                    }
                }
                // A cancelled settings screen deletes the element from both the database and the
                // screen.
                if (resultCode == RESULT_CANCELED) {
                    myViewDb.deleteView(data.getExtras().getInt("id"));
                    removeRow(linearLay.findViewById(data.getExtras().getInt("id")));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        bluetoothHelper.exitConnection();
        // Counters are saved per token, so the next session with the same token continues its
        // message ids.
        for (int i = 0; i < id.length; i++)
            settings.edit().putInt("id" + i + token, id[i]).apply();
        // Bluetooth is switched off on exit only when the autobtoff setting is on.
        if (settings.getBoolean("autobtoff", false))
            phone.setBluetooth(false);
        if (thread != null) {
            thread.setmFinish(true);
            thread = null;
        }
        // The static state is reset so the next activity starts disconnected.
        connect = 0;
        stopGyro();
        mSensorManager.unregisterListener(sensorListener);
        super.onDestroy();
    }

    private void setColors() {
        // Background 1 is the dark scheme; every other value gets the light one. Elements read
        // these fields when they are built, so setColors must run before any addRow.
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
        findViewById(R.id.linear_root).setBackgroundColor(layoutColor);
        addView.setBackgroundColor(layoutColor);
    }

    /**
     * Returns whether the kind may be added: joysticks while none exist, sliders while fewer than
     * two exist, graphs while none exist, and web views and the gyro only with premium; other
     * kinds are free. Past a free limit, setup.isPrem decides, and a refusal shows the premium
     * toast. For example, a third slider is allowed only when isPrem is true.
     */
    private boolean isPremium(int view) {
        boolean request = true;
        switch (view) {
            case 5:
                request = js.size() < 1;
                break;
            case 6:
                request = ss.size() < 2;
                break;
            case 7:
                request = graphs.size() < 1;
                break;
            case 9:
            case 10:
                request = false;
                break;
        }
        if (!request) request = setup.isPrem;
        if (!request) toast.setTextShow(R.string.prem_version);
        return request;
    }

    /**
     * The add list's buttons carry the kind (typeView 1..10) in android:tag.
     */
    public void onAddClick(View v) {
        int typeView = Integer.parseInt(v.getTag().toString());
        if (!isPremium(typeView))
            return;
        // Only one gyro element can exist, because the send loop and stopGyro use the single
        // gyroView field.
        if (typeView == Consts.GYROVIEW && gyroView != null) {
            toast.setTextShow(getString(R.string.only_one_gyro));
            return;
        }
        MyView mv = new MyView(getApplicationContext(), Consts.Mode.ADD);
        ArrayList<MyView> all = myViewDb.getAllViewsData();
        // The new id is one more than the id of the last view in the stored list, or 1 for an
        // empty database. It also becomes the row's view id.
        mv.id = all.isEmpty() ? 1 : all.get(all.size() - 1).id + 1;
        mv.tsid = currentTask.id;
        mv.typeView = typeView;
        // Kind-specific defaults: button alpha 100 (fully opaque), joystick a third of the smaller
        // display side, slider maximum 255, graph axis maximum 255 with point radius 1, edit text
        // size 286 by 50, and gyro period 100 ms on Bluetooth or 500 ms on the internet link.
        switch (typeView) {
            case Consts.BUTTON:
                mv.text = getString(R.string.btn);
                mv.arg4 = 100;
                break;
            case Consts.TEXTVIEW:
                mv.text = getString(R.string.new_disp);
                break;
            case Consts.JOYSTICK:
                mv.arg5 = Math.min(setup.displayWidth, setup.displayHeight) / 3;
                break;
            case Consts.SLIDER:
                mv.arg5 = 255;
                break;
            case Consts.GRAPH:
                mv.arg6 = 255;
                mv.color = 1;
                mv.textColor = textColor;
                break;
            case Consts.EDITTEXT:
                mv.arg5 = 286;
                mv.arg6 = 50;
                break;
            case Consts.GYROVIEW:
                mv.arg4 = (dataTransferMethod == 0) ? 100 : 500;
                break;
        }
        // The view is stored before its row is built, so onSetClick can later load it by id.
        myViewDb.addView(mv);
        Logger.d("AIOC_LOG", "View " + mv.id + " create");
        addRow(mv, -1);
    }

    /**
     * A row (linear_row) holds the label and the element; the row takes the element's id.
     */
    private void addRow(MyView mv, int index) {
        // Inflated without attaching so it can be inserted at index; -1 appends it at the end, and
        // any other value places it at that position.
        View row = getLayoutInflater().inflate(R.layout.linear_row, linearLay, false);
        row.setId(mv.id);
        TextView label = (TextView) row.findViewById(R.id.lin_row_tv);
        label.setText(mv.linText);
        label.setTextColor(textColor);
        // The row opens settings only in edit mode; outside edit mode, taps belong to the element.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editElement.isChecked())
                    onSetClick(v.getId());
            }
        });
        View element = null;
        switch (mv.typeView) {
            case Consts.BUTTON:
                element = addBtn(mv);
                break;
            case Consts.SWITCH:
                element = addSwitch(mv);
                break;
            case Consts.TEXTVIEW:
                element = addTV(mv);
                break;
            case Consts.LED:
                element = addLed(mv);
                break;
            case Consts.JOYSTICK:
                element = addJoystick(mv);
                break;
            case Consts.SLIDER:
                element = addSlider(mv);
                break;
            case Consts.GRAPH:
                element = addGraph(mv);
                break;
            case Consts.EDITTEXT:
                element = addET(mv);
                break;
            case Consts.WEBVIEW:
                element = addWV(mv);
                break;
            case Consts.GYROVIEW:
                element = addGyroscope(mv);
                break;
        }
        // An unknown typeView leaves the row with only its label.
        if (element != null)
            ((FrameLayout) row.findViewById(R.id.lin_row_fl)).addView(element);
        linearLay.addView(row, index);
    }

    private void removeRow(View row) {
        // ArrayList.remove(Object) changes only the list that holds this element, so calling it on
        // every list removes the element whatever its kind.
        View element = ((FrameLayout) row.findViewById(R.id.lin_row_fl)).getChildAt(0);
        tvs.remove(element);
        rbtns.remove(element);
        js.remove(element);
        ss.remove(element);
        graphs.remove(element);
        ets.remove(element);
        wvs.remove(element);
        // Clearing gyroView stops the send loop for the removed gyro and lets a new one be added.
        if (element == gyroView) {
            stopGyro();
            gyroView = null;
        }
        linearLay.removeView(row);
    }

    public void onSetClick(int viewId) {
        MyView mv = myViewDb.getView(viewId);
        Intent in = new Intent(this, SettingsViewActivity.class);
        in.putExtra("layout", 2);
        // typeView indexes VIEWS, so it must be between 1 and 10.
        in.putExtra("view", VIEWS[mv.typeView]);
        in.putExtra("id", mv.id);
        in.putExtra("send", mv.arg8);
        in.putExtra("width", mv.arg5);
        in.putExtra("height", mv.arg6);
        switch (mv.typeView) {
            case Consts.BUTTON:
                // Stored alpha is a percentage, e.g. 100 becomes 1.0.
                in.putExtra("alpha", mv.arg4 / 100f);
                break;
            case Consts.TEXTVIEW:
                in.putExtra("code", mv.arg8);
                break;
            case Consts.JOYSTICK:
                in.putExtra("max_size", mv.arg5);
                break;
            case Consts.SLIDER:
                in.putExtra("min", mv.arg4);
                in.putExtra("max", mv.arg5);
                break;
            case Consts.EDITTEXT:
                in.putExtra("input_type", mv.arg4);
                break;
            case Consts.WEBVIEW:
                in.putExtra("url", mv.arg8);
                break;
            case Consts.GYROVIEW:
                in.putExtra("frequency", mv.arg4);
                break;
        }
        // The request code is the kind times 100, e.g. 600 for a slider. onActivityResult treats
        // every code other than the device request as a settings result.
        startActivityForResult(in, mv.typeView * 100);
    }

    private View addBtn(final MyView mv) {
        final MyButton btn = new MyButton(this);
        btn.setText(mv.text);
        btn.setSend(mv.arg8);
        btn.setSendDown(mv.sendDown);
        btn.setAlpha((float) mv.arg4 / 100f);
        btn.setBackgroundResource(R.drawable.background_btn);
        // mutate gives this button its own drawable state, so recolouring it on press does not
        // change other views that use the same resource.
        final GradientDrawable gradientDrawable = (GradientDrawable) btn.getBackground().mutate();
        gradientDrawable.setColor((mv.color == 0) ? backgroundColor : mv.color);
        gradientDrawable.setStroke(2, strokeColor);
        btn.setTextColor((mv.textColor == 0) ? textColor : mv.textColor);
        // A press sends the send string and a release sends sendDown. In edit mode a press only
        // recolours and a release opens settings. Returning true consumes the events, so no click
        // handling runs.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        gradientDrawable.setColor(pressedColor);
                        if (!editElement.isChecked())
                            send(btn.getSend(), btn.getSend(), mv.check);
                        break;
                    case MotionEvent.ACTION_UP:
                        gradientDrawable.setColor((mv.color == 0) ? backgroundColor : mv.color);
                        if (editElement.isChecked())
                            onSetClick(mv.id);
                        else
                            send(btn.getSendDown(), btn.getSendDown(), mv.check);
                        break;
                }
                return true;
            }
        });
        return btn;
    }

    private View addSwitch(final MyView mv) {
        final MySwitch sw = new MySwitch(this);
        sw.setText(mv.text);
        sw.setSend(mv.arg8);
        sw.setSendDown(mv.sendDown);
        sw.setTextColor((mv.textColor == 0) ? textColor : mv.textColor);
        sw.setSwitchColors(backgroundColor, strokeColor);
        // In edit mode the flip is reverted and settings open. Otherwise on sends send and off
        // sends sendDown. When that string is empty the flip is reverted, so the switch still
        // shows the last state that was sent.
        sw.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (editElement.isChecked()) {
                    sw.setChecked(!isChecked);
                    onSetClick(mv.id);
                } else {
                    String st = isChecked ? sw.getSend() : sw.getSendDown();
                    send(st, st, mv.check);
                    if (st.equals(""))
                        sw.setChecked(!isChecked);
                }
            }
        });
        return sw;
    }

    private View addTV(final MyView mv) {
        final MyTextView tv = new MyTextView(this);
        tvs.add(tv);
        tv.setText(mv.text);
        tv.setCode(mv.arg8);
        // arg6 is a size in pixels; 0 falls back to 33 in the default unit.
        if (mv.arg6 != 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mv.arg6);
        else tv.setTextSize(33);
        tv.setBackgroundResource(R.drawable.background_tv);
        GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground().mutate();
        gradientDrawable.setStroke(2, strokeColor);
        gradientDrawable.setColor((mv.color == 0) ? backgroundColor : mv.color);
        tv.setTextColor((mv.textColor == 0) ? textColor : mv.textColor);
        // A display only receives values through appendLog; a tap just tells the user why nothing
        // shows: no code is set, or there is no connection.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editElement.isChecked())
                    onSetClick(mv.id);
                else if (tv.getCode().equals(""))
                    toast.setTextShow(getString(R.string.code_not_spec));
                else if (!isConnected())
                    toast.setTextShow(getString(R.string.connect_to_device));
            }
        });
        return tv;
    }

    private View addLed(final MyView mv) {
        final RadioButton rbtn = new RadioButton(this);
        rbtns.add(rbtn);
        // The tag holds the code that appendLog matches to change this LED.
        rbtn.setTag(mv.arg8);
        rbtn.setText(mv.text);
        rbtn.setBackgroundResource(R.drawable.led);
        GradientDrawable gradientDrawable = (GradientDrawable) rbtn.getBackground().mutate();
        gradientDrawable.setStroke(2, strokeColor);
        gradientDrawable.setColor((mv.color == 0) ? backgroundColor : mv.color);
        rbtn.setTextColor((mv.textColor == 0) ? textColor : mv.textColor);
        rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editElement.isChecked()) {
                    // A tap in edit mode undoes its check change before opening settings.
                    rbtn.setChecked(!rbtn.isChecked());
                    onSetClick(mv.id);
                } else if (rbtn.getTag().equals(""))
                    toast.setTextShow(getString(R.string.code_not_spec));
                else if (!isConnected())
                    toast.setTextShow(getString(R.string.connect_to_device));
            }
        });
        return rbtn;
    }

    private View addJoystick(final MyView mv) {
        final JoystickView joystick = new JoystickView(this);
        js.add(joystick);
        joystick.setSend(mv.arg8);
        joystick.setOrientation(mv.arg4);
        joystick.setHandle(R.drawable.joystick_handle);
        // Size is arg5 capped by the smaller display side, e.g. arg5 500 on a 480 by 800 screen
        // gives 480 by 480.
        int size = Math.min(mv.arg5, Math.min(setup.displayWidth, setup.displayHeight));
        joystick.setMaxSize(size);
        joystick.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        // Orientation 0 is two-axis, 1 vertical and 2 horizontal, matching the coordinates onMoved
        // sends.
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
        joystick.setOnJostickMovedListener(new OnJoystickMovedListener() {
            @Override
            public void onMoved(int x, int y, JoystickView jst) {
                if (editElement.isChecked()) {
                    // Moves fire continuously, so in edit mode settings open at most once per
                    // second.
                    if ((System.currentTimeMillis() - timeOld) >= 1000) {
                        timeOld = System.currentTimeMillis();
                        onSetClick(mv.id);
                    }
                } else {
                    // Vertical sends only y, horizontal only x, and any other orientation both,
                    // e.g. "J 10 -5" for send string J.
                    String st;
                    switch (joystick.getOrientation()) {
                        case 1:
                            st = joystick.getSend() + " " + y;
                            break;
                        case 2:
                            st = joystick.getSend() + " " + x;
                            break;
                        default:
                            st = joystick.getSend() + " " + x + " " + y;
                            break;
                    }
                    // The bare send string is passed as the code, so the empty check is not
                    // defeated by the appended numbers.
                    send(joystick.getSend(), st, mv.check);
                }
            }
        });
        return joystick;
    }

    private View addSlider(final MyView mv) {
        final MySlider slider = new MySlider(this, true);
        ss.add(slider);
        slider.setSend(mv.arg8);
        // The SeekBar runs from 0 to max minus min, and the slider adds min back. For example,
        // arg4 10, arg5 255 and arg6 100 give max 245, progress 90 and the label 100.
        slider.setMin(mv.arg4);
        slider.setMax(mv.arg5 - mv.arg4);
        slider.setProgress(mv.arg6 - mv.arg4);
        slider.setSliderText(Integer.toString(slider.getProgress() + slider.getMin()));
        slider.setColors(backgroundColor, textColor, strokeColor);
        slider.setOnSliderChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int rez = progress + slider.getMin();
                slider.setSliderText(Integer.toString(rez));
                // Bluetooth sends every change. The internet link waits for onStopTrackingTouch,
                // so one post goes out per drag.
                if (!editElement.isChecked() && dataTransferMethod == 0)
                    send(slider.getSend(), slider.getSend() + " " + rez, mv.check);
                // The value is written to the database on every change, so the position survives a
                // rebuild of the row.
                mv.arg6 = rez;
                myViewDb.updateView(mv);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (editElement.isChecked())
                    onSetClick(mv.id);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!editElement.isChecked() && dataTransferMethod == 1)
                    send(slider.getSend(), slider.getSend() + " " + (seekBar.getProgress() + slider.getMin()), mv.check);
            }
        });
        return slider;
    }

    /**
     * codeLine1/codeLine2 are the two code words (arg8, sendDown), speed the rate in seconds
     * (arg4); arg5/arg6 the axis minimum and maximum, color the point radius, linText and text
     * the two line names.
     */
    private View addGraph(MyView mv) {
        LineChartItem chart = new LineChartItem(this);
        graphs.add(chart);
        chart.setCodeLine1(mv.arg8);
        chart.setCodeLine2(mv.sendDown);
        chart.setSpeed(mv.arg4);
        // The tag holds the time of the last plotted value; 0 lets the first value plot at once.
        chart.setTag(0L);
        // Sized to three quarters of the display width and a third of its height.
        chart.setLayoutParams(new FrameLayout.LayoutParams(setup.displayWidth * 3 / 4, setup.displayHeight / 3));
        chart.setDescription("");
        chart.setBackgroundColor(backgroundColor);
        LineData data = new LineData();
        data.addDataSet(createSet(mv, mv.linText, 0));
        // The second line is added only when sendDown is set, matching line index 1 in addEntry.
        if (!mv.sendDown.equals(""))
            data.addDataSet(createSet(mv, mv.text, 1));
        chart.setData(data);
        chart.getAxisLeft().setAxisMinValue(mv.arg5);
        chart.getAxisLeft().setAxisMaxValue(mv.arg6);
        chart.getAxisLeft().setTextColor(textColor);
        chart.getXAxis().setTextColor(textColor);
        chart.getLegend().setTextColor(textColor);
        chart.getAxisRight().setEnabled(false);
        return chart;
    }

    private LineDataSet createSet(MyView mv, String name, int line) {
        if (name.equals(""))
            name = getString(R.string.line) + (line + 1);
        LineDataSet set = new LineDataSet(null, name);
        set.setColor(line == 0 ? ColorTemplate.getHoloBlue() : getResources().getColor(R.color.mydarkgreen));
        set.setCircleColor((mv.textColor == 0) ? textColor : mv.textColor);
        set.setLineWidth(2f);
        // mv.color holds the point radius here, not a colour.
        set.setCircleRadius(mv.color);
        set.setDrawValues(false);
        return set;
    }

    private void addEntry(LineChartItem chart, String message, int line) {
        // Each chart plots at most one value per speed seconds, and both lines share one timer;
        // with speed 2, any value within 2000 ms of the last plotted one is skipped. The tag is
        // updated before parsing, so a non-number also uses up the slot.
        if (System.currentTimeMillis() - (Long) chart.getTag() >= chart.getSpeed() * 1000) {
            chart.setTag(System.currentTimeMillis());
            float value;
            try {
                value = Float.valueOf(message);
            } catch (NumberFormatException e) {
                toast.setTextShow(getString(R.string.value_not_number));
                return;
            }
            LineData data = chart.getData();
            // Each plotted value adds an x label with the current time, so the x values grow with
            // every entry on either line.
            data.addXValue(new SimpleDateFormat("MM.dd 'at' HH:mm:ss").format(System.currentTimeMillis()));
            // The x index is the number of entries already in that line.
            data.addEntry(new Entry(value, data.getDataSetByIndex(line).getEntryCount()), line);
            chart.notifyDataSetChanged();
            // Shows at most 80 x values and scrolls so the newest ones stay near the right edge.
            chart.setVisibleXRangeMaximum(80);
            chart.moveViewToX(data.getXValCount() - 7);
        }
    }

    private View addET(final MyView mv) {
        final MyEditText myEditText = new MyEditText(this, true);
        ets.add(myEditText);
        myEditText.setInputType(mv.arg4);
        myEditText.setSend(mv.arg8);
        myEditText.setColors(backgroundColor, textColor, strokeColor, pressedColor);
        // A stored colour overrides only the background of the layout returned by getLL.
        if (mv.color != 0)
            ((GradientDrawable) myEditText.getLL().getBackground().mutate()).setColor(mv.color);
        // Focusable only outside edit mode, so in edit mode a tap opens settings instead of the
        // keyboard.
        myEditText.setETFocusable(!editElement.isChecked());
        myEditText.setETClkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editElement.isChecked())
                    onSetClick(mv.id);
            }
        });
        myEditText.setBtnSendTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GradientDrawable gradientDrawable = (GradientDrawable) myEditText.getButton().getBackground();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        gradientDrawable.setColor(pressedColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        gradientDrawable.setColor(backgroundColor);
                        // The send string and typed text are joined by a space, e.g. "SET hello".
                        String st = myEditText.getSend() + " " + myEditText.getText();
                        if (editElement.isChecked())
                            onSetClick(mv.id);
                        else if (myEditText.getText().equals(""))
                            toast.setTextShow(getString(R.string.string_is_empty));
                        else
                            send(st, st, mv.check);
                        break;
                }
                return true;
            }
        });
        return myEditText;
    }

    private View addWV(final MyView mv) {
        final MyWebView webView = new MyWebView(this);
        wvs.add(webView);
        // The default size is three quarters of the display width by half its height; the stored
        // size is used only when both arg5 and arg6 are positive.
        webView.setParams(setup.displayWidth * 3 / 4, setup.displayHeight / 2);
        if (mv.arg5 > 0 && mv.arg6 > 0)
            webView.setParams(mv.arg5, mv.arg6);
        webView.setWebViewClient(new MyWebViewClient());
        if (!mv.arg8.equals(""))
            webView.loadUrl(mv.arg8);
        // Hidden here as well as by the edit toggle, so a row built while editing starts hidden.
        if (editElement.isChecked())
            webView.setVisibilityWV(View.GONE);
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside edit mode a tap reloads the stored address.
                if (editElement.isChecked())
                    onSetClick(mv.id);
                else if (!mv.arg8.equals(""))
                    webView.loadUrl(mv.arg8);
            }
        });
        GradientDrawable gradientDrawable = (GradientDrawable) webView.getFL().getBackground();
        gradientDrawable.setStroke(2, strokeColor);
        gradientDrawable.setColor(backgroundColor);
        return webView;
    }

    private View addGyroscope(final MyView mv) {
        // Assigns the single gyroView field that gyroSend and stopGyro use.
        gyroView = new GyroView(this);
        gyroView.setText((mv.text.equals("")) ? "Gyro" : mv.text);
        gyroView.setSend(mv.arg8);
        gyroView.setMillis(mv.arg4);
        gyroView.setTextColor((mv.textColor == 0) ? textColor : mv.textColor);
        GradientDrawable gradientDrawable = (GradientDrawable) gyroView.getLL().getBackground();
        gradientDrawable.setColor((mv.color == 0) ? backgroundColor : mv.color);
        gradientDrawable.setStroke(2, strokeColor);
        gyroView.setOnImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editElement.isChecked())
                    onSetClick(mv.id);
                else {
                    // Each tap flips play. Starting posts gyroSend once, after which it reposts
                    // itself; stopping removes the pending run.
                    gyroView.setPlay(!gyroView.getPlay());
                    isGyroPlay = gyroView.getPlay();
                    if (isGyroPlay)
                        gyroHandler.post(gyroSend);
                    else gyroHandler.removeCallbacks(gyroSend);
                }
            }
        });
        return gyroView;
    }

    /**
     * Called when edit mode starts, when the gyro row is removed and on destroy, so no send loop
     * keeps running.
     */
    private void stopGyro() {
        if (gyroView != null)
            gyroView.setPlay(false);
        isGyroPlay = false;
        gyroHandler.removeCallbacks(gyroSend);
    }

    private void setConnectText(String text) {
        // The label is left alone in edit mode, where addElement reads "Add".
        if (!editElement.isChecked()) {
            addElement.setTextOff(text);
            addElement.setTextOn(text);
            addElement.setText(text);
        }
    }

    /**
     * Bluetooth counts as connected only when the adapter is on and the helper is connected. The
     * internet link only needs a thread object, not a server reply.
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

    private void setConnect() {
        switch (dataTransferMethod) {
            case 0:
                // With Bluetooth off, the first tap only turns it on. A later tap, with Bluetooth
                // on and no connection, drops any old connection and opens the device list.
                if (!phone.isBluetoothEnabled()) {
                    phone.setBluetooth(true);
                } else if (!bluetoothHelper.isConnected()) {
                    bluetoothHelper.exitConnection();
                    startActivityForResult(new Intent(this, DeviceListActivity.class), Consts.REQUEST_CONNECT_DEVICE);
                }
                break;
            case 1:
                // The new thread gets the current connect value and the shared handler.
                if (thread == null) {
                    thread = new InternetThread(token, getApplicationContext(), connect, mHandler);
                    thread.start();
                }
                break;
        }
    }

    private void disconnect() {
        switch (dataTransferMethod) {
            case 0:
                // For Bluetooth, the label changes when ResponseHandler reports state 0; the
                // internet branch resets the state and label directly.
                bluetoothHelper.exitConnection();
                break;
            case 1:
                if (thread != null) {
                    thread.setmFinish(true);
                    thread = null;
                }
                connect = 0;
                setConnectText(MSG_CONNECT);
                break;
        }
    }

    /**
     * Sends st when code (the element's string) is set, else says the string is not specified.
     */
    private void send(String code, String st, int who) {
        // Send errors are only printed; the caller gets no result.
        if (code.equals(""))
            toast.setTextShow(getString(R.string.str_not_spec));
        else
            try {
                sendCommand(st, who);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Posts the token, message id, text, date field and sender index as a UTF-8 form off the main
     * thread. id[who] is read and incremented before the post runs, so ids advance even when the
     * post fails. Always returns true; the outcome is shown later by onPostExecute.
     */
    private boolean sendServer(final String st, final int who) throws IOException {
        String myURL = "https://aioc-server.example/addmsg";
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpPost post = new HttpPost(myURL);
        // A one-element array lets the background task hand the response body to onPostExecute.
        final String[] finalResponse = new String[1];

        ArgsPair args = new ArgsPair();
        args.add(new ParcelableNameValuePair("token", token));
        args.add(new ParcelableNameValuePair("id", Integer.toString(id[who])));
        args.add(new ParcelableNameValuePair("msg", st));
        args.add(new ParcelableNameValuePair("date", "date1"));
        args.add(new ParcelableNameValuePair("who", Integer.toString(who)));
        id[who]++;
        final List<ParcelableNameValuePair> list = args.getList();
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(post);
                    StatusLine statusLine = response.getStatusLine();
                    // Only a 200 reply keeps the body; other replies close the content and leave
                    // the result null.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        finalResponse[0] = out.toString();
                    } else {
                        response.getEntity().getContent().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Only a body of exactly "true" counts as success, which puts the sent text on the
                // toast; any other reply shows the error toast.
                if ("true".equals(finalResponse[0])) {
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
     * Bluetooth sends synchronously and reports true, while the internet link defers to
     * sendServer. When not connected, the user is told and false is returned.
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
     * A received line is "code value": AIOCF runs a phone command, a value display shows the
     * value of its code, a LED follows its code (true, false, anything else toggles), a graph
     * plots the values of its two code words.
     */
    void appendLog(String message) {
        // The code is everything before the first space and msg is the rest, e.g. "T1 25" gives
        // code T1 and msg 25. When no value follows the code, the whole message stays in msg.
        StringBuilder msg = new StringBuilder(message);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < message.length(); i++)
            if (message.charAt(i) == ' ')
                break;
            else
                code.append(message.charAt(i));
        if (msg.length() > code.length() + 1)
            msg.delete(0, code.length() + 1);
        Logger.d("AIOC_LOG", "<" + message);
        // AIOCF, in any letter case, hands msg to DeviceControl. Result 0 drops the Bluetooth
        // connection, 1 opens SOSActivity, and 2 shows the part of msg after its first space as a
        // toast.
        if (code.toString().toUpperCase().equals("AIOCF")) {
            switch (DeviceControl.run(msg.toString(), getApplicationContext())) {
                case 0:
                    bluetoothHelper.exitConnection();
                    break;
                case 1:
                    startActivity(new Intent(this, SOSActivity.class));
                    break;
                case 2:
                    toast.setTextShow(msg.substring(msg.indexOf(" ") + 1));
                    break;
            }
        }
        // Display codes are compared without regard to case, and every matching display shows msg.
        for (MyTextView tv1 : tvs)
            if (code.toString().toUpperCase().equals(tv1.getCode().toUpperCase())) {
                tv1.setText(msg);
            }
        // LEDs and graphs are skipped for an empty code. LED codes are compared without regard to
        // case, but the value must be exactly "true" or "false"; anything else toggles the LED.
        // Graph codes must match exactly, including case.
        if (!code.toString().equals("")) {
            for (RadioButton rb : rbtns) {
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
            for (LineChartItem chart : graphs) {
                if (code.toString().equals(chart.getCodeLine1()))
                    addEntry(chart, msg.toString(), 0);
                if (code.toString().equals(chart.getCodeLine2()))
                    addEntry(chart, msg.toString(), 1);
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive;
     * messages that arrive with no live activity are dropped.
     */
    private static class ResponseHandler extends Handler {
        private WeakReference<MyLinearActivity> mActivity;

        ResponseHandler(MyLinearActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        void setTarget(MyLinearActivity target) {
            // The old reference is cleared before the new activity is wrapped.
            mActivity.clear();
            mActivity = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            MyLinearActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case Consts.MESSAGE_STATE_CHANGE: // connection state changed
                        // Values 2, 1 and 0 of arg1 update the toast, the connect label and the
                        // static connect state.
                        switch (msg.arg1) {
                            case 2:
                                activity.toast.setTextShow(MSG_CONNECTED);
                                activity.setConnectText(MSG_CONNECTED);
                                connect = 2;
                                break;
                            case 1:
                                activity.toast.setTextShow(MSG_CONNECTING);
                                activity.setConnectText(MSG_CONNECTING);
                                connect = 1;
                                break;
                            case 0:
                                activity.toast.setTextShow(MSG_NOT_CONNECTED);
                                activity.setConnectText(MSG_CONNECT);
                                connect = 0;
                                break;
                        }
                        break;
                    case Consts.MESSAGE_READ: // message received
                        String readMessage = (String) msg.obj;
                        // A null read is ignored.
                        if (readMessage != null)
                            activity.appendLog(readMessage);
                        break;
                }
            }
        }
    }
}
