/*
 * Exercises MyRelativeActivity, the free-placement panel, through one project with id 1 and layout
 * 1 that reset creates with Bluetooth on. Elements are added by tapping the addView list entries
 * labelled by KINDS, which stores a row in MyViewDb and puts a view with the row's id on the
 * panel. Tests compare each row's id, typeView and x/y with the view found by that id, and reopen
 * the panel to prove elements are rebuilt from the rows alone. Settings screens open through
 * StartTest.settings and close with StartTest.close on their save or delete button. tearDown stops
 * the static BluetoothUtils.connector so a connection made by one test does not reach the next.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.close;
import static com.welrovel.aioc.StartTest.idle;
import static com.welrovel.aioc.StartTest.settings;
import static com.welrovel.aioc.StartTest.toast;
import static com.welrovel.aioc.StartTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.SettingsViewActivity;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.views.MyButton;
import com.welrovel.aioc.views.MySlider;
import com.welrovel.aioc.views.joystick.JoystickView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The relative panel (MyRelativeActivity), opened from Main2Activity's projects list. */
@RunWith(StartTest.Runner.class)
public class RelativePanelTest {

    /**
     * The order matters: the entry at index i creates an element with typeView i + 1, as
     * addsEachKindWhereThereIsRoom asserts.
     */
    static final int[] KINDS = {R.string.btn, R.string._switch, R.string.value_disp, R.string.led, R.string.joystick,
            R.string.slider, R.string.graph, R.string.add_et, R.string.webview, R.string.gyroscope};

    @Before
    public void setUp() throws Exception {
        reset("Панель");
    }

    /** StartTest's reset, Bluetooth on, and one layout-1 project (id 1). */
    static void reset(String project) throws Exception {
        StartTest.reset();
        // Bluetooth is enabled before any panel opens; the project's id 1 is the tsid every added
        // row must carry.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MyDb.getInstance(RuntimeEnvironment.getApplication()).addProject(StartTest.project(1, project, 1));
    }

    @After
    public void tearDown() {
        // connector is static, so it is only non-null after a test connected and must be stopped
        // here.
        if (BluetoothUtils.connector != null)
            BluetoothUtils.connector.stop();
    }

    static ActivityController<MyRelativeActivity> openPanel() {
        return StartTest.openProject(MyRelativeActivity.class);
    }

    /** Taps the add list's entry of this kind. */
    static void add(MyRelativeActivity panel, int kind) {
        StartTest.click(panel.findViewById(R.id.addView), panel.getString(kind));
    }

