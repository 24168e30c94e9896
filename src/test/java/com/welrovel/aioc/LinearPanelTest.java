/*
 * Drives the linear panel of project 1 through its UI. store() writes elements straight into the
 * view database before open() builds the activity, so every test seeds data first and opens
 * second. Rows are read back through helpers for the row list, a row's label and the single
 * element inside the row's frame. settingsOf() turns on edit mode to reach SettingsViewActivity,
 * and close() returns its result to the panel. Bluetooth tests take a socket from connect() that
 * sent() and receive() then read and feed, and tearDown stops the shared connector so a link does
 * not carry into the next test.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.close;
import static com.welrovel.aioc.StartTest.receive;
import static com.welrovel.aioc.StartTest.sent;
import static com.welrovel.aioc.StartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrovel.aioc.activities.MyLinearActivity;
import com.welrovel.aioc.activities.SettingsViewActivity;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.views.GyroView;
import com.welrovel.aioc.views.MyButton;
import com.welrovel.aioc.views.MyEditText;
import com.welrovel.aioc.views.MySlider;
import com.welrovel.aioc.views.MySwitch;
import com.welrovel.aioc.views.MyTextView;
import com.welrovel.aioc.views.MyWebView;
import com.welrovel.aioc.views.charts.LineChartItem;
import com.welrovel.aioc.views.joystick.JoystickView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The linear panel: a layout-0 project opened from Main2Activity's project list shows
 * its elements in rows with their labels, adds elements, edits and deletes them through
 * SettingsViewActivity, and talks to the device over the Bluetooth stand-in.
 */
