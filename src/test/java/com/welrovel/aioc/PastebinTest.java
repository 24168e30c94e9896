/*
 * Builds a project's Arduino sketch through the projects list and checks that SendCodeService
 * posts it to StandInServer and reports the link as a notification. setUp gives every test one
 * project "Теплица" with id 0 and an HTTP server from StartTest.standIn, which tearDown stops.
 * share long-presses that project in Main2Activity and returns the service intent it starts, and
 * runService then runs that intent. The failure test swaps the server's paste handler before
 * sharing, so the order is setUp, handler change, then share and runService.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.element;
import static com.welrovel.aioc.StartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.pastebin.CodeShare.SendCodeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import server.StandInServer;

/**
 * The projects list's context menu entry "Получить скетч Arduino" builds the project's
 * sketch, SendCodeService posts it to the paste API's stand-in, and the link comes back as a
 * notification.
 */
@RunWith(StartTest.Runner.class)
public class PastebinTest {

    /**
     * Stopped in tearDown; the null check covers a setUp that threw before the server was
     * assigned.
     */
    private HttpServer server;
    /**
     * Built on the first share() and reused, so a second share in the same test long-presses the
     * same list again.
     */
    private Main2Activity main;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        server = StartTest.standIn(false);
        MyDb.getInstance(RuntimeEnvironment.getApplication()).addProject(StartTest.project(0, "Теплица", 1));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void sharedSketchReachesPastebinAndNotifiesLink() throws Exception {
        // The fourth and fifth arguments are the element's texts, the second is the owning
        // project's id, and the third matches the typeView numbers of RelativePanelTest.KINDS (1
        // button, 2 switch, 6 slider, 3 value display); the "other" element belongs to project 1,
        // so it must stay out of project 0's sketch.
        element(-1, 0, 1, "on", "off");
        element(-1, 0, 2, "pump", "");
        element(-1, 0, 6, "fan", "");
        element(-1, 0, 3, "temp", "");
        element(-1, 1, 1, "other", "");
        runService(share());

        assertEquals(1, StandInServer.pastes.size());
        Map<String, String> paste = StandInServer.pastes.get(0);
        assertEquals("Теплица", paste.get("api_paste_name"));
        String sketch = paste.get("api_paste_code");
        // The sketch must start with the code_part1 resource text and end with a closing brace on
        // its own line; the sketch is the failure message, so a mismatch prints it whole.
        assertTrue(sketch, sketch.startsWith(main.getString(R.string.code_part1)) && sketch.endsWith("\n}"));
        for (String word : new String[] {"key.equals(\"on\")", "key.equals(\"off\")", "key.equals(\"pump\")",
                "key.equals(\"fan\")", "Serial.print(\"temp \")"})
            assertTrue(word, sketch.contains(word));
        assertFalse("another project's button", sketch.contains("other"));

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The link is built from the "key" entry that StandInServer records with the paste, so
        // notification and paste must agree.
        String link = "http://pastebin.com/" + paste.get("key");
        assertEquals("Теплица", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(link, notification.extras.getString(Notification.EXTRA_TEXT));
        // Fires the notification's pending intent; the started activity is then recorded on the
        // application's shadow, not on main.
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
    }

    @Test
    public void failedPasteGivesNoNotification() throws Exception {
        element(-1, 0, 1, "on", "");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // an answer that is not a link, as Pastebin gives for a wrong developer key
        final String[] answer = {"Bad API request, invalid api_dev_key"};
        // HttpServer.createContext throws IllegalArgumentException for a path that is already
        // registered, so the handler from setUp is removed first.
        server.removeContext("/api/api_post.php");
        server.createContext("/api/api_post.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // answer is a one-element array so the anonymous handler sees the later change to
                // null; with null, the exchange is closed without sending headers, so the client
                // gets no response.
                if (answer[0] != null) {
                    exchange.sendResponseHeaders(200, answer[0].length());
                    exchange.getResponseBody().write(answer[0].getBytes());
                }
                exchange.close();
            }
        });
        runService(share());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // A body that is not a link is shown to the user word for word as a toast, and no
        // notification is posted.
        assertEquals("Bad API request, invalid api_dev_key", ShadowToast.getTextOfLatestToast());
        // no answer at all (the connection closes); the port stays this test's own
        answer[0] = null;
        runService(share());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** Long-presses the project row, picks the sketch entry and returns the service intent it starts. */
    private Intent share() {
        if (main == null) main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        StartTest.menu((ListView) main.findViewById(android.R.id.list), 0, main.getString(R.string.get_code));
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(SendCodeService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void runService(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the HTTP round trip is
        // finished before idle() is called and destroy() ends the service.
        Robolectric.buildIntentService(SendCodeService.class, intent).create().handleIntent().destroy();
        idle();
    }
}
