// Stand-in for the in-app billing helper IabHelper (Google's IAB helper classes are missing from
// the project, and the app store's billing service is absent here). Setup succeeds; the inventory
// holds only what a test recorded with recordPurchase (nothing otherwise); a purchase flow answers
// unpaid through its listener. The public key is taken and never read.
package git.hub.font.billing;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String TAG = "IabHelper";

    // Purchases recorded by tests; no main code records any.
    private static final List<Purchase> sRecordedPurchases = new ArrayList<Purchase>();

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mSetupDone;
    private int mRequestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the store now counts this purchase as owned. */
    public static void recordPurchase(Purchase p) {
        synchronized (sRecordedPurchases) {
            sRecordedPurchases.add(p);
        }
    }

    /** For tests only: forgets every recorded purchase. */
    public static void clearPurchases() {
        synchronized (sRecordedPurchases) {
            sRecordedPurchases.clear();
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean isSetup() {
        return mSetupDone;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        logDebug("Querying owned items.");
        final Inventory inv = queryInventory();
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        logDebug("Constructing buy intent for " + sku);
        mRequestCode = requestCode;
        final IabResult result = queryInventory().getPurchase(sku) != null
                ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned")
                : new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == mRequestCode;
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private Inventory queryInventory() {
        Inventory inv = new Inventory();
        synchronized (sRecordedPurchases) {
            for (Purchase p : sRecordedPurchases) {
                inv.addPurchase(p);
            }
        }
        return inv;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
