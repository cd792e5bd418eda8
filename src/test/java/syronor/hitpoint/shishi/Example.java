/*
 * Runs one session of the game, starting the activity and then calling the billing, news, inquiry
 * and notification plug-ins in turn. It prints what each one gives back instead of asserting. The
 * values come from Robolectric shadows for started activities, views, dialogs, notifications and
 * alarms, and the other test classes hold the matching checks.
 */
package syronor.hitpoint.shishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayerActivity;

import jp.syronor.BillingUtility;
import syronor.hitpoint.news_lib.NewsActivity;
import syronor.hitpoint.otoiawase.OtoiawaseActivity;
import syronor.support.lib.NotificationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: plays the game's part, calling each plug-in as the game's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void play() {
        // The activity must exist first, since UnityPlayerActivity makes itself
        // UnityPlayer.currentActivity when it is created.
        Activity game = Robolectric.setupActivity(UnityPlayerActivity.class);

        BillingUtility billing = new BillingUtility();
        billing.create(1000, 1, 2);
        // PlayStore refuses purchases until setTakesPayment(true), which this method never calls,
        // so the buy prints the refusal and reports sword as not owned.
        billing.BillingRequest(new String[]{"coin100", "sword"});
        System.out.println("buy: GetRetCoin=" + billing.GetRetCoin() + " dl_res=" + billing.dl_res
                + " IsBougthItem(sword)=" + billing.IsBougthItem("sword"));
        // Restore prints whatever PlayStore has recorded as sold so far in this JVM.
        billing.RestoreRequest();
        System.out.println("restore: GetRetCoin=" + billing.GetRetCoin() + " dl_res=" + billing.dl_res);
        billing.setPoint(500);
        // If create's 1000 caps the balance as 100 does in BillingUtilityTest, then 500 + 700 =
        // 1200 is held at 1000, and using 300 leaves 700.
        billing.addPoint(700);
        billing.usePoint(300);
        System.out.println("points: setPoint(500) addPoint(700) usePoint(300) -> getPoint=" + billing.getPoint());
        billing.release();
        // As BillingUtilityTest asserts, release makes getPoint read -1.
        System.out.println("after release: getPoint=" + billing.getPoint());

        NewsActivity news = new NewsActivity();
        news.create(10, 20);
        news.showNews();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The icon is the content view's first child, added over the game's layout.
        Button icon = (Button) content.getChildAt(0);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) icon.getLayoutParams();
        System.out.println("news: icon '" + icon.getText() + "' at (" + at.leftMargin + ", " + at.topMargin + ")");
        // The tap starts a view intent, and its data string is printed as the page address.
        icon.performClick();
        System.out.println("news tap opens: " + shadowOf(game).getNextStartedActivity().getDataString());
        news.hideEverything();
        news.OnPause();
        news.OnResume();
        // The child count shows whether the icon is back in the content view after the resume.
        System.out.println("news after hide, pause and resume: views=" + content.getChildCount());

        new OtoiawaseActivity().sendMail("APPID");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("inquiry dialog: " + shadowOf(dialog).getMessage());
        // The click's work runs only once the main looper is idled, so that comes before the
        // started mail activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(game).getNextStartedActivity();
        System.out.println("inquiry mail to " + mail.getDataString() + ":\n" + mail.getStringExtra(Intent.EXTRA_TEXT));

        // Three entries are sent: the first is due at once, and the next two 60000 and 120000 ms
        // later.
        Intent chain = new Intent(game, NotificationIntentService.class);
        chain.putExtra("ALM_TITLE", new String[]{"a", "b", "c"});
        chain.putExtra("ALM_MESSAGE", new String[]{"x", "y", "z"});
        chain.putExtra("ALM_DELAY", new long[]{0, 60000, 120000});
        game.startService(chain);
        // startService only records the intent. Building the service from it and calling create
        // and then handleIntent runs the service's work on this thread.
        Robolectric.buildIntentService(NotificationIntentService.class, shadowOf(game).getNextStartedService())
                .create().handleIntent();
        // Notification id 1 holds the entry posted at once.
        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                + posted.extras.getString(Notification.EXTRA_TEXT));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(game.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm();
        // The printed seconds are the next alarm's trigger time less now, so about 60 for the
        // 60000 ms entry. Its saved intent carries the messages not yet posted.
        System.out.println("next alarm in " + Math.round((next.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0) + " s for "
                + String.join(",", shadowOf(next.operation).getSavedIntent().getStringArrayExtra("ALM_MESSAGE")));
    }
}
