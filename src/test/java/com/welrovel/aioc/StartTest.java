/*
 * Holds the start-screen test and the static helpers the other tests share. Every test calls reset
 * in its setUp before it touches the app. Data helpers (project, element, premium) write straight
 * to the databases or preferences. Step helpers (click, menu, openProject, settings, close,
 * connect) press views and then idle the main looper so posted work lands. The waits (waitFor,
 * receive) sleep and idle in turn so the app's other threads can post to the main looper. connect
 * must follow an action that started DeviceListActivity for a result, and receive and sent work on
 * the socket it returns.
 */
package com.welrovel.aioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.activities.MyLinearActivity;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.RealtimeLineChartActivity;
import com.welrovel.aioc.activities.SettingsViewActivity;
import com.welrovel.aioc.billing.IabHelper;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.bt.bluetooth.DeviceListActivity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.utils.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The start: Main2Activity as the launcher opens it, under Robolectric. Prints what the screen
 * shows (the drawer's sections and the projects list) and writes target/start-screen.png.
 * Its static helpers serve the other tests: the reset of static state, the user's steps that
 * several tests share (open a project, connect a device, read a toast) and the waits.
 */
@RunWith(StartTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Robolectric gives each test a new application, but static state lives on in the JVM: the
     * database singletons (and the Logger's handle on one) would keep the last test's closed
     * database, and the static link, handlers and link states the last test's activities.
     */
    static void reset() throws Exception {
        // Each row holds a class, the name of a static field and the value to put there. A field
        // that is renamed or removed in the app makes every test fail here with
        // NoSuchFieldException.
        Object[][] fields = {{MyDb.class, "mInstance", null}, {MyViewDb.class, "mInstance", null},
                {Logger.class, "myViewDb", null}, {BluetoothUtils.class, "connector", null},
                {MyRelativeActivity.class, "mHandler", null}, {MyLinearActivity.class, "mHandler", null},
                {RealtimeLineChartActivity.class, "mHandler", null},
                {MyRelativeActivity.class, "connect", 0}, {MyLinearActivity.class, "connect", 0}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            // setAccessible lets private statics be written, and set with a null target works only
            // because every field listed is static.
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        // IabHelper's test purchase is static as well, so it is reset with the fields above.
        IabHelper.setTestPurchase(null);
    }

    @Test
    public void startScreenListsSectionsAndProjects() throws Exception {
        // Two projects with layouts 0 and 1, so the list must show two rows.
        MyDb db = MyDb.getInstance(RuntimeEnvironment.getApplication());
        db.addProject(project(0, "Теплица", 0));
        db.addProject(project(1, "Машинка", 1));

        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // the width's multiplier for the panels keeps its fraction (320 px: 1.0667)
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The delta of 0 makes any rounding fail: at 480 px the stored value must be exactly 1.6f.
        assertEquals(width / 300f, activity.getSharedPreferences(Consts.APP_PREFERENCES, 0).getFloat("multywidth", 0), 0);

        List<String> texts = new ArrayList<String>();
        // Collects the text of every TextView in the window, hidden ones included, so the drawer's
        // sections count even while the drawer is closed.
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        for (String section : new String[] {"Проекты", "Голосовые команды", "Премиум", "О приложении", "Настройки", "Лог"})
            assertTrue(section, texts.contains(section));

        // android.R.id.list is the projects list, and its adapter must hold exactly the two
        // projects added above.
        ListView list = (ListView) root.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        System.out.println("Projects: " + list.getAdapter().getItem(0) + ", " + list.getAdapter().getItem(1));
        assertTrue(texts.contains("Теплица") && texts.contains("Машинка"));

        // The decor view needs a non-zero size here, or createBitmap throws. The NATIVE graphics
        // mode on the class is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory, and target must already exist
        // or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Builds a MyTask in ADD mode without storing it; callers pass it to MyDb.addProject. Only id,
     * name and layout are set, and the other fields keep MyTask's defaults.
     */
    static MyTask project(int id, String name, int layout) {
        MyTask task = new MyTask(RuntimeEnvironment.getApplication(), Consts.Mode.ADD);
        task.id = id;
        task.name = name;
        task.layout = layout;
        return task;
    }

    /** Stores an element of project tsid (id -1: the database picks one) and returns it. */
    static MyView element(int id, int tsid, int type, String send, String sendDown) {
        // The element is stored at once through addView. A caller that changes it afterwards must
        // save it again, as SettingsTest.element does with updateView.
        MyView mv = new MyView(RuntimeEnvironment.getApplication(), Consts.Mode.ADD);
        mv.id = id;
        mv.tsid = tsid;
        mv.typeView = type;
        mv.arg8 = send;
        mv.sendDown = sendDown;
        MyViewDb.getInstance(RuntimeEnvironment.getApplication()).addView(mv);
        return mv;
    }

    static void premium() {
        // commit is synchronous, so the flag is stored before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Consts.APP_PREFERENCES, 0).edit().putBoolean("isPrem", true).commit();
    }

    /**
     * Works depth-first in child order. Buttons count as well, since Button extends TextView, and
     * visibility is not checked.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    static void idle() {
        // Runs what is queued and due on the main looper, so work posted by clicks or by other
        // threads takes effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's threads do their part meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 30 s limit is wall-clock time. Each pass sleeps 10 ms so the app's threads can run,
        // then idles so what they posted takes effect.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** The text of the latest MyToast (the app's own toast view), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Only MyToast is read. No toast, a toast with no custom view, or a view without
        // R.id.textView1 all give null.
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.textView1);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Clicks the first clickable text (a drawer section, a button) under root that reads so. */
    static void click(View root, String text) {
        // Fails with text as the message when no view matches.
        assertTrue(text, clicked(root, text));
        idle();
    }

    private static boolean clicked(View v, String text) {
        // Only a TextView with exactly that text and a click listener counts. A matching view
        // without a listener is passed over, and the search goes on to later siblings.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners())
            return v.performClick();
        // Putting the instanceof in the loop condition ends the loop at once for views that are
        // not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (clicked(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now. x and y are in v's own coordinates, since the
        // event goes to v directly.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Long-presses a row of the list and picks the entry of the context menu that comes up. */
    static void menu(ListView list, int position, String entry) {
        // position is a child index of the ListView, so only rows that are laid out can be
        // pressed. The dialog read next must be an AlertDialog, or the cast fails.
        list.getChildAt(position).performLongClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                // performItemClick goes through the list's item click listener, as a tap on that
                // entry would.
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        // Reached only when no entry's text equals entry exactly.
        throw new AssertionError("no menu entry " + entry);
    }

    /** Taps the first project in Main2Activity's list and builds the panel that it starts. */
    static <T extends Activity> ActivityController<T> openProject(Class<T> panel) {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Taps row 0 of the projects list, which the test expects to start the panel for that
        // project.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities(); // it is in the queue of those for a result too
        // A different panel class from the one the caller expects fails the test here.
        assertEquals(panel.getName(), intent.getComponent().getClassName());
        // The panel gets the same intent, extras included, as if the app had started it.
        return Robolectric.buildActivity(panel, intent).setup();
    }

    /** Builds the SettingsViewActivity that was just started for this kind of element. */
    static SettingsViewActivity settings(Activity from, String kind) {
        // peek leaves the intent in the queue, so close can still take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        // The view extra must equal kind, or the wrong settings screen was started.
        assertEquals(kind, intent.getStringExtra("view"));
        return Robolectric.buildActivity(SettingsViewActivity.class, intent).setup().get();
    }

    /** Presses a button of a screen that `from` started for a result and hands the result back. */
    static void close(Activity from, Activity done, int button) {
        // The button must finish the screen. Its result code and intent then go back to from,
        // which also takes the started intent off from's queue.
        done.findViewById(button).performClick();
        assertTrue(done.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // receiveResult matches the request by the started intent, so that intent must be the one
        // that started done.
        shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /**
     * Answers the device list that `from` just started: taps the paired HC-05 and hands its answer
     * back, then waits for the link. Returns the socket, Robolectric's stand-in for the device.
     */
    static BluetoothSocket connect(Activity from) throws Exception {
        // The bonded set holds only this device, so the device list has one row, reading name, a
        // newline and the address.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice hc05 = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(hc05).setName("HC-05");
        shadowOf(adapter).setBondedDevices(Collections.singleton(hc05));
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), started.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.device_list);
        assertEquals("HC-05\n" + hc05.getAddress(), devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        // Clears earlier toasts, so the wait below can only match a connected toast shown after
        // the result is handed back.
        ShadowToast.reset();
        shadowOf(from).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        final String connected = from.getString(R.string.msg_connected);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return connected.equals(toast());
            }
        });
        return hc05.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** The device sends a line; waits until the app's handler has it and has run it. */
    static void receive(BluetoothSocket socket, String line) throws Exception {
        // The feeder writes what the app reads from the socket. Each line gets a trailing newline
        // and goes out as UTF-8.
        OutputStream device = shadowOf(socket).getInputStreamFeeder();
        device.write((line + "\n").getBytes("UTF-8"));
        device.flush();
        long end = System.currentTimeMillis() + 30000;
        // Waits until the main looper has work queued, which is taken as the app having posted the
        // line, or until 30 s pass. Unlike waitFor it does not fail on a timeout, and it idles
        // once either way.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        idle();
    }

    /** What the app wrote to the device since the last call. */
    static String sent(BluetoothSocket socket) throws Exception {
        // Idles first, so writes posted to the main looper are made before the sink is read.
        idle();
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // available gives what was written and not yet read, so each call drains the sink and the
        // next returns only newer bytes.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "UTF-8");
    }

    /**
     * Every test's runner: loads Apache HttpClient (a dependency) outside the sandbox, so that
     * android-all's old copy of its SSLSocketFactory does not stand in the way of the app's HTTPS
     * requests.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The prefix ends in a dot, so only org.apache.http and its subpackages are left
            // outside the sandbox.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    /**
     * Starts the stand-in server on port 80, or with tls on 443, where the hosts file sends the
     * app's hosts; while another test run on this machine holds the port, waits for it.
     */
    static HttpServer standIn(boolean tls) throws Exception {
        // The server's static message and paste lists are emptied first, so a test sees only what
        // reached the server during that test.
        StandInServer.messages.clear();
        StandInServer.pastes.clear();
        // Retries every 100 ms while the port is taken, for up to 60 s, then throws the last
        // BindException. Other failures to start are not caught.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100))
            try {
                return StandInServer.start(tls ? 443 : 80, tls);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
    }
}
