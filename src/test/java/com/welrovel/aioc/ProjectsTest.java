/*
 * Exercises Main2Activity's projects section by seeding MyDb projects, MyViewDb elements and the
 * "myvoicesettings" preferences directly, then driving the screen with clicks and long-press menu
 * entries. The add and edit paths go through SchedActivity: clickAdd checks that the round button
 * asked for it in ADD mode and builds it from that same intent, and save closes it with
 * StartTest.close and checks RESULT_OK. Results are read back from three places at once: MyDb
 * rows, the list adapter's map items and the per-project "token"+id preference. StartTest.reset
 * runs before each test, so every test starts from an empty store.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.element;
import static com.welrovel.aioc.StartTest.idle;
import static com.welrovel.aioc.StartTest.menu;
import static com.welrovel.aioc.StartTest.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.activities.MyLinearActivity;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.SchedActivity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.utils.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The Проекты section of Main2Activity (add, edit, delete, open, caps) and the Лог section. */
@RunWith(StartTest.Runner.class)
public class ProjectsTest {

    private Context app;
    private MyDb db;
    /**
     * Holds the per-project tokens under "token" plus the project id, and the demo_mode flag.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        app = RuntimeEnvironment.getApplication();
        db = MyDb.getInstance(app);
        prefs = app.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
    }

    private Main2Activity start() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** Clicks the round button and builds the SchedActivity it asks for. */
    static SchedActivity clickAdd(Main2Activity main) {
        main.findViewById(R.id.fab_image_button_main).performClick();
        // peek leaves the entry in the shadow's queue, so it is only inspected here.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(SchedActivity.class.getName(), started.intent.getComponent().getClassName());
        // The MyTask passed in the "task" extra carries the mode; ADD distinguishes this path from
        // the edit entry of the context menu.
        assertEquals(Consts.Mode.ADD, ((MyTask) started.intent.getSerializableExtra("task")).mode);
        return Robolectric.buildActivity(SchedActivity.class, started.intent).setup().get();
    }

    /** Presses save and hands SchedActivity's result back to Main2Activity, as the system would. */
    private static void save(Main2Activity main, SchedActivity sched) {
        // StartTest.close presses save and hands SchedActivity's result to Main2Activity;
        // RESULT_OK confirms the save was accepted rather than refused.
        StartTest.close(main, sched, R.id.saveSchedButton);
        assertEquals(Activity.RESULT_OK, shadowOf(sched).getResultCode());
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String name(ListView list, int position) {
        // Adapter items are maps: "name" holds the project name and "link" the connection icon's
        // drawable id as a string.
        return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("name");
    }

    @Test
    public void addSavesNameAndChoicesAndListShowsIt() {
        Main2Activity main = start();
        SchedActivity sched = clickAdd(main);
        ((EditText) sched.findViewById(R.id.name)).setText("Теплица");
        ((Spinner) sched.findViewById(R.id.spinnerSP)).setSelection(1);
        ((Spinner) sched.findViewById(R.id.spinnerLayout)).setSelection(1);
        ((Spinner) sched.findViewById(R.id.spinnerCF)).setSelection(1);
        // Runs work posted by the three spinner selections before save reads the form.
        idle();
        save(main, sched);
        // A successful save also marks backup data as changed.
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        MyTask ts = db.getProject(0);
        assertEquals("Теплица", ts.name);
        // Position 1 chosen on each spinner is stored as the value 1 in link, layout and
        // background.
        assertEquals(1, ts.link);
        assertEquals(1, ts.layout);
        assertEquals(1, ts.background);
        ListView list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Теплица", name(list, 0));
        // link 1 is shown in the list as the wifi drawable.
        assertEquals(String.valueOf(R.drawable.wifi), ((Map<?, ?>) list.getAdapter().getItem(0)).get("link"));
    }

    @Test
    public void emptyNameIsRefused() {
        Main2Activity main = start();
        SchedActivity sched = clickAdd(main);
        // Pressing save with the name left empty shows the you_not_input_name toast, keeps
        // SchedActivity open and stores nothing.
        sched.findViewById(R.id.saveSchedButton).performClick();
        assertEquals(str(R.string.you_not_input_name), ShadowToast.getTextOfLatestToast());
        assertFalse(sched.isFinishing());
        assertEquals(0, db.getProjectsCount());
    }

    @Test
    public void moreThanTwoProjectsNeedPremium() {
        // Three projects are seeded, one more than the free limit allows.
        for (int i = 0; i < 3; i++)
            db.addProject(project(i, "P" + i, 0));
        Main2Activity main = start();
        main.findViewById(R.id.fab_image_button_main).performClick();
        // With three projects the round button starts no activity and only shows the prem_version
        // toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(str(R.string.prem_version), StartTest.toast());
        // Deleting one project through the context menu drops the count to two, under the cap, so
        // the same Main2Activity opens SchedActivity on the next click.
        menu(list(main), 0, str(R.string.confirm_project_delete));
        clickAdd(main); // two left: the same screen adds again

        StartTest.premium();
        // A new Main2Activity is started after StartTest.premium(), and it opens SchedActivity
        // even though two projects already exist.
        main = start();
        clickAdd(main);
    }

    @Test
    public void editShowsStoredValuesAndSavesChanges() {
        MyTask ts = project(0, "Машинка", 1);
        ts.link = 1;
        db.addProject(ts);
        // The token is stored under "token0" because the project's id is 0; the edit screen must
        // show it in R.id.token.
        prefs.edit().putString("token0", "abc123").commit();
        Main2Activity main = start();
        menu(list(main), 0, str(R.string.set_the_poject));
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        SchedActivity sched = Robolectric.buildActivity(SchedActivity.class, started.intent).setup().get();
        EditText name = (EditText) sched.findViewById(R.id.name);
        assertEquals("Машинка", name.getText().toString());
        assertEquals(1, ((Spinner) sched.findViewById(R.id.spinnerLayout)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) sched.findViewById(R.id.spinnerSP)).getSelectedItemPosition());
        assertEquals("abc123", ((TextView) sched.findViewById(R.id.token)).getText().toString());

        name.setText("Робот");
        save(main, sched);
        assertEquals("Робот", db.getProject(0).name);
        assertEquals(1, db.getProject(0).layout);
        // Editing updates the existing row in place: still one project, with the new name shown in
        // the list.
        assertEquals(1, db.getProjectsCount());
        assertEquals("Робот", name(list(main), 0));
    }

