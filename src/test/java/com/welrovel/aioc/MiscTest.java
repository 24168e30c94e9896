/*
 * Covers the drawer sections of Main2Activity plus two entry points outside the UI. Each UI test
 * builds the activity, taps a drawer row by its title through open(), and uses find() to get the
 * resumed fragment before pressing its buttons. Results are read from the preferences file named
 * by Consts.APP_PREFERENCES, where voice commands, the premium flag and the rating counter are
 * kept, or from the intents Robolectric shadows record. The boot test needs no activity: a
 * broadcast starts IconService, and its notification is followed back into Main2Activity.
 */
package com.welrovel.aioc;

import static com.welrovel.aioc.StartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welrovel.aioc.activities.Main2Activity;
import com.welrovel.aioc.billing.IabHelper;
import com.welrovel.aioc.fragments.AboutFragment;
import com.welrovel.aioc.fragments.MainFragment;
import com.welrovel.aioc.fragments.PremiumFragment;
import com.welrovel.aioc.fragments.VoiceCommandsFragment;
import com.welrovel.aioc.utils.IconService;
import com.welrovel.aioc.views.VoiceCommandView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** Voice commands, premium, about, the boot icon and the updater. */
@RunWith(StartTest.Runner.class)
public class MiscTest {
    private Application app;
    /**
     * The preferences file the sections write to; the tests read their results from it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StartTest.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Consts.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void voiceCommandsAddDeleteSaveAndReload() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View view = open(activity, "Голосовые команды", VoiceCommandsFragment.class).getView();
        // Each tap of the add button appends one empty row and hides the hint text.
        for (int i = 0; i < 3; i++)
            view.findViewById(R.id.fab_image_button).performClick();
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.voice_lin_lay);
        assertEquals(3, rows.getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.add_voice_command_tv).getVisibility());
        String[][] texts = {{"свет", "L1"}, {"шум", "N1"}, {"вперёд", "F"}};
        for (int i = 0; i < 3; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_voice)).setText(texts[i][0]);
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_voice_send)).setText(texts[i][1]);
        }
        // Delete hides the row instead of removing it, so index 1 still refers to the deleted row.
        rows.getChildAt(1).findViewById(R.id.fab_command_delete).performClick();
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());

        // Only visible rows are saved, and they are renumbered: Size becomes 2 and the third row
        // is stored as index 1.
        view.findViewById(R.id.saveVoiceButton).performClick();
        idle();
        assertEquals(2, prefs.getInt("Size", 0));
        assertEquals("свет", prefs.getString("Input_0", null));
        assertEquals("L1", prefs.getString("Output_0", null));
        assertEquals("вперёд", prefs.getString("Input_1", null));
        assertEquals("F", prefs.getString("Output_1", null));
        assertEquals("Проекты", activity.getTitle().toString());  // back to the first section

        // Reopening loads the rows back from preferences, so two rows appear and the hint stays
        // hidden.
        view = open(activity, "Голосовые команды", VoiceCommandsFragment.class).getView();
        rows = (LinearLayout) view.findViewById(R.id.voice_lin_lay);
        assertEquals(2, rows.getChildCount());
        assertEquals("вперёд", ((VoiceCommandView) rows.getChildAt(1)).getVoice());
        assertEquals("F", ((VoiceCommandView) rows.getChildAt(1)).getVoiceSend());
        assertEquals(View.GONE, view.findViewById(R.id.add_voice_command_tv).getVisibility());
    }

    @Test
    public void premiumUnpaidPurchaseLeavesFree() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View view = open(activity, "Премиум", PremiumFragment.class).getView();
        // Merely opening the section stores the flag from the inventory, which is false when
        // nothing was bought.
        assertTrue(prefs.contains("isPrem"));  // the inventory was read and stored
        assertFalse(prefs.getBoolean("isPrem", true));
        // Pressing buy without a paid purchase leaves the flag false.
        view.findViewById(R.id.get_prem).performClick();
        idle();
        assertFalse(prefs.getBoolean("isPrem", true));
    }

    @Test
    public void premiumHeldPurchaseIsStored() {
        // With a held purchase for this product id, opening the section stores true.
        IabHelper.setTestPurchase("com.welrovel.prem");
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        open(activity, "Премиум", PremiumFragment.class);
        assertTrue(prefs.getBoolean("isPrem", false));
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View view = open(activity, "О приложении", AboutFragment.class).getView();
        // The version text is the resource prefix followed by the version name 1.0.
        assertEquals(activity.getString(R.string.version) + " 1.0",
                ((TextView) view.findViewById(R.id.versionText)).getText().toString());
        // The block stays hidden with the default counter, because it only appears once the
        // counter passes 30.
        assertEquals(View.GONE, view.findViewById(R.id.linearrate).getVisibility());

        int[] buttons = {R.id.imageButton14, R.id.imageButton11, R.id.imageButton10, R.id.imageButton12};
        String[] links = {"http://social.example/app", "market://details?id=com.welrovel.aioc",
                "https://video.example/channel/app", "http://forum.example/index.php?showtopic=1"};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void aboutRatingBlockNoAndYes() {
        prefs.edit().putInt("rate", 30).commit();  // the 31st start passes 30
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View view = open(activity, "О приложении", AboutFragment.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearrate).getVisibility());
        // No hides the block and resets the counter to 0, so counting starts over.
        view.findViewById(R.id.nofeed).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.linearrate).getVisibility());
        assertEquals(0, prefs.getInt("rate", -5));

        // 31 already passes 30. Switching to Projects and back reopens the fragment, which checks
        // the counter again without restarting the app.
        prefs.edit().putInt("rate", 31).commit();
        open(activity, "Проекты", MainFragment.class);
        view = open(activity, "О приложении", AboutFragment.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearrate).getVisibility());
        RatingBar stars = (RatingBar) view.findViewById(R.id.ratingBar2);
        assertEquals(View.GONE, stars.getVisibility());
        // Yes only reveals the stars; nothing is opened until a rating is chosen.
        view.findViewById(R.id.yesfeed).performClick();
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());  // the preset 5 opens nothing
        // Setting 4 fires the rating listener, which opens the store page, sets the counter to -1
        // and hides the block.
        stars.setRating(4f);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welrovel.aioc", store.getDataString());
        assertEquals(-1, prefs.getInt("rate", 0));
        assertEquals(View.GONE, view.findViewById(R.id.linearrate).getVisibility());
    }

    @Test
    public void bootStartsIconServiceWhoseNotificationOpensApp() throws Exception {
        // The boot broadcast must start IconService, and the service is then built from that same
        // intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IconService.class.getName(), started.getComponent().getClassName());

        // A start command with flags 0 and start id 1 posts the notification under
        // Consts.NOTIFY_ID.
        ServiceController<IconService> service = Robolectric.buildService(IconService.class, started)
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(Consts.NOTIFY_ID);
        assertNotNull(notification);
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Sending the notification's content intent must start Main2Activity.
        notification.contentIntent.send();
        idle();
        assertEquals(Main2Activity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Destroying the service must cancel the notification.
        service.destroy();
        assertNull(shadowOf(nm).getNotification(Consts.NOTIFY_ID));
    }

    @Test
    public void updaterOpensStorePage() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Called directly with a null view, which the method accepts; it starts a view intent for
        // the store page.
        find(activity, MainFragment.class).updateMenuClick(null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.welrovel.aioc", intent.getDataString());
    }

    /** Taps the drawer row with this title and returns the section's fragment once it is resumed. */
    private static <T extends Fragment> T open(Main2Activity activity, String title, Class<T> cls) {
        // Finds the drawer row by its text anywhere in the window and clicks it.
        StartTest.click(activity.getWindow().getDecorView(), title);
        return find(activity, cls);
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> cls) {
        // Only a resumed fragment counts, so a no-longer-shown instance of the class from an
        // earlier visit is skipped; if none is found, the test fails.
        for (Fragment f : ((Main2Activity) activity).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && f.isResumed())
                return cls.cast(f);
        throw new AssertionError(cls.getSimpleName() + " is not shown");
    }
}
