/*
 * Starts NotificationIntentService with parallel ALM_TITLE, ALM_MESSAGE and ALM_DELAY arrays. It
 * checks that the service posts the first entry as notification 1 and sets one alarm carrying the
 * rest. It also checks the service's response to an empty message, a missing message array and
 * arrays of unequal length. Each start runs the service's handling synchronously through
 * Robolectric, so the results are there as soon as start returns.
 */
package syronor.support.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentServiceTest {
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    /** Starts the service as the game does and lets it handle the intent. */
    private void start(String[] title, String[] message, long[] delay) {
        Intent intent = new Intent(game, NotificationIntentService.class);
        intent.putExtra("ALM_TITLE", title);
        // A null message leaves the extra out entirely, which is the missing-array case below.
        if (message != null) intent.putExtra("ALM_MESSAGE", message);
        intent.putExtra("ALM_DELAY", delay);
        game.startService(intent);
        // startService only records the intent in the shadow; building the service from it and
        // calling handleIntent runs the work here.
        Robolectric.buildIntentService(NotificationIntentService.class, shadowOf(game).getNextStartedService())
                .create().handleIntent();
    }

    private Notification posted() {
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 1 is examined, and null means nothing was posted under it.
        return shadowOf(nm).getNotification(1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void postsTheFirstAndSchedulesTheRest() {
        long before = System.currentTimeMillis();
        start(new String[]{"a", "b", "c"}, new String[]{"x", "y", "z"}, new long[]{0, 60000, 120000});

        Notification first = posted();
        assertEquals("a", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("x", first.extras.getString(Notification.EXTRA_TEXT));
        // The notification cancels itself when tapped, uses the app's icon, and its tap opens
        // UnityPlayerActivity.
        assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(game.getApplicationInfo().icon, first.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        // The service read the clock somewhere between before and now, so a 60000 ms delay puts
        // the trigger between before + 60000 and now + 60000.
        assertTrue(next.getTriggerAtMs() >= before + 60000 && next.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        Intent rest = shadowOf(next.operation).getSavedIntent();
        // The alarm's intent carries the entries not yet posted, with their delays copied
        // unchanged rather than reduced by the first.
        assertArrayEquals(new String[]{"b", "c"}, rest.getStringArrayExtra("ALM_TITLE"));
        assertArrayEquals(new String[]{"y", "z"}, rest.getStringArrayExtra("ALM_MESSAGE"));
        assertArrayEquals(new long[]{60000, 120000}, rest.getLongArrayExtra("ALM_DELAY"));
        // getNextScheduledAlarm removes the alarm it returns, so null here means only one alarm
        // was set.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void emptyOrMissingOrUnequalInputPostsOrSchedulesNothingMore() {
        // The first message is empty, so nothing is posted and no alarm is set, even though the
        // second entry is valid.
        start(new String[]{"a", "b"}, new String[]{"", "y"}, new long[]{0, 60000});
        assertNull(posted());
        assertNull(alarms().getNextScheduledAlarm());

        // With no message array at all, the service reports it by toast.
        start(new String[]{"a"}, null, new long[]{0});
        assertEquals("message not data", ShadowToast.getTextOfLatestToast());

        // There are three titles and messages but only two delays. The first entry is still
        // posted, then the length mismatch is reported by toast and no alarm follows.
        start(new String[]{"a", "b", "c"}, new String[]{"x", "y", "z"}, new long[]{0, 60000});
        assertEquals("x", posted().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notification title or message or delay error", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().getNextScheduledAlarm());
    }
}
