// Stand-in for the in-app billing helper's IabResult (Google's IAB helper classes are missing from
// the project): the response code of a billing operation and its message; 0 is success.
package git.hub.font.billing;

public class IabResult {

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Kept as given; IabHelper's IabResult appends the response description to the message.
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
