/*
 * Drives BillingUtility against PlayStore, whose purchase refuses with a reason containing "not
 * paid" until setTakesPayment(true). The tests check four things: the result code from GetRetCoin,
 * the text left in dl_res, the items IsBougthItem reports from the PAYLIB_KEY preferences, and a
 * point balance stored there that a second instance also reads. Each test starts
 * UnityPlayerActivity first, which makes itself UnityPlayer.currentActivity when it is created.
 */
package jp.syronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilityTest {
    private static final String[] ITEMS = {"coin100", "sword"};
    private UnityPlayerActivity game;

    @Before
    public void startGame() {
        game = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @After
    public void storeUnpaid() {
        // PlayStore keeps takesPayment in a static field that outlives the test, so it is set back
        // to refusing here; otherwise later tests would find purchases accepted.
        PlayStore.setTakesPayment(false);
    }

    @Test
    public void buyIsRefusedUnpaidPaidWhenTheStoreTakesPaymentAndDroppedAfterRelease() {
        BillingUtility billing = new BillingUtility();
        billing.create(1000, 1, 2);
        // Refused purchase: code 2, the refusal text in dl_res, and nothing saved.
        billing.BillingRequest(ITEMS);
        assertEquals(2, billing.GetRetCoin());
        assertTrue(billing.dl_res.contains("not paid"));
        assertFalse(billing.IsBougthItem("sword"));

        PlayStore.setTakesPayment(true);
        // Accepted purchase: code 1, and dl_res holds the item codes joined with commas in the
        // order given.
        billing.BillingRequest(ITEMS);
        assertEquals(1, billing.GetRetCoin());
        assertEquals("coin100,sword", billing.dl_res);
        assertTrue(billing.IsBougthItem("sword"));

        // After release a request changes nothing: the code stays at the 0 set just before, and
        // the item is not recorded.
        billing.release();
        billing.SetRetCoin(0);
        billing.BillingRequest(new String[]{"shield"});
        assertEquals(0, billing.GetRetCoin());
        assertFalse(billing.IsBougthItem("shield"));
    }

    @Test
    public void restoreSavesWhatTheStoreSaysIsOwned() {
        BillingUtility billing = new BillingUtility();
        billing.create(1000, 1, 2);
        PlayStore.setTakesPayment(true);
        billing.BillingRequest(ITEMS);
        // Clearing PAYLIB_KEY wipes the locally saved items, while PlayStore still remembers what
        // it sold.
        game.getSharedPreferences("PAYLIB_KEY", Context.MODE_PRIVATE).edit().clear().commit();
        assertFalse(billing.IsBougthItem("sword"));

        billing.SetRetCoin(0);
        // Restore refills the saved items from what PlayStore reports as owned and sets code 1.
        billing.RestoreRequest();
        assertEquals(1, billing.GetRetCoin());
        assertTrue(billing.IsBougthItem("sword"));
        assertTrue(billing.IsBougthItem("coin100"));
    }

    @Test
    public void ownedItemCheckWorksWithoutCreate() {
        BillingUtility check = new BillingUtility();
        // An instance that never had create called still answers, and below it sees a purchase
        // made later by another instance, so it does not answer from a snapshot taken when it was
        // built.
        assertFalse(check.IsBougthItem("sword"));
        BillingUtility buyer = new BillingUtility();
        buyer.create(1000, 1, 2);
        PlayStore.setTakesPayment(true);
        buyer.BillingRequest(new String[]{"sword"});
        assertTrue(check.IsBougthItem("sword"));
        assertFalse(check.IsBougthItem("coin100"));
    }

    @Test
    public void pointsAreSavedAndKeptBetweenZeroAndMax() {
        BillingUtility billing = new BillingUtility();
        // Before create the balance reads -1; after create(100, ...) a new player starts at 0.
        assertEquals(-1, billing.getPoint());
        billing.create(100, 1, 2);
        assertEquals(0, billing.getPoint());
        billing.setPoint(50);
        billing.addPoint(30);
        assertEquals(80, billing.getPoint());
        // Worked: 50 + 30 = 80, minus 20 = 60; using 500 of 60 is refused and leaves 60; 60 + 1000
        // = 1060 is held at the 100 given to create.
        billing.usePoint(20);
        assertEquals(60, billing.getPoint());
        billing.usePoint(500);
        assertEquals(60, billing.getPoint());
        billing.addPoint(1000);
        assertEquals(100, billing.getPoint());

        BillingUtility restarted = new BillingUtility();
        restarted.create(100, 1, 2);
        // A second instance sees the same stored 100, and setPoint(-5) through the first is held
        // at 0, which the second reads at once.
        assertEquals(100, restarted.getPoint());
        billing.setPoint(-5);
        assertEquals(0, restarted.getPoint());
        billing.release();
        // After release getPoint reads -1 again.
        assertEquals(-1, billing.getPoint());
    }
}
