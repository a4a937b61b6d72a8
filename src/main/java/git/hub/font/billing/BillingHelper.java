/*
 * Runs the in-app donation flow on top of IabHelper for one activity. initBilling must run first:
 * it creates the helper and, once setup succeeds, queries the items already owned. That query's
 * listener writes the donated status to Pref and, when the package name is git.hub.font, to the
 * shared Cons.IS_PRO flag. showDonateDialog offers three buttons; onClick maps each to a product
 * id, and purchaseItem starts a purchase whose listener thanks the user and turns pro on. The host
 * activity must pass its activity results to handleActivityResult, and unbindBilling nulls the
 * helper so that callbacks arriving later return early.
 */
package git.hub.font.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import git.hub.font.BillingUtils;
import git.hub.font.SettingsActivity;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Cons;

public class BillingHelper implements OnClickListener {

    private Activity mActivity;
    private IabHelper mHelper;
    private AlertDialog mDialog;

    public BillingHelper(Activity activity) {
        mActivity = activity;
    }

    public void initBilling() {
        String base64EncodedPublicKey = BillingUtils.getKey();
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup failure is silent: nothing is queried and no message is shown.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    if (mHelper != null) {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            }
        });
    }

    boolean verifyDeveloperPayload(Purchase p) {
        @SuppressWarnings("unused")
        String payload = p.getDeveloperPayload();
        /*
         * TODO: verify that the developer payload of the purchase is correct.
         */

        return true;
    }

    public void unbindBilling() {
        try {
            if (mHelper != null)
                mHelper.dispose();
            // Both listeners, handleActivityResult and error test mHelper for null, so this line
            // is what makes them stop using the helper.
            mHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                complain(result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            // Only product ids that BillingUtils.isDonated accepts change state; pro is then set
            // in memory and also stored through Pref.
            String id = purchase.getSku();

            if (BillingUtils.isDonated(id)) {
                showThanks();
                Cons.IS_PRO = true;
                Pref.updateDonateStatus(mActivity, true);
            }
        }
    };

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Returning here skips the Pref write below, so a failed query keeps the previously
            // stored status.
            if (result.isFailure()) {
                return;
            }

            // donated ends true if any of the three ids is owned and passes
            // verifyDeveloperPayload. For example, if only "donate9_99" is owned, the checks give
            // false, false, then true. Once donated is true, the || skips the later verify calls,
            // but each getPurchase still runs.
            Purchase donateFunPurchase = inventory
                    .getPurchase("donate1_99");
            boolean donated = (donateFunPurchase != null && verifyDeveloperPayload(donateFunPurchase));

            donateFunPurchase = inventory
                    .getPurchase("donate4_99");
            donated = donated
                    || (donateFunPurchase != null && verifyDeveloperPayload(donateFunPurchase));

            donateFunPurchase = inventory
                    .getPurchase("donate9_99");
            donated = donated
                    || (donateFunPurchase != null && verifyDeveloperPayload(donateFunPurchase));

            // The query result overwrites the stored status. Only the free build takes pro from
            // it; in the paid build the licence decides pro.
            Pref.updateDonateStatus(mActivity, donated);
            if (mActivity.getPackageName().equals("git.hub.font")) {
                Cons.IS_PRO = donated;
            }
        }
    };

    protected void complain(IabResult result) {
        // Any response other than 7 gets the generic donate_error toast.
        switch (result.getResponse()) {
        case 7: // item already owned
            Toast.makeText(mActivity, R.string.already_donated,
                    Toast.LENGTH_LONG).show();
            break;
        default:
            Toast.makeText(mActivity, R.string.donate_error, Toast.LENGTH_LONG)
                    .show();
            break;
        }
    }

    public void showDonateDialog() {
        View donateView = LayoutInflater.from(mActivity).inflate(
                R.layout.donate_layout, null);
        donateView.findViewById(R.id.donate1).setOnClickListener(this);
        donateView.findViewById(R.id.donate2).setOnClickListener(this);
        donateView.findViewById(R.id.donate3).setOnClickListener(this);
        TextView title = (TextView) donateView
                .findViewById(R.id.dialog_custom_title);
        TextView message = (TextView) donateView.findViewById(R.id.message);
        // Users already marked pro see a different title and message over the same three buttons.
        if (Cons.IS_PRO) {
            title.setText(R.string.help_further);
            message.setText(R.string.help_further_message);
        }
        // The dialog is kept so showThanks can close it after a purchase; each call builds a new
        // one and replaces the stored reference.
        mDialog = new AlertDialog.Builder(mActivity).setView(donateView)
                .create();
        mDialog.show();
    }
    
    protected void showThanks() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        Toast.makeText(mActivity, R.string.donate_thanks, Toast.LENGTH_LONG).show();
        // Only a SettingsActivity host is told to refresh its donate preference.
        if (mActivity instanceof SettingsActivity) {
            SettingsActivity sa = (SettingsActivity) mActivity;
            sa.updateDonatePreference();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.donate2:
            purchaseItem("donate4_99");
            break;

        case R.id.donate3:
            purchaseItem("donate9_99");
            break;

        case R.id.donate1:
        // default shares the donate1 branch, so a click from any other view buys "donate1_99".
        default:
            purchaseItem("donate1_99");
            break;
        }
    }

    private void purchaseItem(String SKU_DONATE) {
        // If initBilling has not run, or unbindBilling has, mHelper is null and the resulting
        // exception is caught below. That ends in the same error toast as any other launch
        // failure.
        try {
            mHelper.launchPurchaseFlow(
                    mActivity, 
                    SKU_DONATE,
                    10001, 
                    mPurchaseFinishedListener);
        } catch (Exception e) {
            Toast.makeText(mActivity, R.string.donate_error, Toast.LENGTH_LONG)
                    .show();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Returns false once the helper is gone, meaning the result was not handled here;
        // otherwise the helper's own answer is returned.
        return mHelper == null ? false : mHelper.handleActivityResult(
                requestCode, resultCode, data);
    }

    public boolean error() {
        // True before initBilling, after unbindBilling, or while the helper reports it is not set
        // up.
        return mHelper == null || !mHelper.isSetup();
    }
}