    @Test
    public void deleteRemovesProjectAndItsElements() {
        db.addProject(project(0, "A", 0));
        db.addProject(project(1, "B", 1));
        // Elements 1 and 3 belong to project 0 (second argument) and element 2 to project 1.
        element(1, 0, 1, "", "");
        element(2, 1, 1, "", "");
        element(3, 0, 1, "", "");
        Main2Activity main = start();
        menu(list(main), 0, str(R.string.confirm_project_delete));

        // Deleting project 0 also removes its two elements, leaving only the one whose tsid is 1.
        assertNull(db.getProject(0));
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("B", name(list(main), 0));
        assertEquals(1, MyViewDb.getInstance(app).getViewsCount());
        assertEquals(1, MyViewDb.getInstance(app).getAllViewsData().get(0).tsid);
    }

    @Test
    public void addAfterDeleteTakesAFreeIdAndKeepsTheOthersToken() {
        db.addProject(project(0, "A", 0));
        db.addProject(project(1, "B", 1));
        prefs.edit().putString("token1", "tokenB").commit();
        Main2Activity main = start();
        // After deleting id 0 only id 1 remains; the added project must take an id whose token key
        // does not overwrite "token1".
        menu(list(main), 0, str(R.string.confirm_project_delete));

        SchedActivity sched = clickAdd(main);
        String shown = ((TextView) sched.findViewById(R.id.token)).getText().toString();
        ((EditText) sched.findViewById(R.id.name)).setText("C");
        save(main, sched);

        assertEquals(2, list(main).getAdapter().getCount());
        assertEquals("B", db.getProject(1).name);
        assertEquals("tokenB", prefs.getString("token1", null));
        // Index 1 of getAllProjectsData is taken as the new project, with B at index 0.
        MyTask added = db.getAllProjectsData().get(1);
        assertEquals("C", added.name);
        // The token shown on the add screen is the one saved under the new project's id.
        assertEquals(shown, prefs.getString("token" + added.id, null));
    }

    @Test
    public void tapOpensThePanelOfTheProjectsLayout() {
        db.addProject(project(0, "Linear", 0));
        db.addProject(project(1, "Relative", 1));
        Main2Activity main = start();
        ListView list = list(main);

        // Layout 0 opens MyLinearActivity and layout 1 MyRelativeActivity, each receiving the
        // project's MyTask in the "task" extra.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLinearActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Linear", ((MyTask) intent.getSerializableExtra("task")).name);

        shadowOf(list).performItemClick(1);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyRelativeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((MyTask) intent.getSerializableExtra("task")).id);
    }

    @Test
    public void demoModeHidesAddButtonAndContextMenu() {
        db.addProject(project(0, "A", 0));
        // demo_mode hides the round button and suppresses the context menu.
        prefs.edit().putBoolean("demo_mode", true).commit();
        Main2Activity main = start();
        assertEquals(View.GONE, main.findViewById(R.id.fab_image_button_main).getVisibility());
        ListView list = list(main);
        // getChildAt(0) relies on the list having laid out its rows during setup(); a long-press
        // in demo mode must open no dialog.
        list.getChildAt(0).performLongClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logListsMessagesAndClearEmptiesIt() {
        Main2Activity main = start();
        Logger.d("AIOC_LOG", "связь установлена");
        // Switches to the Лог section by clicking the view whose text is "Лог"; the list view is
        // then re-read because it shows log items.
        StartTest.click(main.getWindow().getDecorView(), "Лог");
        ListView log = list(main);
        boolean found = false;
        for (int i = 0; i < log.getAdapter().getCount(); i++)
            found |= "связь установлена".equals(((Map<?, ?>) log.getAdapter().getItem(i)).get("msg"));
        assertTrue(found);

        // Clearing empties both the visible list and the log stored in MyViewDb.
        main.findViewById(R.id.clear_log).performClick();
        assertEquals(0, list(main).getAdapter().getCount());
        assertEquals(0, MyViewDb.getInstance(app).getLog().size());
    }
}
