package com.welrovel.aioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.activities.MyLinearActivity;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.RealtimeLineChartActivity;
import com.welrovel.aioc.billing.IabHelper;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.utils.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Main2Activity as the launcher opens it, under Robolectric. Prints what the screen
 * shows (the drawer's sections and the projects list) and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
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
        Object[][] fields = {{MyDb.class, "mInstance", null}, {MyViewDb.class, "mInstance", null},
                {Logger.class, "myViewDb", null}, {BluetoothUtils.class, "connector", null},
                {MyRelativeActivity.class, "mHandler", null}, {MyLinearActivity.class, "mHandler", null},
                {RealtimeLineChartActivity.class, "mHandler", null},
                {MyRelativeActivity.class, "connect", 0}, {MyLinearActivity.class, "connect", 0}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        IabHelper.setTestPurchase(null);
    }

    @Test
    public void startScreenListsSectionsAndProjects() throws Exception {
        MyDb db = MyDb.getInstance(RuntimeEnvironment.getApplication());
        db.addProject(project(0, "Теплица", 0));
        db.addProject(project(1, "Машинка", 1));

        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        for (String section : new String[] {"Проекты", "Голосовые команды", "Премиум", "О приложении", "Настройки", "Лог"})
            assertTrue(section, texts.contains(section));

        ListView list = (ListView) root.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        System.out.println("Projects: " + list.getAdapter().getItem(0) + ", " + list.getAdapter().getItem(1));
        assertTrue(texts.contains("Теплица") && texts.contains("Машинка"));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    static MyTask project(int id, String name, int layout) {
        MyTask task = new MyTask(RuntimeEnvironment.getApplication(), Consts.Mode.ADD);
        task.id = id;
        task.name = name;
        task.layout = layout;
        return task;
    }

    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
