/*
 * Runs an internet-linked project against a local HTTP server. setUp stores the project together
 * with its token, and open() waits until the toggle shows the connected text before a test acts.
 * The server's message list carries data both ways: tests add incoming messages for the panel to
 * poll, and they read back what the panel posted. tearDown closes the panel and joins its polling
 * thread before it stops the server.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.element;
import static com.welrovel.aioc.StartTest.toast;
import static com.welrovel.aioc.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.views.MyButton;
import com.welrovel.aioc.views.MyTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * An internet project (link 1) opened from Main2Activity polls the message server's
 * stand-in through InternetThread and posts its controls' commands through sendServer.
 */
@RunWith(StartTest.Runner.class)
public class InternetTest {

    /**
     * The token the panel must attach to every post. It is stored under token0 to match the
     * project's id 0, and it is also the suffix of the key that holds the read position.
     */
    private static final String TOKEN = "tok0123456789abc";
    private HttpServer server;
    private ActivityController<MyRelativeActivity> panel;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        server = StartTest.standIn(true);
        Context app = RuntimeEnvironment.getApplication();
        MyTask task = StartTest.project(0, "Теплица", 1);
        task.link = 1;
        MyDb.getInstance(app).addProject(task);
        // SchedActivity keeps a new project's token here
        app.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE).edit().putString("token0", TOKEN).apply();
    }

    @After
    public void tearDown() throws Exception {
        // panel stays null when a test fails before open(), so only a panel that was actually
        // opened gets closed.
        if (panel != null)
            close();
        // lostServerShowsTheLinkDown stops the server itself and sets this to null, so the server
        // is not stopped a second time here.
        if (server != null) server.stop(0);
    }

    /** Closes the panel and waits for its polling thread to end. */
    private void close() throws Exception {
        // The thread is read before destroy so the reference is still held afterwards. The join is
        // capped at ten seconds so a stuck thread cannot hang the run.
        Thread thread = pollingThread();
        panel.pause().stop().destroy();
        if (thread != null) {
            thread.interrupt();
            thread.join(10000);
        }
    }

    @Test
    public void openedProjectShowsServerValuesAndKeepsPosition() throws Exception {
        // The display and the LED get view ids 1 and 2 in the order they are created, and the
        // findViewById lookups below rely on that.
        element(-1, 0, 3, "temp", "");
        element(-1, 0, 4, "led1", "");
        StandInServer.messages.add(message("temp 25"));
        StandInServer.messages.add(message("led1 true"));
        // The third message is a phone command rather than a value, and its trailing text must end
        // up in a toast.
        StandInServer.messages.add(message("AIOCF toast Привет"));
        open();
        final MyTextView display = (MyTextView) panel.get().findViewById(1);
        final Context app = RuntimeEnvironment.getApplication();
        // All three conditions together show that every queued message was handled: the display
        // reads 25, the toast shows the command text, and the position stored under idafter plus
        // the token has reached 3, one step per message.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return display.getText().toString().equals("25") && "Привет".equals(toast())
                        && app.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE).getInt("idafter" + TOKEN, 0) == 3;
            }
        });
        // The message led1 true left the LED radio checked.
        assertTrue(((RadioButton) panel.get().findViewById(2)).isChecked());
    }

    @Test
    public void buttonPressReachesServerWithToken() throws Exception {
        // The button has a press string and a release string, and one press posts both of them in
        // that order.
        element(-1, 0, 1, "on", "off");
        open();
        press((MyButton) panel.get().findViewById(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two stored messages means both the down post and the up post arrived; the off
                // toast comes after the second post.
                return StandInServer.messages.size() == 2 && "off".equals(toast());
            }
        });
        Map<String, String> down = StandInServer.messages.get(0);
        assertEquals(TOKEN, down.get("token"));
        assertEquals("on", down.get("msg"));
        // Posts from the panel carry who 0, while message() gives incoming messages who 1.
        assertEquals("0", down.get("who"));
        // Ids count up per post, 1 for the press and 2 for the release.
        assertEquals("1", down.get("id"));
        assertEquals("off", StandInServer.messages.get(1).get("msg"));
        assertEquals("2", StandInServer.messages.get(1).get("id"));
    }

    @Test
    public void answerOtherThanTrueShowsError() throws Exception {
        // Swaps in an addmsg handler that answers 200 with the five-byte body false. The post
        // succeeds at the HTTP level, but the answer is not true.
        server.removeContext("/addmsg");
        server.createContext("/addmsg", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 5);
                OutputStream out = exchange.getResponseBody();
                out.write("false".getBytes());
                out.close();
            }
        });
        element(-1, 0, 1, "on", "");
        open();
        press((MyButton) panel.get().findViewById(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Ошибка отправки на сервер".equals(toast());
            }
        });
    }

    @Test
    public void toggleDisconnectsAndConnectsAgain() throws Exception {
        element(-1, 0, 3, "temp", "");
        open();
        // Captured before the toggle so the test can check that the first connection's thread
        // ends.
        Thread first = pollingThread();
        // A click while connected disconnects, and the label changes at once, before the thread
        // has ended.
        toggle().performClick();
        assertEquals("Подключить", toggle().getText().toString());
        first.interrupt(); // ends its 3 s wait between polls early
        first.join(10000);
        assertFalse(first.isAlive());

        // Queued while disconnected; seeing it after reconnecting proves that a new thread is
        // polling.
        StandInServer.messages.add(message("temp 30"));
        toggle().performClick();
        final MyTextView display = (MyTextView) panel.get().findViewById(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return display.getText().toString().equals("30") && toggle().getText().toString().equals("Подключено");
            }
        });

        // Closing and reopening checks that a destroyed panel does not leave the project
        // disconnected.
        close();
        open(); // the reopened project connects again
    }

    @Test
    public void lostServerShowsTheLinkDown() throws Exception {
        element(-1, 0, 3, "temp", "");
        open();
        // With the server gone the next poll fails, and that failure must turn the toggle back to
        // its connect text.
        server.stop(0);
        server = null;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toggle().getText().toString().equals("Подключить");
            }
        });
    }

    /**
     * Opens the project and waits for the link, so that the toast of its first answer does not
     * come after the toast that a test waits for.
     */
    private void open() throws Exception {
        panel = StartTest.openProject(MyRelativeActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toggle().getText().toString().equals("Подключено");
            }
        });
    }

    private ToggleButton toggle() {
        // switch1 is the connect toggle, and its text reports the link state.
        return (ToggleButton) panel.get().findViewById(R.id.switch1);
    }

    private Thread pollingThread() throws Exception {
        // Reads the activity's private thread field by name, so renaming that field breaks close()
        // and the toggle test.
        Field field = MyRelativeActivity.class.getDeclaredField("thread");
        field.setAccessible(true);
        return (Thread) field.get(panel.get());
    }

    private static void press(MyButton button) {
        // A down event followed by an up event at the view's origin, which is what makes a button
        // send its two posts.
        StartTest.touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        StartTest.touch(button, MotionEvent.ACTION_UP, 0, 0);
    }

    /**
     * Builds an incoming message in the form the server keeps: the token, who 1, and a text that
     * is either a name and value or a phone command.
     */
    private static Map<String, String> message(String msg) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("token", TOKEN);
        m.put("who", "1");
        m.put("msg", msg);
        return m;
    }
}
