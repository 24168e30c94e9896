package com.welrovel.aioc;

import static com.welrovel.aioc.RelativePanelTest.type;
import static com.welrovel.aioc.StartTest.idle;
import static com.welrovel.aioc.StartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.RealtimeLineChartActivity;
import com.welrovel.aioc.activities.SettingsViewActivity;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The graph screen (RealtimeLineChartActivity), opened from a graph on the relative panel. */
@RunWith(StartTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {

    MyRelativeActivity panel;
    Button graph;
    ActivityController<RealtimeLineChartActivity> controller;

    @Before
    public void setUp() throws Exception {
        RelativePanelTest.reset("График");
        panel = RelativePanelTest.openPanel().get();
        RelativePanelTest.add(panel, R.string.graph);
        // The graph is the first element added, so it gets id 1.
        graph = (Button) panel.findViewById(1);
    }

    @After
    public void tearDown() {
        // BluetoothUtils.connector is static, so a link left by a connecting test is stopped here
        // before the next test runs.
        if (BluetoothUtils.connector != null)
            BluetoothUtils.connector.stop();
    }

    /** Stores code words and rate on the graph element, as an earlier edit would have. */
    private static void store(String code, String code2, int speed) {
        MyViewDb db = MyViewDb.getInstance(RuntimeEnvironment.getApplication());
        // Reads the stored graph and writes it back changed; tests call this before open, so the
        // screen reads the new values when it starts.
        MyView mv = db.getView(1);
        mv.arg8 = code;
        mv.sendDown = code2;
        mv.arg4 = speed;
        db.updateView(mv);
    }

    /** Leaves edit mode and taps the graph: builds the screen it starts. */
    RealtimeLineChartActivity open() {
        // switch2 toggles edit mode. The panel starts in it, and a tap there only shows a toast,
        // as the first test checks.
        panel.findViewById(R.id.switch2).performClick();
        graph.performClick();
        // peek leaves the intent queued, so deleteClosesTheScreenAndThePanelDropsItsButton can
        // still take it with getNext and pass the chart's result back.
        Intent intent = shadowOf(panel).peekNextStartedActivityForResult().intent;
        assertEquals(RealtimeLineChartActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(RealtimeLineChartActivity.class, intent).setup();
        return controller.get();
    }

    private static LineData data(Activity chart) {
        return ((LineChart) chart.findViewById(R.id.chart1)).getData();
    }

    private static String values(LineData data, int line) {
        ILineDataSet set = data.getDataSetByIndex(line);
        StringBuilder s = new StringBuilder();
        // A missing data set gives an empty string instead of a failure.
        for (int i = 0; set != null && i < set.getEntryCount(); i++)
            s.append(set.getEntryForIndex(i).getVal()).append(' ');
        return s.toString().trim();
    }

    /** The link hands the screen a line. */
    private static void receive(String line) {
        Handler handler = RealtimeLineChartActivity.mHandler;
        // Bypasses the link and posts straight to the screen's static handler; idle then runs the
        // message on the main looper.
        handler.obtainMessage(Consts.MESSAGE_READ, line).sendToTarget();
        idle();
    }

    /** The chart's rate check reads the real clock (System.currentTimeMillis). */
    private static void later(long millis) throws InterruptedException {
        // Real sleeping is needed, because advancing Robolectric's looper clock would not move
        // that clock.
        Thread.sleep(millis);
    }

    @Test
    public void opensForTheGraphOutsideEditModeOnly() {
        graph.performClick();
        // In edit mode a tap only shows a toast and starts nothing.
        assertEquals(panel.getString(R.string.press_in_play), toast());
        assertNull(shadowOf(panel).peekNextStartedActivityForResult());
        // reopened with premium and a second graph, the first one still opens for itself
        StartTest.premium();
        panel = RelativePanelTest.openPanel().get();
        graph = (Button) panel.findViewById(1);
        panel.findViewById(R.id.switch2).performClick();
        RelativePanelTest.add(panel, R.string.graph);
        assertNotNull(panel.findViewById(2));
        RealtimeLineChartActivity chart = open();
        // The started intent carries the tapped graph's id, 1, not the id of the newest graph.
        assertEquals(1, chart.getIntent().getIntExtra("id", 0));
        LineChart lc = (LineChart) chart.findViewById(R.id.chart1);
        // With no limits stored, the left axis spans 0 to 255.
        assertEquals(0, lc.getAxisLeft().getAxisMinValue(), 0);
        assertEquals(255, lc.getAxisLeft().getAxisMaxValue(), 0);
        assertNotNull(lc.getAxisLeft().getTypeface());
    }

    @Test
    public void connectButtonConnectsThenDisconnects() throws Exception {
        RealtimeLineChartActivity chart = open();
        Button connect = (Button) chart.findViewById(R.id.button7);
        // button7 is the connect button; its first click begins the device pick that
        // StartTest.connect completes.
        connect.performClick();
        StartTest.connect(chart);
        assertEquals("DISCONNECT", connect.getText().toString());
        connect.performClick();
        // idle lets the disconnect finish before the text and the connector are checked.
        idle();
        assertEquals("CONNECT", connect.getText().toString());
        assertNull(BluetoothUtils.connector);
        connect.performClick();
        // Once disconnected, a click starts the device list again, for a result.
        assertNotNull(shadowOf(chart).getNextStartedActivityForResult());
    }

    @Test
    public void closingTheScreenEndsItsInternetPolling() throws Exception {
        MyDb db = MyDb.getInstance(RuntimeEnvironment.getApplication());
        MyTask task = db.getProject(1);
        // Setting link to 1 and reopening the panel gives the internet panel this test needs.
        task.link = 1;
        db.updateProject(task);
        ActivityController<MyRelativeActivity> internet = RelativePanelTest.openPanel();
        panel = internet.get();
        graph = (Button) panel.findViewById(1);
        panel.findViewById(R.id.switch2).performClick(); // open() leaves edit mode again
        RealtimeLineChartActivity chart = open();
        // In this mode button7 starts the polling thread, which is read below by reflection.
        chart.findViewById(R.id.button7).performClick();
        Field field = RealtimeLineChartActivity.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread polling = (Thread) field.get(chart);
        assertTrue(polling.isAlive());
        // Destroy comes first and the interrupt only shortens the wait, so the thread ending shows
        // that the closed screen stops it.
        controller.pause().stop().destroy();
        polling.interrupt(); // ends its 3 s wait between polls early
        polling.join(10000);
        assertFalse(polling.isAlive());
        internet.pause().stop().destroy();
    }

    @Test
    public void plotsBluetoothLinesOnBothLinesAndDrawsThem() throws Exception {
        store("T", "H", 0);
        RealtimeLineChartActivity chart = open();
        chart.findViewById(R.id.button7).performClick();
        BluetoothSocket device = StartTest.connect(chart);
        // the second line's value comes first
        for (String line : new String[] {"H 200", "T 10", "T 120", "H 50", "T 30"}) {
            StartTest.receive(device, line);
            later(5); // at rate 0 a value still needs a later millisecond than the last
        }
        assertEquals("10.0 120.0 30.0", values(data(chart), 0));
        assertEquals("200.0 50.0", values(data(chart), 1));

        View view = chart.findViewById(R.id.chart1);
        // Draws the chart into a bitmap the size of the laid-out view; the PNG is written under
        // target so it can be looked at.
        Bitmap png = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(png));
        FileOutputStream out = new FileOutputStream(new File("target/graph.png"));
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        int blue = 0, green = 0;
        for (int x = 0; x < png.getWidth(); x++)
            for (int y = 0; y < png.getHeight(); y++) {
                if (png.getPixel(x, y) == ColorTemplate.getHoloBlue()) blue++;
                if (png.getPixel(x, y) == chart.getResources().getColor(R.color.mydarkgreen)) green++;
            }
        assertTrue("line 1 pixels: " + blue, blue > 100);
        assertTrue("line 2 pixels: " + green, green > 100);
    }

    @Test
    public void refusesANonNumberAndTakesOneValuePerRate() throws Exception {
        // Rate 1: at most one value per second is taken.
        store("T", "H", 1);
        RealtimeLineChartActivity chart = open();
        receive("T 5");
        // Arrives in the same second as "T 5" and is dropped.
        receive("T 6");
        later(1100);
        receive("T 7");
        later(1100);
        ShadowToast.reset();
        // A matching code word followed by a non-number shows a toast and adds nothing.
        receive("T abc");
        assertEquals(chart.getString(R.string.value_not_number), toast());
        later(1100);
        // X matches neither code word and is ignored.
        receive("X 9");
        assertEquals("5.0 7.0", values(data(chart), 0));
        // An x label is added only for a value that is taken, so there are two.
        assertEquals(2, data(chart).getXValCount());
    }

    @Test
    public void clearEmptiesTheChart() throws Exception {
        store("T", "H", 0);
        RealtimeLineChartActivity chart = open();
        receive("T 5");
        later(10);
        receive("H 6");
        assertEquals(2, data(chart).getDataSetCount());
        // Clicks the button with this caption in the screen's view tree.
        StartTest.click(chart.getWindow().getDecorView(), "Очистить");
        // Clearing removes both data sets and every x label.
        assertEquals(0, data(chart).getDataSetCount());
        assertEquals(0, data(chart).getXValCount());
    }

    @Test
    public void editAppliesCodeWordsNamesLimitsRateAndRadius() throws Exception {
        store("T", "H", 0);
        RealtimeLineChartActivity chart = open();
        receive("T 5");
        StartTest.click(chart.getWindow().getDecorView(), "Настроить");
        // Opens the settings screen that the edit button started for the graph.
        SettingsViewActivity s = StartTest.settings(chart, "graph");
        type(s, R.id.et_send, "A");
        type(s, R.id.et_send_down, "B");
        type(s, R.id.et_name, "Темп");
        type(s, R.id.et_line2name, "Влажн");
        // sbh takes the lower axis limit, sbw the upper, sbtsize the rate and sbrsize the circle
        // radius, as the assertions below show.
        type(s, R.id.sbh, "-10");
        type(s, R.id.sbw, "50");
        type(s, R.id.sbtsize, "1");
        type(s, R.id.sbrsize, "6");
        // Saving closes the settings screen and hands its result back to the chart.
        StartTest.close(chart, s, R.id.btn_save);
        LineChart lc = (LineChart) chart.findViewById(R.id.chart1);
        assertEquals(-10, lc.getAxisLeft().getAxisMinValue(), 0);
        assertEquals(50, lc.getAxisLeft().getAxisMaxValue(), 0);
        later(1100);
        // The new code word A is taken; "A 21" in the same second is dropped at rate 1.
        receive("A 20");
        receive("A 21");
        later(1100);
        receive("B 30");
        receive("T 40");
        LineData data = data(chart);
        assertEquals("5.0 20.0", values(data, 0));
        assertEquals("30.0", values(data, 1));
        assertEquals("Темп", data.getDataSetByIndex(0).getLabel());
        assertEquals("Влажн", data.getDataSetByIndex(1).getLabel());
        // The radius applies to both lines.
        assertEquals(6, data.getDataSetByIndex(0).getCircleRadius(), 0);
        assertEquals(6, data.getDataSetByIndex(1).getCircleRadius(), 0);
    }

    @Test
    public void deleteClosesTheScreenAndThePanelDropsItsButton() {
        RealtimeLineChartActivity chart = open();
        StartTest.click(chart.getWindow().getDecorView(), "Настроить");
        // Deleting from the settings screen finishes the chart as well.
        StartTest.close(chart, StartTest.settings(chart, "graph"), R.id.btn_delete);
        assertTrue(chart.isFinishing());
        // The graph element is also gone from the database.
        assertEquals(0, MyViewDb.getInstance(chart).getAllViewsData().size());
        ShadowActivity.IntentForResult started = shadowOf(panel).getNextStartedActivityForResult();
        // Hands the chart's result code and intent to the panel as the answer to its request, as
        // Android would on return.
        shadowOf(panel).receiveResult(started.intent, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
        // The panel hides the deleted graph's button.
        assertEquals(View.GONE, graph.getVisibility());
    }
}
