/*
 * Drives the settings section of Main2Activity under Robolectric and checks what it leaves in the
 * shared preferences, in both databases and in the backup folder on external storage. setUp clears
 * the statics through StartTest.reset before it takes the database singletons, so each test works
 * on the new application's databases. Each test opens the section through openSettings and presses
 * its buttons by id with click. It reads the outcome with toast and answers the confirmation
 * dialog with answer. The backup test turns both tables into text with dump before the backup,
 * changes them, restores, and compares the texts.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.idle;
import static com.welrovel.aioc.StartTest.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.utils.Messages;
import com.welrovel.aioc.utils.Setup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Настройки section of Main2Activity: the check boxes, backup and restore. */
@RunWith(StartTest.Runner.class)
public class SettingsTest {

    private Context app;
    private MyDb db;
    private MyViewDb viewDb;
    /**
     * The tests expect the backup's two XML files, aiocprojects.xml and aiocviews.xml, in this
     * folder: backup/<package name> under external storage.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Must come before getInstance, or the singletons could still hold the previous test's
        // closed database.
        StartTest.reset();
        app = RuntimeEnvironment.getApplication();
        db = MyDb.getInstance(app);
        viewDb = MyViewDb.getInstance(app);
        folder = new File(Environment.getExternalStorageDirectory(), "backup/" + app.getPackageName());
    }

    /** Starts Main2Activity and opens the Настройки section through its drawer row. */
    private Main2Activity openSettings() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        section(main, "Настройки");
        return main;
    }

    /**
     * Clicks the first clickable view in the whole window whose text is title, and fails the test
     * if none reads so.
     */
    private static void section(Activity main, String title) {
        StartTest.click(main.getWindow().getDecorView(), title);
    }

    /**
     * Idles the main looper after the click, so toasts, dialogs and work posted by the click are
     * in place before the caller asserts.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the text of a plain Toast made with text. StartTest.toast differs: it reads the text
     * view inside MyToast's custom view.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks that the latest dialog is the delete-all confirmation before it presses button, so a
     * wrong or missing dialog fails the test here and not at a later assertion.
     */
    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirm_delete_all), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void checkBoxesShowStoredValuesAndSurviveLeaving() {
        // commit writes synchronously, so the values are stored before the activity is built and
        // reads them.
        app.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE).edit()
                .putBoolean("demo_mode", false).putBoolean("confirm_delete", true)
                .putBoolean("autobtoff", false).putBoolean("show_toast", false).commit();
        Main2Activity main = openSettings();
        int[] ids = {R.id.demomode, R.id.confirmDelCheckBox, R.id.is_bt_disable, R.id.is_show_toast};
        // stored[i] is the value written above for ids[i], so both arrays must keep the same
        // order.
        boolean[] stored = {false, true, false, false};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = (CheckBox) main.findViewById(ids[i]);
            assertEquals(stored[i], box.isChecked());
            // Each click flips the box, so after the loop every box should hold the opposite of
            // stored[i].
            box.performClick();
        }

        // Leaving for Проекты must keep the flipped values. A new Setup reads them back: demo
        // false to true, confirm true to false, and the other two false to true.
        section(main, "Проекты");
        Setup setup = new Setup(app);
        assertTrue(setup.demoMode);
        assertFalse(setup.confirmDelete);
        assertTrue(setup.autobtoff);
        assertTrue(setup.showToast);
        // Back in the section, every box must show the flipped value and not the one first stored.
        section(main, "Настройки");
        for (int i = 0; i < ids.length; i++)
            assertEquals(!stored[i], ((CheckBox) main.findViewById(ids[i])).isChecked());
    }

    /**
     * StartTest.element stores the element, and updateView saves the fields set here, so the round
     * trip covers non-default values: floats, a negative arg6 and a full ARGB colour. The send
     * text is "cmd" plus the id, e.g. "cmd2" for id 2.
     */
    private void element(int id, int tsid, int type, String text, String sendDown) {
        MyView mv = StartTest.element(id, tsid, type, "cmd" + id, sendDown);
        mv.x = 12.5f;
        mv.y = 40f;
        mv.arg4 = 3;
        mv.arg5 = 100;
        mv.arg6 = -1;
        mv.check = 1;
        mv.textColor = 2;
        mv.color = 0xFF00FF00;
        mv.text = text;
        viewDb.updateView(mv);
    }

    /**
     * Writes one line per row, so two snapshots compare as one string. MyTask fields after the
     * model are joined with no separator. Any row that is not a MyTask is cast to MyView.
     */
    private static String dump(List<?> rows) {
        StringBuilder sb = new StringBuilder();
        for (Object o : rows) {
            if (o instanceof MyTask) {
                MyTask t = (MyTask) o;
                sb.append(t.id).append('|').append(t.name).append('|').append(t.model).append(t.speed)
                        .append(t.background).append(t.link).append(t.layout).append('\n');
            } else {
                MyView v = (MyView) o;
                sb.append(v.id).append('|').append(v.tsid).append('|').append(v.typeView).append('|')
                        .append(v.x).append('|').append(v.y).append('|').append(v.arg4).append('|')
                        .append(v.arg5).append('|').append(v.arg6).append('|').append(v.check).append('|')
                        .append(v.textColor).append('|').append(v.color).append('|').append(v.text).append('|')
                        .append(v.arg8).append('|').append(v.sendDown).append('|').append(v.linText).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void backupThenRestoreBringsBackProjectsAndElements() {
        MyTask task = project(3, "Теплица", 0);
        task.link = 1;
        task.background = 1;
        db.addProject(task);
        db.addProject(project(7, "Машинка", 1));
        db.addProject(project(4, "", 0)); // an empty name, as a project of an older copy may have
        element(2, 3, 1, "Свет", "off");
        element(5, 7, 8, "", "");
        element(9, 7, 6, "Скорость", "");
        // Snapshots taken before the backup, so the restore is compared with the data as it was,
        // project 7 and element 9 included.
        String projects = dump(db.getAllProjectsData());
        String views = dump(viewDb.getAllViewsData());

        Main2Activity main = openSettings();
        // R.id.button is the backup: the test expects the saved toast and both XML files in
        // folder.
        click(main, R.id.button);
        assertEquals(app.getString(R.string.saved), toast());
        assertTrue(new File(folder, "aiocprojects.xml").exists());
        assertTrue(new File(folder, "aiocviews.xml").exists());

        // After the backup one project is removed, one is added and one element is removed. The
        // restore must undo all three, so it has to drop project 8 as well as bring back the rest.
        db.deleteProject(7);
        db.addProject(project(8, "Лишний", 0));
        viewDb.deleteView(9);
        // R.id.button2 is the restore. It asks first, and only the positive answer lets it run.
        click(main, R.id.button2);
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(projects, dump(db.getAllProjectsData()));
        assertEquals(views, dump(viewDb.getAllViewsData()));
        assertEquals(app.getString(R.string.restored), toast());
        // After the restore, the last broadcast must carry the FILTER_APP action with msg set to
        // read_projects.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Consts.FILTER_APP, last.getAction());
        assertEquals(Messages.read_projects, last.getStringExtra("msg"));
    }

    @Test
    public void restoreRefusalsAndBackupFailure() {
        // No backup exists yet, so the restore must refuse with backup_not_found.
        db.addProject(project(0, "Один", 0));
        Main2Activity main = openSettings();
        click(main, R.id.button2);
        assertEquals(app.getString(R.string.backup_not_found), toast());

        // Backs up one project and then adds a second, so a refused restore shows as the count
        // staying at 2.
        click(main, R.id.button);
        db.addProject(project(1, "Два", 0));
        click(main, R.id.button2);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.projects_not_download), toast());
        assertEquals(2, db.getProjectsCount());

        // The files go first because File.delete removes only empty folders. Then the backup's
        // parent folder is replaced by a plain file, so the backup can no longer write there and
        // must report not_saved.
        new File(folder, "aiocprojects.xml").delete();
        new File(folder, "aiocviews.xml").delete();
        folder.delete();
        assertTrue(folder.getParentFile().delete());
        try {
            assertTrue(folder.getParentFile().createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        click(main, R.id.button);
        assertEquals(app.getString(R.string.not_saved), toast());
    }
}
