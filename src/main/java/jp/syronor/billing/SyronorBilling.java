package jp.syronor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.vending.billing.PlayStore;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The payment library: buys items through the store, keeps the bought items and one point
 * balance in the preferences "PAYLIB_KEY", and answers through the callback set last.
 */
public class SyronorBilling {

    public interface SyronorBillingCallback {
        void onBillingSuccess(String result);

        void onBillingFailed(String result);
    }

    private static final String PREFS = "PAYLIB_KEY";
    private static final String UUID_KEY = "UUID_KEY";        // read by SendMail as the purchase ID
    private static final String ITEMS_KEY = "BOUGHT_ITEMS";   // item codes joined with commas
    private static final String POINT_KEY = "POINT";

    private static SyronorBillingCallback callback;

    private final SharedPreferences prefs;
    private final int startPoint;
    private final int maxPoint;

    /**
     * @param startPoint the balance of a new player, used while none is saved
     * @param maxPoint   the highest balance
     * (No caller gives the two booleans a meaning.)
     */
    public SyronorBilling(Activity activity, int startPoint, int maxPoint, boolean option1, boolean option2) {
        prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.startPoint = startPoint;
        this.maxPoint = maxPoint;
        if (!prefs.contains(UUID_KEY)) {
            prefs.edit().putString(UUID_KEY, UUID.randomUUID().toString()).apply();
        }
    }

    public static void setCallback(SyronorBillingCallback _callback) {
        callback = _callback;
    }

    public void requestBilling(String[] itemCodes) {
        String refusal = PlayStore.purchase(itemCodes);
        if (refusal != null) {
            callback.onBillingFailed(refusal);
            return;
        }
        Set<String> items = new LinkedHashSet<String>(readItems(prefs));
        items.addAll(Arrays.asList(itemCodes));
        saveItems(items);
        callback.onBillingSuccess(TextUtils.join(",", itemCodes));
    }

    public void requestRestore() {
        List<String> owned = PlayStore.queryOwnedItems();
        saveItems(owned);
        callback.onBillingSuccess(TextUtils.join(",", owned));
    }

    public static List<String> getEntitledItem(Activity activity) {
        return readItems(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    public int getPoint() {
        return prefs.getInt(POINT_KEY, startPoint);
    }

    /** Saves the balance, kept between 0 and the highest balance. */
    public void setPoint(int point) {
        prefs.edit().putInt(POINT_KEY, Math.max(0, Math.min(point, maxPoint))).apply();
    }

    public void appendPoint(int point) {
        setPoint(getPoint() + point);
    }

    /** Takes the points off the balance; a use larger than the balance leaves it unchanged. */
    public void usePoint(int point) {
        int balance = getPoint();
        if (point <= balance) {
            setPoint(balance - point);
        }
    }

    private static List<String> readItems(SharedPreferences p) {
        return Arrays.asList(TextUtils.split(p.getString(ITEMS_KEY, ""), ","));
    }

    private void saveItems(Iterable<String> items) {
        prefs.edit().putString(ITEMS_KEY, TextUtils.join(",", items)).apply();
    }
}
