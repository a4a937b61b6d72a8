// Stand-in for the in-app billing helper's Inventory: the purchases owned, by SKU. The billing
// stand-in owns nothing.
package git.hub.font.billing;

public class Inventory {

    /** Returns the purchase of the SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