    static List<MyView> rows() {
        return MyViewDb.getInstance(RuntimeEnvironment.getApplication()).getAllViewsData();
    }

    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** The element with the row's id is on the panel at the row's place (a joystick's frame holds it). */
    static void assertPlaced(Activity panel, MyView mv) {
        View v = panel.findViewById(mv.id);
        assertNotNull("element " + mv.id, v);
        // A joystick sits inside a frame that carries the position, so x and y are read from its
        // parent.
        View placed = v instanceof JoystickView ? (View) v.getParent() : v;
        assertEquals(mv.x, placed.getX(), 0);
        assertEquals(mv.y, placed.getY(), 0);
    }

    static RectF bounds(Activity panel, int id) {
        View v = panel.findViewById(id);
        // Right and bottom are x + width and y + height, in the panel's coordinates, for the
        // overlap check.
        return new RectF(v.getX(), v.getY(), v.getX() + v.getWidth(), v.getY() + v.getHeight());
    }

    @Test
    public void addsEachKindWhereThereIsRoom() {
        // Premium lifts the caps shown in premiumCapsRefuseWithoutPremium, so all ten kinds can be
        // added.
        StartTest.premium();
        MyRelativeActivity panel = openPanel().get();
        // A project with no elements opens in edit mode: switch2 checked and the add list visible.
        assertTrue(((ToggleButton) panel.findViewById(R.id.switch2)).isChecked());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.addView).getVisibility());
        for (int k : KINDS)
            add(panel, k);
        List<MyView> rows = rows();
        assertEquals(10, rows.size());
        for (int i = 0; i < 10; i++) {
            // Ids are handed out 1 to 10 in the order the elements were added, each with tsid 1.
            assertEquals(i + 1, rows.get(i).typeView);
            assertEquals(i + 1, rows.get(i).id);
            assertEquals(1, rows.get(i).tsid);
            assertPlaced(panel, rows.get(i));
        }
        for (int a = 1; a <= 4; a++) // the button, the switch, the value display and the LED cover none of each other
            for (int b = a + 1; b <= 4; b++)
                assertFalse(a + " covers " + b, RectF.intersects(bounds(panel, a), bounds(panel, b)));
        // The slider element (id 6) holds exactly one child, the slider row.
        assertEquals("one slider row", 1, ((ViewGroup) panel.findViewById(6)).getChildCount());
    }

    @Test
    public void reopeningRebuildsEveryElementFromMyViewDb() {
        StartTest.premium();
        ActivityController<MyRelativeActivity> first = openPanel();
        for (int k : KINDS)
            add(first.get(), k);
        // The first panel is destroyed before the rows are edited, so the second open can only
        // learn them from MyViewDb.
        first.pause().stop().destroy();
        // settings as edits store them; a slider keeps its value (progress + min) in arg6
        List<MyView> rows = rows();
        // Indices 0, 4 and 5 are the button, joystick and slider, following KINDS.
        MyView b = rows.get(0), js = rows.get(4), sl = rows.get(5);
        b.text = "Вперёд";
        b.arg8 = "F";
        b.textColor = Color.RED;
        js.arg4 = 2;
        sl.arg4 = 10;
        sl.arg5 = 100;
        // arg4 becomes the slider's min; with min 10 and stored value 50, the slider's progress
        // must be 40.
        sl.arg6 = 50;
        for (MyView mv : new MyView[] {b, js, sl})
            MyViewDb.getInstance(RuntimeEnvironment.getApplication()).updateView(mv);

        MyRelativeActivity panel = openPanel().get();
        // Reopening a project that has elements leaves edit mode hidden and puts ten children in
        // relativeLay, one per row, the joystick counting once through its frame.
        assertEquals(View.GONE, panel.findViewById(R.id.addView).getVisibility());
        assertEquals(10, ((ViewGroup) panel.findViewById(R.id.relativeLay)).getChildCount());
        for (MyView mv : rows())
            assertPlaced(panel, mv);
        MyButton btn = (MyButton) panel.findViewById(b.id);
        // The button's text comes from text and what it sends from arg8.
        assertEquals("Вперёд F", btn.getText() + " " + btn.getSend());
        assertEquals(Color.RED, btn.getCurrentTextColor());
        // The joystick's arg4 becomes its orientation.
        assertEquals(2, ((JoystickView) panel.findViewById(js.id)).getOrientation());
        MySlider slider = (MySlider) panel.findViewById(sl.id);
        assertEquals(10, slider.getMin());
        assertEquals(50, slider.getProgress() + slider.getMin());
    }

    @Test
    public void tapInEditModeOpensSettingsAndSaveApplies() {
        MyRelativeActivity panel = openPanel().get();
        add(panel, R.string.btn);
        MyButton btn = (MyButton) panel.findViewById(1);
        // A press and release without movement in edit mode opens the button's settings;
        // settings(panel, "button") returns that SettingsViewActivity.
        touch(btn, MotionEvent.ACTION_DOWN, 5, 5);
        touch(btn, MotionEvent.ACTION_UP, 5, 5);
        SettingsViewActivity s = settings(panel, "button");
        type(s, R.id.et_name, "Вперёд");
        type(s, R.id.et_send, "F");
        type(s, R.id.et_send_down, "S");
        close(panel, s, R.id.btn_save);
        // et_name, et_send and et_send_down reach the view at once and are stored as text, arg8
        // and sendDown.
        assertEquals("Вперёд F S", btn.getText() + " " + btn.getSend() + " " + btn.getSendDown());
        MyView mv = rows().get(0);
        assertEquals("Вперёд F S", mv.text + " " + mv.arg8 + " " + mv.sendDown);
    }

    @Test
    public void deleteThroughSettingsRemovesTheElement() {
        MyRelativeActivity panel = openPanel().get();
        add(panel, R.string._switch);
        add(panel, R.string.led);
        // The LED is the second element added, so its id is 2.
        RadioButton led = (RadioButton) panel.findViewById(2);
        led.performClick();
        close(panel, settings(panel, "rbtn"), R.id.btn_delete);
        // The deleted view is hidden at once, its row removed, and a fresh panel builds only the
        // switch.
        assertEquals(View.GONE, led.getVisibility());
        assertEquals(1, rows().size());
        assertEquals(1, rows().get(0).id);
        assertEquals(1, ((ViewGroup) openPanel().get().findViewById(R.id.relativeLay)).getChildCount());
    }

    @Test
    public void moveModeStoresTheDraggedPlace() {
        MyRelativeActivity panel = openPanel().get();
        add(panel, R.string.btn);
        // In move mode the drag is dispatched to the layout, not the button: down at +5,+5 and up
        // at +65,+85 move the button by 60 and 80, and the new place is stored.
        panel.findViewById(R.id.move_elements).performClick();
        View lay = panel.findViewById(R.id.relativeLay), btn = panel.findViewById(1);
        float x = btn.getX(), y = btn.getY();
        touch(lay, MotionEvent.ACTION_DOWN, x + 5, y + 5);
        touch(lay, MotionEvent.ACTION_MOVE, x + 65, y + 85);
        touch(lay, MotionEvent.ACTION_UP, x + 65, y + 85);
        assertEquals(x + 60, btn.getX(), 0);
        assertEquals(y + 80, btn.getY(), 0);
        assertPlaced(panel, rows().get(0));
    }

    @Test
    public void doubleTapInEditModeScalesElementsPerProject() {
        MyRelativeActivity panel = openPanel().get();
        add(panel, R.string.btn);
        View lay = panel.findViewById(R.id.relativeLay);
        // The taps land 10 pixels inside the bottom-right corner, away from the button at its
        // first free place.
        float x = lay.getWidth() - 10, y = lay.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            lay.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 140, t + i * 70, actions[i], x, y, 0));
        assertEquals(0.7f, panel.findViewById(1).getScaleX(), 0.001);
        // The 0.7 scale is still there after reopening, so it is stored with the project.
        assertEquals(0.7f, openPanel().get().findViewById(1).getScaleX(), 0.001);
    }

    @Test
    public void infoButtonsShowTheirDialog() {
        MyRelativeActivity panel = openPanel().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.addView)).getChildAt(0);
        // addView's first child holds ten rows, one per kind: child 0 is the info button and child
        // 1 the kind's button, whose text must be the dialog's title.
        assertEquals(10, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            row.getChildAt(0).performClick();
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals(((Button) row.getChildAt(1)).getText(), shadowOf(d).getTitle().toString());
            assertTrue(shadowOf(d).getMessage().length() > 0);
            d.dismiss();
        }
    }

    @Test
    public void premiumCapsRefuseWithoutPremium() {
        // From the steps, without premium one joystick, two sliders, one graph and no web view or
        // gyroscope can be added.
        MyRelativeActivity panel = openPanel().get();
        // kind, rows after the tap, refused
        int[][] steps = {{R.string.joystick, 1, 0}, {R.string.joystick, 1, 1}, {R.string.slider, 2, 0}, {R.string.slider, 3, 0},
                {R.string.slider, 3, 1}, {R.string.graph, 4, 0}, {R.string.graph, 4, 1}, {R.string.webview, 4, 1},
                {R.string.gyroscope, 4, 1}};
        for (int[] step : steps) {
            // Toasts are reset so a toast left from an earlier step cannot satisfy this step's
            // check.
            ShadowToast.reset();
            add(panel, step[0]);
            assertEquals(panel.getString(step[0]), step[1], rows().size());
            if (step[2] == 1)
                assertEquals(panel.getString(R.string.prem_version), toast());
        }
    }

    @Test
    public void joystickFollowsItsSettingsAndReportsPanAndTilt() throws Exception {
        MyRelativeActivity panel = openPanel().get();
        add(panel, R.string.joystick);
        JoystickView js = (JoystickView) panel.findViewById(1);
        // The size is read before settings open, so the stored arg5 can be checked against it
        // after the bad entry.
        int size = js.getMaxSize();
        float c = js.getWidth() / 2f;
        // A press 10 pixels right of the centre in edit mode opens the joystick's settings.
        touch(js, MotionEvent.ACTION_DOWN, c + 10, c);
        SettingsViewActivity s = settings(panel, "joystick");
        ((RadioButton) s.findViewById(R.id.blue)).setChecked(true);
        type(s, R.id.et_send, "J");
        type(s, R.id.sbw, "big");
        close(panel, s, R.id.btn_save);
        // a size that does not parse keeps the stored one, with its toast
        assertEquals(s.getString(R.string.string_value_empty), toast());
        assertEquals(size, rows().get(0).arg5);
        // Choosing blue stores arg4 1 and sets the joystick's orientation to 1 at once.
        assertEquals(1, rows().get(0).arg4);
        assertEquals(1, js.getOrientation());

        // switch2 leaves edit mode and switch1 starts the connection that StartTest.connect
        // completes.
        panel.findViewById(R.id.switch2).performClick();
        panel.findViewById(R.id.switch1).performClick();
        BluetoothSocket device = StartTest.connect(panel);
        // A press at the top-right corner (x = full width, y = 0) sends the et_send prefix "J",
        // the value 100 and CR LF.
        touch(js, MotionEvent.ACTION_DOWN, 2 * c, 0);
        assertEquals("J 100\r\n", StartTest.sent(device));
    }

    @Test
    public void webViewLoadsItsUrlAndKeepsLinksInside() {
        StartTest.premium();
        MyRelativeActivity panel = openPanel().get();
        add(panel, R.string.webview);
        View frame = panel.findViewById(1);
        // In edit mode a click opens the web view's settings; after switch2 leaves edit mode, the
        // same click loads the saved URL.
        frame.performClick();
        SettingsViewActivity s = settings(panel, "webview");
        type(s, R.id.et_send, "http://device.example/");
        close(panel, s, R.id.btn_save);
        panel.findViewById(R.id.switch2).performClick();
        WebView wv = (WebView) frame.findViewById(R.id.webview_row_wv);
        frame.performClick();
        assertEquals("http://device.example/", shadowOf(wv).getLastLoadedUrl());
        // The WebViewClient returns true for a link and loads it in the same WebView.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://device.example/page"));
        assertEquals("http://device.example/page", shadowOf(wv).getLastLoadedUrl());
    }
}
