// Stand-in for the in-app billing helper's Purchase: the SKU bought and its developer payload.
package git.hub.font.billing;

public class Purchase {

    private String mSku;
    private String mDeveloperPayload;

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
