package com.welrovel.aioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.SOSActivity;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.bt.bluetooth.DeviceListActivity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.views.MyButton;
import com.welrovel.aioc.views.MyEditText;
import com.welrovel.aioc.views.MySwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * The Bluetooth link on the relative panel: a layout-1 project opened from Main2Activity, a
 * paired device picked in DeviceListActivity, and Robolectric's socket as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Context app;
    private BluetoothAdapter adapter;
    private ActivityController<MyRelativeActivity> controller;
    private MyRelativeActivity panel;
    private ShadowBluetoothSocket device;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice hc05 = adapter.getRemoteDevice(ADDRESS);
        shadowOf(hc05).setName("HC-05");
        shadowOf(adapter).setBondedDevices(Collections.singleton(hc05));
        MyDb.getInstance(app).addProject(StartTest.project(1, "Машинка", 1));
    }

    @After
    public void tearDown() {
        if (controller != null && !panel.isDestroyed())
            controller.pause().stop().destroy();
    }

    /** An element of the project, stored as the panel reads it back. */
    private static void element(int id, int type, String send, String sendDown, int arg4) {
        MyView mv = new MyView(RuntimeEnvironment.getApplication(), Consts.Mode.ADD);
        mv.id = id;
        mv.tsid = 1;
        mv.typeView = type;
        mv.arg8 = send;
        mv.sendDown = sendDown;
        mv.arg4 = arg4;
        mv.arg5 = 300;
        mv.text = "E" + id;
        MyViewDb.getInstance(RuntimeEnvironment.getApplication()).addView(mv);
    }

    /** Taps the project in Main2Activity and opens the panel its intent names. */
    private void openPanel() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyRelativeActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        controller = Robolectric.buildActivity(MyRelativeActivity.class, intent).setup();
        panel = controller.get();
    }

    private ToggleButton toggle() {
        return (ToggleButton) panel.findViewById(R.id.switch1);
    }

    /** The toggle starts the device list; the paired device is tapped and its result returned. */
    private void connect() throws Exception {
        toggle().performClick();
        ShadowActivity.IntentForResult started = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), started.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.device_list);
        assertEquals("HC-05\n" + ADDRESS, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        shadowOf(panel).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String connected = app.getString(R.string.msg_connected);
        for (int i = 0; i < 500 && !toggle().getText().equals(connected); i++) {
            Thread.sleep(10);
            looper().idle();
        }
        assertEquals(connected, toggle().getText());
        device = shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    /** What the app wrote to the device since the last call. */
    private String sent() throws Exception {
        looper().idle();
        InputStream sink = device.getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "UTF-8");
    }

    /** The device sends a line; waits until the panel's handler has taken it. */
    private void receive(String line) throws Exception {
        device.getInputStreamFeeder().write((line + "\n").getBytes("UTF-8"));
        device.getInputStreamFeeder().flush();
        for (int i = 0; i < 500 && looper().isIdle(); i++)
            Thread.sleep(10);
        looper().idle();
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("myvoicesettings", 0);
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void toggleTurnsBluetoothOnPicksDeviceConnectsAndDisconnects() throws Exception {
        element(1, 1, "on", "off", 100);
        shadowOf(adapter).setEnabled(false);
        openPanel();
        assertEquals(app.getString(R.string.setconnect), toggle().getText());
        toggle().performClick();
        assertTrue(adapter.isEnabled());
        assertNull(shadowOf(panel).getNextStartedActivityForResult());

        connect();
        assertEquals(ADDRESS, prefs().getString("address1", ""));
        toggle().performClick();
        looper().idle();
        assertNull(BluetoothUtils.connector);
        assertEquals(app.getString(R.string.setconnect), toggle().getText());
    }

    @Test
    public void eachControlSendsItsString() throws Exception {
        element(1, 1, "on", "off", 100);
        element(2, 2, "sw1", "sw0", 0);
        element(3, 6, "sl", "", 0);
        element(4, 5, "xy", "", 0);
        element(5, 5, "v", "", 1);
        element(6, 5, "h", "", 2);
        element(7, 8, "et", "", 0);
        openPanel();
        connect();

        MyButton button = (MyButton) panel.findViewById(1);
        touch(button, ACTION_DOWN, 10);
        assertEquals("on\r\n", sent());
        touch(button, ACTION_UP, 10);
        assertEquals("off\r\n", sent());

        View sw = panel.findViewById(2).findViewById(R.id.switch_row);
        sw.performClick();
        assertEquals("sw1\r\n", sent());
        sw.performClick();
        assertEquals("sw0\r\n", sent());

        View seek = panel.findViewById(3).findViewById(R.id.slider_row_seek);
        touch(seek, ACTION_DOWN, 10000);
        touch(seek, ACTION_UP, 10000);
        assertEquals("sl 300\r\n", sent());
        assertFalse(app.getString(R.string.str_not_spec).equals(toastText()));

        for (int id = 4; id <= 6; id++) // each joystick let go: its send string, then by orientation
            touch(panel.findViewById(id), ACTION_UP, 10);
        assertEquals("xy 0 0\r\nv 0\r\nh 0\r\n", sent());

        MyEditText et = (MyEditText) panel.findViewById(7);
        et.setText("привет");
        touch(et.getButton(), ACTION_DOWN, 10);
        touch(et.getButton(), ACTION_UP, 10);
        assertEquals("et привет\r\n", sent());
    }

    @Test
    public void emptySendStringIsRefusedAndNoLinkAsksToConnect() throws Exception {
        element(1, 1, "on", "off", 100);
        element(2, 1, "", "", 100);
        element(3, 2, "", "", 0);
        element(4, 6, "", "", 0);
        openPanel();
        touch(panel.findViewById(1), ACTION_DOWN, 10);
        assertEquals(app.getString(R.string.connect_to_device), toastText());

        connect();
        String notSpecified = app.getString(R.string.str_not_spec);
        touch(panel.findViewById(2), ACTION_DOWN, 10);
        assertEquals(notSpecified, toastText());
        ShadowToast.reset();
        MySwitch sw = (MySwitch) panel.findViewById(3);
        sw.findViewById(R.id.switch_row).performClick();
        assertEquals(notSpecified, toastText());
        assertFalse(sw.isChecked());
        ShadowToast.reset();
        ((SeekBar) panel.findViewById(4).findViewById(R.id.slider_row_seek)).setProgress(5);
        assertEquals(notSpecified, toastText());
        assertEquals("", sent());
    }

    @Test
    public void receivedLinesSetValueDisplaysAndLeds() throws Exception {
        element(1, 3, "temp", "", 0);
        element(2, 4, "led", "", 0);
        openPanel();
        connect();
        receive("temp 23.5");
        assertEquals("23.5", ((TextView) panel.findViewById(1)).getText().toString());
        RadioButton led = (RadioButton) panel.findViewById(2);
        receive("LED true");
        assertTrue(led.isChecked());
        receive("led false");
        assertFalse(led.isChecked());
        receive("led blink");
        assertTrue(led.isChecked());
    }

    @Test
    public void aiocfRunsPhoneCommands() throws Exception {
        element(1, 1, "on", "off", 100);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        openPanel();
        connect();
        receive("AIOCF wifioff");
        assertFalse(wifi.isWifiEnabled());
        receive("AIOCF sos");
        assertEquals(SOSActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        receive("AIOCF toast Привет мир");
        assertEquals("Привет мир", toastText());
        receive("AIOCF btoff");
        assertFalse(adapter.isEnabled());
        receive("AIOCF btnoconnect");
        assertNull(BluetoothUtils.connector);
        assertEquals(app.getString(R.string.setconnect), toggle().getText());
    }

    @Test
    public void aioceEditsAndStoresElements() throws Exception {
        element(1, 1, "on", "off", 100);
        element(2, 2, "sw1", "sw0", 0);
        element(3, 8, "et", "", 0);
        element(4, 3, "temp", "", 0);
        openPanel();
        connect();
        MyViewDb db = MyViewDb.getInstance(app);
        receive("AIOCE 1 x 120");
        assertEquals(120f, panel.findViewById(1).getX(), 0);
        assertEquals(120f, db.getView(1).x, 0);
        receive("AIOCE 2 text Свет");
        assertEquals("Свет", ((MySwitch) panel.findViewById(2)).getText());
        assertEquals("Свет", db.getView(2).text);
        receive("AIOCE 3 send go");
        assertEquals("go", ((MyEditText) panel.findViewById(3)).getSend());
        assertEquals("go", db.getView(3).arg8);
        receive("AIOCE 3 inputtype 1");
        assertEquals(1, db.getView(3).arg4);
        receive("AIOCE 4 key hum");
        assertEquals("hum", db.getView(4).arg8);
        assertEquals("E4", db.getView(4).text);
    }

    @Test
    public void aiocnAddsElementAndAnswersItsId() throws Exception {
        element(1, 1, "on", "off", 100);
        openPanel();
        connect();
        receive("AIOCN btn");
        assertEquals("2\r\n", sent());
        assertTrue(panel.findViewById(2) instanceof MyButton);
        MyView stored = MyViewDb.getInstance(app).getView(2);
        assertEquals(1, stored.typeView);
        assertEquals(1, stored.tsid);
    }

    @Test
    public void voiceResultIsMappedThroughSavedPhrases() throws Exception {
        element(1, 1, "on", "off", 100);
        prefs().edit().putInt("Size", 1)
                .putString("Input_0", "включи свет").putString("Output_0", "L1").commit();
        openPanel();
        connect();
        panel.findViewById(R.id.fab_voice_relative).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        for (String phrase : new String[] {"Включи свет", "вперёд"}) {
            Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<String>(Arrays.asList(phrase)));
            shadowOf(panel).receiveResult(voice.intent, android.app.Activity.RESULT_OK, result);
        }
        assertEquals("L1\r\nвперёд\r\n", sent());
    }

    @Test
    public void gyroStreamsItsAnglesWhilePlaying() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        element(1, 10, "g", "", 100);
        openPanel();
        connect();
        View play = panel.findViewById(1).findViewById(R.id.iv_gyro);
        play.performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0.25f, 0.5f, 0.75f}).setTimestamp(1).build());
        String sent = "";
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            Thread.sleep(10);
            sent = sent();
        }
        play.performClick();
        assertTrue(sent, sent.startsWith("g 0.25 0.5 0.75\r\n"));
    }

    @Test
    public void leavingPanelClosesLinkAndTurnsBluetoothOff() throws Exception {
        element(1, 1, "on", "off", 100);
        prefs().edit().putBoolean("autobtoff", true).commit();
        openPanel();
        connect();
        controller.pause().stop().destroy();
        assertNull(BluetoothUtils.connector);
        assertFalse(adapter.isEnabled());
    }
}