@RunWith(StartTest.Runner.class)
public class LinearPanelTest {
    /**
     * The shared view database, which tests seed beforehand and check afterwards for what the
     * panel stored or deleted.
     */
    private MyViewDb viewDb;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        viewDb = MyViewDb.getInstance(RuntimeEnvironment.getApplication());
        // Project id 1 is the one store() attaches elements to and the one open() shows.
        MyDb.getInstance(RuntimeEnvironment.getApplication()).addProject(StartTest.project(1, "Теплица", 0));
    }

    @After
    public void tearDown() {
        // connector is static and stays set after a test that connected, so it is stopped here;
        // tests that never connect leave it null.
        if (BluetoothUtils.connector != null)
            BluetoothUtils.connector.stop();
    }

    /**
     * Seeds one element of project 1. The label goes into both linText and text, arg4 and arg5 get
     * fixed values, and the record is then updated with these fields. arg8 is the string the
     * element sends, such as on, or the name it matches in received lines, such as temp.
     */
    private MyView store(int id, int typeView, String linText, String arg8) {
        MyView mv = StartTest.element(id, 1, typeView, arg8, "");
        mv.linText = linText;
        mv.text = linText;
        mv.arg4 = 100;
        mv.arg5 = 255;
        viewDb.updateView(mv);
        return mv;
    }

    private ActivityController<MyLinearActivity> open() {
        return StartTest.openProject(MyLinearActivity.class);
    }

    private static ViewGroup rows(Activity panel) {
        // linearLay holds one row per stored element of the project.
        return (ViewGroup) panel.findViewById(R.id.linearLay);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.lin_row_tv)).getText().toString();
    }

    private static View element(View row) {
        // Each row holds its element as the first child of its frame, separate from the label text
        // view.
        return ((FrameLayout) row.findViewById(R.id.lin_row_fl)).getChildAt(0);
    }

    private static void touch(View v, int action) {
        StartTest.touch(v, action, 0, 0);
    }

    /** Opens the button row's settings in edit mode: SettingsViewActivity with layout 2. */
    private SettingsViewActivity settingsOf(MyLinearActivity panel, View row) {
        ((ToggleButton) panel.findViewById(R.id.switch2)).setChecked(true);
        // With edit mode on, tapping a row opens that element's settings for a result instead of
        // operating the element.
        row.performClick();
        // Layout 2 is the value the settings screen receives when an existing element is edited.
        assertEquals(2, shadowOf(panel).peekNextStartedActivityForResult().intent.getIntExtra("layout", 0));
        return StartTest.settings(panel, "button");
    }

    @Test
    public void showsStoredElementsInRowsWithTheirLabels() {
        // Type numbers 1 to 10 map in order to these classes, so index i checks type i + 1.
        Class<?>[] kinds = {MyButton.class, MySwitch.class, MyTextView.class, RadioButton.class, JoystickView.class,
                MySlider.class, LineChartItem.class, MyEditText.class, MyWebView.class, GyroView.class};
        for (int type = 1; type <= kinds.length; type++)
            store(type, type, "Метка " + type, "");
        // After this update the element belongs to project 2, so it must not appear and the row
        // count stays at ten.
        MyView other = store(20, 1, "Чужая", "");
        other.tsid = 2;
        viewDb.updateView(other);

        ViewGroup rows = rows(open().get());
        assertEquals(kinds.length, rows.getChildCount());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals("Метка " + (i + 1), label(rows.getChildAt(i)));
            assertTrue(kinds[i].getSimpleName(), kinds[i].isInstance(element(rows.getChildAt(i))));
        }
    }

    @Test
    public void addsAnElementFromTheAddList() {
        MyLinearActivity panel = open().get();
        View addList = panel.findViewById(R.id.addView);
        assertEquals(View.VISIBLE, addList.getVisibility());

        // Tag 3 in the add list is the display type.
        addList.findViewWithTag("3").performClick();

        assertEquals(1, rows(panel).getChildCount());
        View row = rows(panel).getChildAt(0);
        // A new element gets the default label and the default display text from resources.
        assertEquals(panel.getString(R.string._text), label(row));
        assertEquals(panel.getString(R.string.new_disp), ((MyTextView) element(row)).getText().toString());
        // The row's view id is the element's database id, so the record can be loaded with it.
        MyView stored = viewDb.getView(row.getId());
        assertEquals(1, stored.tsid);
        assertEquals(3, stored.typeView);
    }

    @Test
    public void addRefusesKindsOverThePremiumCaps() {
        MyLinearActivity panel = open().get();
        View addList = panel.findViewById(R.id.addView);
        // Nine adds of types 5, 6, 7, 9 and 10 without premium leave only four rows; the rest are
        // refused with the premium message.
        for (String tag : new String[] {"5", "5", "6", "6", "6", "7", "7", "9", "10"})
            addList.findViewWithTag(tag).performClick();
        assertEquals(4, rows(panel).getChildCount());
        assertEquals(panel.getString(R.string.prem_version), toast());

        // After premium is granted, reopening rebuilds the panel from the four rows stored in the
        // free run.
        StartTest.premium();
        panel = open().get();
        addList = panel.findViewById(R.id.addView);
        addList.findViewWithTag("10").performClick();
        addList.findViewWithTag("10").performClick();
        // 4 + 1 = 5: the first gyro is added and the second is refused with its own message, so a
        // panel holds at most one gyro.
        assertEquals(5, rows(panel).getChildCount());
        assertEquals(panel.getString(R.string.only_one_gyro), toast());
    }

    @Test
    public void renamesALabelThroughSettingsAndRebuildsTheScreen() {
        store(1, 1, "Насос", "on");
        ActivityController<MyLinearActivity> controller = open();
        SettingsViewActivity settings = settingsOf(controller.get(), rows(controller.get()).getChildAt(0));
        ((EditText) settings.findViewById(R.id.lin_text_left)).setText("Полив");
        // Save hands the result back to the panel, which rebuilds itself because the result asks
        // for recreate.
        close(controller.get(), settings, R.id.btn_save);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("recreate", false));
        assertEquals("Полив", label(rows(controller.get()).getChildAt(0)));
        // The new label is saved to the database as well as shown on screen.
        assertEquals("Полив", viewDb.getView(1).linText);
    }

    @Test
    public void savedSettingsRebuildTheRowAndDeleteRemovesIt() {
        store(1, 1, "Насос", "on");
        store(2, 3, "Температура", "temp");
        MyLinearActivity panel = open().get();
        SettingsViewActivity settings = settingsOf(panel, rows(panel).getChildAt(0));
        ((EditText) settings.findViewById(R.id.et_name)).setText("Старт");
        close(panel, settings, R.id.btn_save);
        // Rebuilding after a save keeps both rows.
        assertEquals(2, rows(panel).getChildCount());
        assertEquals("Старт", ((MyButton) element(rows(panel).getChildAt(0))).getText().toString());

        // Delete goes through the same settings screen and removes both the row and its record, so
        // the remaining row moves up to index 0.
        close(panel, settingsOf(panel, rows(panel).getChildAt(0)), R.id.btn_delete);
        assertEquals(1, rows(panel).getChildCount());
        assertEquals("Температура", label(rows(panel).getChildAt(0)));
        assertEquals(1, viewDb.getAllViewsData().size());
    }

    /** Connects as the user does: the connect button, then the device list. */
    private static BluetoothSocket connect(MyLinearActivity panel) throws Exception {
        // switch1 starts the device choice; StartTest.connect picks the device and returns the
        // socket the tests write to and read from.
        panel.findViewById(R.id.switch1).performClick();
        return StartTest.connect(panel);
    }

    @Test
    public void sendsAButtonsStringOverBluetooth() throws Exception {
        store(1, 1, "Насос", "on");
        MyLinearActivity panel = open().get();
        BluetoothSocket socket = connect(panel);

        // A button sends on ACTION_DOWN, so no release event is needed.
        touch(element(rows(panel).getChildAt(0)), MotionEvent.ACTION_DOWN);

        // The stored string goes out with CR LF appended.
        assertEquals("on\r\n", sent(socket));
    }

    @Test
    public void showsAReceivedValue() throws Exception {
        store(1, 3, "Температура", "temp");
        MyLinearActivity panel = open().get();
        BluetoothSocket socket = connect(panel);

        // An incoming line is a name and a value, and the display whose arg8 is temp shows the
        // value.
        receive(socket, "temp 25");

        assertEquals("25", ((MyTextView) element(rows(panel).getChildAt(0))).getText().toString());
    }

    @Test
    public void receivedLinesDriveLedsGraphsAndPhoneCommands() throws Exception {
        store(1, 4, "Свет", "lamp");
        store(2, 7, "График", "t");
        MyLinearActivity panel = open().get();
        BluetoothSocket socket = connect(panel);
        RadioButton led = (RadioButton) element(rows(panel).getChildAt(0));
        LineChartItem chart = (LineChartItem) element(rows(panel).getChildAt(1));

        // Only true checks the LED; any other value, such as x, unchecks it.
        receive(socket, "lamp true");
        assertTrue(led.isChecked());
        receive(socket, "lamp x");
        assertFalse(led.isChecked());
        // A number sent under the chart's name adds an entry to the chart's first data set.
        receive(socket, "t 12.5");
        assertEquals(12.5f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0f);
        // Lines that start with AIOCF are phone commands, and the toast shows the rest of the
        // line, spaces included.
        receive(socket, "AIOCF toast Привет мир");
        assertEquals("Привет мир", toast());
    }

    @Test
    public void sendingNeedsAStringAndALink() {
        store(1, 1, "Насос", "");
        store(2, 1, "Свет", "on");
        store(3, 8, "Текст", "msg");
        MyLinearActivity panel = open().get();
        // No connection is made here. The first button's string is empty, so the empty-string
        // error comes before the link check.
        touch(element(rows(panel).getChildAt(0)), MotionEvent.ACTION_DOWN);
        assertEquals(panel.getString(R.string.str_not_spec), toast());
        // The second button has a string, so the missing link is what gets reported.
        touch(element(rows(panel).getChildAt(1)), MotionEvent.ACTION_DOWN);
        assertEquals(panel.getString(R.string.connect_to_device), toast());
        // The text field sends from its button on ACTION_UP and checks the typed text, empty here,
        // before anything else.
        touch(((MyEditText) element(rows(panel).getChildAt(2))).getButton(), MotionEvent.ACTION_UP);
        assertEquals(panel.getString(R.string.string_is_empty), toast());
    }
}
