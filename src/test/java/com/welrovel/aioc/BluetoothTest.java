/*
 * Drives MyRelativeActivity against Robolectric's Bluetooth shadows. Each test stores elements
 * with element, opens the panel and connects through the toggle, then works controls or feeds
 * lines with receive. It checks what the panel wrote (through sent), what it toasted and what it
 * stored in MyViewDb. Outgoing lines end in "\r\n". tearDown closes any panel a test left open.
 */
package com.welrovel.aioc;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.welrovel.aioc.StartTest.idle;
import static com.welrovel.aioc.StartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.SOSActivity;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The Bluetooth link on the relative panel: a layout-1 project opened from Main2Activity, a
 * paired device picked in DeviceListActivity, and Robolectric's socket as the device.
 */
@RunWith(StartTest.Runner.class)
public class BluetoothTest {
    private Context app;
    private BluetoothAdapter adapter;
    private ActivityController<MyRelativeActivity> controller;
    private MyRelativeActivity panel;
    /**
     * The socket StartTest.connect returns; sent and receive use it as the far end of the link.
     */
    private BluetoothSocket device;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled for every test; the first test turns it off again to see the toggle enable it.
        shadowOf(adapter).setEnabled(true);
        MyDb.getInstance(app).addProject(StartTest.project(1, "Машинка", 1));
    }

    @After
    public void tearDown() {
        // The isDestroyed check skips panels a test has already destroyed itself, as the gyro and
        // leaving tests do.
        if (controller != null && !panel.isDestroyed())
            controller.pause().stop().destroy();
    }

    /** An element of the project, stored as the panel reads it back. */
    private static void element(int id, int type, String send, String sendDown, int arg4) {
        MyView mv = StartTest.element(id, 1, type, send, sendDown);
        // arg4 is 100 for buttons and the gyro, and 0, 1 or 2 for joysticks, where the expected
        // "xy 0 0", "v 0" and "h 0" show it acting as the orientation.
        mv.arg4 = arg4;
        // Every element gets 300 here; eachControlSendsItsString drags the slider far past its end
        // and expects "sl 300", so for a slider this is its top value.
        mv.arg5 = 300;
        // aioceEditsAndStoresElements checks that a key edit leaves this "E4" text unchanged.
        mv.text = "E" + id;
        MyViewDb.getInstance(RuntimeEnvironment.getApplication()).updateView(mv);
    }

    private void openPanel() {
        controller = StartTest.openProject(MyRelativeActivity.class);
        panel = controller.get();
    }

    private ToggleButton toggle() {
        return (ToggleButton) panel.findViewById(R.id.switch1);
    }

    private void connect() throws Exception {
        toggle().performClick();
        // Taps the toggle first, then lets StartTest.connect finish the link and return the
        // socket.
        device = StartTest.connect(panel);
    }

    private String sent() throws Exception {
        // Each call returns only what was written since the previous read; the back-to-back
        // assertions and the empty check after the untyped edit text rely on this.
        return StartTest.sent(device);
    }

    private void receive(String line) throws Exception {
        StartTest.receive(device, line);
    }

    private SharedPreferences prefs() {
        // Holds the saved device address, autobtoff and the voice phrases that these tests read
        // and write.
        return app.getSharedPreferences("myvoicesettings", 0);
    }

    private static void touch(View v, int action, float x) {
        // Every touch uses y = 10; only the x coordinate varies.
        StartTest.touch(v, action, x, 10);
    }

    @Test
    public void toggleTurnsBluetoothOnPicksDeviceConnectsAndDisconnects() throws Exception {
        element(1, 1, "on", "off", 100);
        // Turned off before the panel opens, so the first tap has to turn Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        openPanel();
        assertEquals(app.getString(R.string.setconnect), toggle().getText());
        toggle().performClick();
        assertTrue(adapter.isEnabled());
        // That first tap only enables the adapter and starts no device list, so the device is
        // picked on the second tap, inside connect.
        assertNull(shadowOf(panel).getNextStartedActivityForResult());

        connect();
        assertEquals(app.getString(R.string.msg_connected), toggle().getText());
        // The picked device's address is saved under "address1".
        assertEquals("00:11:22:33:44:55", prefs().getString("address1", ""));
        toggle().performClick();
        // idle runs the disconnect's queued main-thread work before the checks.
        idle();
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
        // A button sends its send string on ACTION_DOWN and its sendDown string on ACTION_UP.
        touch(button, ACTION_DOWN, 10);
        assertEquals("on\r\n", sent());
        touch(button, ACTION_UP, 10);
        assertEquals("off\r\n", sent());

        View sw = panel.findViewById(2).findViewById(R.id.switch_row);
        // The first click checks the switch and sends its first string; the second click unchecks
        // it and sends the other.
        sw.performClick();
        assertEquals("sw1\r\n", sent());
        sw.performClick();
        assertEquals("sw0\r\n", sent());

        View seek = panel.findViewById(3).findViewById(R.id.slider_row_seek);
        // x = 10000 lies far beyond the bar, so the thumb lands at its maximum.
        touch(seek, ACTION_DOWN, 10000);
        touch(seek, ACTION_UP, 10000);
        assertEquals("sl 300\r\n", sent());
        // A send string that is set must not bring up the not-specified toast.
        assertFalse(app.getString(R.string.str_not_spec).equals(toast()));

        for (int id = 4; id <= 6; id++) // each joystick let go: its send string, then by orientation
            touch(panel.findViewById(id), ACTION_UP, 10);
        assertEquals("xy 0 0\r\nv 0\r\nh 0\r\n", sent());

        MyEditText et = (MyEditText) panel.findViewById(7);
        touch(et.getButton(), ACTION_DOWN, 10);
        touch(et.getButton(), ACTION_UP, 10);
        // An empty field sends nothing and shows a toast instead.
        assertEquals("nothing typed, nothing sent", "", sent());
        assertEquals(app.getString(R.string.string_is_empty), toast());
        et.setText("привет");
        touch(et.getButton(), ACTION_DOWN, 10);
        touch(et.getButton(), ACTION_UP, 10);
        // The typed text follows the send string after a space, non-ASCII text included.
        assertEquals("et привет\r\n", sent());
    }

    @Test
    public void emptySendStringIsRefusedAndNoLinkAsksToConnect() throws Exception {
        element(1, 1, "on", "off", 100);
        element(2, 1, "", "", 100);
        element(3, 2, "", "", 0);
        element(4, 6, "", "", 0);
        openPanel();
        // With no link yet, a press only asks the user to connect.
        touch(panel.findViewById(1), ACTION_DOWN, 10);
        assertEquals(app.getString(R.string.connect_to_device), toast());

        connect();
        String notSpecified = app.getString(R.string.str_not_spec);
        // Element 2 is a button with empty strings; once connected, its press is refused with a
        // toast.
        touch(panel.findViewById(2), ACTION_DOWN, 10);
        assertEquals(notSpecified, toast());
        ShadowToast.reset();
        MySwitch sw = (MySwitch) panel.findViewById(3);
        sw.findViewById(R.id.switch_row).performClick();
        assertEquals(notSpecified, toast());
        // A refused switch does not stay checked.
        assertFalse(sw.isChecked());
        ShadowToast.reset();
        ((SeekBar) panel.findViewById(4).findViewById(R.id.slider_row_seek)).setProgress(5);
        assertEquals(notSpecified, toast());
        // None of the refused controls wrote anything.
        assertEquals("", sent());
    }

    @Test
    public void receivedLinesSetValueDisplaysAndLeds() throws Exception {
        element(1, 3, "temp", "", 0);
        element(2, 4, "led", "", 0);
        openPanel();
        connect();
        // A line whose first word is a display's send string sets that display's text to the rest
        // of the line.
        receive("temp 23.5");
        assertEquals("23.5", ((TextView) panel.findViewById(1)).getText().toString());
        RadioButton led = (RadioButton) panel.findViewById(2);
        // "LED" in capitals still reaches the led element, so this match ignores case; "true"
        // checks the LED and "false" unchecks it.
        receive("LED true");
        assertTrue(led.isChecked());
        receive("led false");
        assertFalse(led.isChecked());
        // "blink" also leaves the LED checked.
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
        // "AIOCF" lines are commands for the phone itself, not for an element.
        receive("AIOCF wifioff");
        assertFalse(wifi.isWifiEnabled());
        receive("AIOCF sos");
        // "sos" starts SOSActivity, and the helper below checks its alarm sound.
        Intent sos = shadowOf(panel).getNextStartedActivity();
        assertEquals(SOSActivity.class.getName(), sos.getComponent().getClassName());
        alarmSoundEndsWithItsScreen(sos);
        receive("AIOCF toast Привет мир");
        assertEquals("Привет мир", toast());
        // btoff turns the adapter off; btnoconnect drops the link and resets the toggle text.
        receive("AIOCF btoff");
        assertFalse(adapter.isEnabled());
        receive("AIOCF btnoconnect");
        assertNull(BluetoothUtils.connector);
        assertEquals(app.getString(R.string.setconnect), toggle().getText());
    }

    /**
     * The alarm's player is released when its screen closes after the sound started, and never
     * starts when the screen closes before its thread has made the player.
     */
    private static void alarmSoundEndsWithItsScreen(Intent sos) throws Exception {
        // Every data source gets an empty MediaInfo, so the shadow player accepts whatever the
        // screen sets.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        final CountDownLatch closed = new CountDownLatch(1);
        // The listener runs on the thread that creates the player. Holding the second creation on
        // the latch keeps that player from existing until the test has paused and stopped the
        // second screen.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
                if (players.size() == 2)
                    try {
                        closed.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
            }
        });
        ActivityController<SOSActivity> alarm = Robolectric.buildActivity(SOSActivity.class, sos).setup();
        // The first screen's player is made and started off the test thread, so the test polls
        // until it reaches STARTED.
        StartTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        alarm.pause().stop().destroy();
        // Destroying the first screen after the sound started leaves its player in END, released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        alarm = Robolectric.buildActivity(SOSActivity.class, sos).setup().pause().stop();
        // Lets the held creation go only after the second screen has stopped.
        closed.countDown();
        StartTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The second player, made after its screen stopped, must reach END without ever
                // starting.
                return players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.END;
            }
        });
        alarm.destroy();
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
        // "AIOCE id field value" edits one element: x moves element 1 on screen and is stored in
        // the database as well.
        receive("AIOCE 1 x 120");
        assertEquals(120f, panel.findViewById(1).getX(), 0);
        assertEquals(120f, db.getView(1).x, 0);
        receive("AIOCE 2 text Свет");
        assertEquals("Свет", ((MySwitch) panel.findViewById(2)).getText());
        assertEquals("Свет", db.getView(2).text);
        receive("AIOCE 3 send go");
        assertEquals("go", ((MyEditText) panel.findViewById(3)).getSend());
        // For the edit-text element, the send string is stored in arg8.
        assertEquals("go", db.getView(3).arg8);
        receive("AIOCE 3 inputtype 1");
        // inputtype is stored in arg4.
        assertEquals(1, db.getView(3).arg4);
        receive("AIOCE 4 key hum");
        // For a value display, key also lands in arg8, and the text keeps what element set.
        assertEquals("hum", db.getView(4).arg8);
        assertEquals("E4", db.getView(4).text);
    }

    @Test
    public void aiocnAddsElementAndAnswersItsId() throws Exception {
        element(1, 1, "on", "off", 100);
        openPanel();
        connect();
        // "AIOCN btn" adds a button, and the panel answers with the new id, here 2 because element
        // 1 already exists.
        receive("AIOCN btn");
        assertEquals("2\r\n", sent());
        assertTrue(panel.findViewById(2) instanceof MyButton);
        MyView stored = MyViewDb.getInstance(app).getView(2);
        // The stored element has type 1, like the buttons that element creates, and tsid 1.
        assertEquals(1, stored.typeView);
        assertEquals(1, stored.tsid);
    }

    @Test
    public void voiceResultIsMappedThroughSavedPhrases() throws Exception {
        element(1, 1, "on", "off", 100);
        // Saves one phrase pair under the keys the panel reads: speech that matches Input_0 is
        // sent as Output_0.
        prefs().edit().putInt("Size", 1)
                .putString("Input_0", "включи свет").putString("Output_0", "L1").commit();
        openPanel();
        connect();
        panel.findViewById(R.id.fab_voice_relative).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // The first result differs from the saved phrase only in case and is replaced; the second
        // matches nothing and is sent as spoken.
        for (String phrase : new String[] {"Включи свет", "вперёд"}) {
            Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<String>(Arrays.asList(phrase)));
            // Both results are delivered against the one request intent.
            shadowOf(panel).receiveResult(voice.intent, android.app.Activity.RESULT_OK, result);
        }
        assertEquals("L1\r\nвперёд\r\n", sent());
    }

    @Test
    public void gyroStreamsItsAnglesWhilePlaying() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The rotation-vector sensor is added before the panel opens and looks for it.
        shadowOf(sensors).addSensor(rotation);
        element(1, 10, "g", "", 100);
        openPanel();
        connect();
        View play = panel.findViewById(1).findViewById(R.id.iv_gyro);
        // Starts the gyro stream.
        play.performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0.25f, 0.5f, 0.75f}).setTimestamp(1).build());
        final InputStream sink = shadowOf(device).getOutputStreamSink();
        StartTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The stream writes from its own thread, so the test waits for bytes before it
                // reads.
                return sink.available() > 0;
            }
        });
        String sent = sent();
        // The send string comes first, then the three rotation values; startsWith allows for
        // further lines from the same thread.
        assertTrue(sent, sent.startsWith("g 0.25 0.5 0.75\r\n"));
        // edit mode ends the stream; the closed panel leaves the sensor
        Field field = MyRelativeActivity.class.getDeclaredField("gyroThread");
        field.setAccessible(true);
        Thread stream = (Thread) field.get(panel);
        panel.findViewById(R.id.switch2).performClick();
        // The join has a timeout, so a thread that does not end fails the assertion instead of
        // hanging the test.
        stream.join(5000);
        assertFalse(stream.isAlive());
        controller.pause().stop().destroy();
        // After destroy, no listener remains on the sensor manager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void leavingPanelClosesLinkAndTurnsBluetoothOff() throws Exception {
        element(1, 1, "on", "off", 100);
        // With autobtoff set, leaving the panel also turns the adapter off.
        prefs().edit().putBoolean("autobtoff", true).commit();
        openPanel();
        connect();
        controller.pause().stop().destroy();
        assertNull(BluetoothUtils.connector);
        assertFalse(adapter.isEnabled());
    }
}
