// Stand-in for the in-app billing helper's Inventory: the purchases owned, by SKU.
package git.hub.font.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the purchase of the SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
