// Stand-in for the Google Play store's billing service (the store is not rebuilt here). It
// refuses every purchase as unpaid, with a reason. Only a test's own call to
// setTakesPayment(true) makes it take payment; the items it sold then are what it reports as
// owned.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PlayStore {
    private static boolean takesPayment = false;
    private static final Set<String> owned = new LinkedHashSet<String>();

    private PlayStore() {
    }

    public static void setTakesPayment(boolean takes) {
        takesPayment = takes;
    }

    /** Returns null when the store took payment for the items, else the reason it refused. */
    public static String purchase(String[] itemCodes) {
        if (!takesPayment) {
            return "payment declined: not paid";
        }
        owned.addAll(Arrays.asList(itemCodes));
        return null;
    }

    public static List<String> queryOwnedItems() {
        return new ArrayList<String>(owned);
    }
}
