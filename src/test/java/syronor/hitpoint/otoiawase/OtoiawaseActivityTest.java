/*
 * Opens the inquiry dialog through OtoiawaseActivity and SendMail and checks what each button
 * starts. The positive button starts a mail whose text reports package, app ID, version, device,
 * OS and a purchase ID. The neutral button opens the FAQ page, and the negative one starts
 * nothing.
 */
package syronor.hitpoint.otoiawase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import jp.syronor.BillingUtility;
import jp.syronor.sendmail.SendMail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OtoiawaseActivityTest {
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    private Intent press(int button) {
        // Presses a button of the newest dialog and idles the main looper so any work the click
        // posted runs. It returns the next started activity, or null when none was started.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void inquiryMailsTheDeviceReportWithThePurchaseId() {
        // Seeds the two outer parts of the purchase ID: a prefix in syronorPref and a suffix in
        // preferences named after the package.
        game.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).edit().putString("SYRONOR_ID", "K1-").commit();
        game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).edit().putString("SYRONOR_UUID", "-own").commit();
        // Creating billing stores a random UUID under UUID_KEY in PAYLIB_KEY when none is there.
        // Its 36 characters are the 8-4-4-4-12 hex groups joined by hyphens.
        new BillingUtility().create(100, 1, 2);
        String uuid = game.getSharedPreferences("PAYLIB_KEY", Context.MODE_PRIVATE).getString("UUID_KEY", "");

        new OtoiawaseActivity().sendMail("APPID");
        assertEquals("Send an inquiry to support, or read the FAQ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent mail = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Package:syronor.hitpoint.shishi\nAppID:APPID\nVersion:1.0\nDevice:"));
        assertTrue(text, text.contains("\nOS:"));
        assertEquals(36, uuid.length());
        // The purchase ID is the prefix, the UUID and the suffix joined unchanged: K1-, then the
        // UUID, then -own.
        assertTrue(text, text.contains("PurchaseID:K1-" + uuid + "-own\n"));
    }

    @Test
    public void faqOpensThePageCancelStartsNothingAndAGivenIdIsKept() {
        new OtoiawaseActivity().sendMail("APPID");
        Intent faq = press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://support.example/faq", faq.getDataString());

        new OtoiawaseActivity().sendMail("APPID");
        // Cancel starts no activity, so press returns null.
        assertNull(press(DialogInterface.BUTTON_NEGATIVE));

        // An ID passed to SendMail.otoiawase goes into the mail as the purchase ID unchanged.
        SendMail.otoiawase(game, "APPID", "GIVEN");
        assertTrue(press(DialogInterface.BUTTON_POSITIVE).getStringExtra(Intent.EXTRA_TEXT).contains("PurchaseID:GIVEN\n"));
    }
}
