// Stand-in for the in-app billing client's IabResult (not served by any registry here; no billing
// service either): the response code of a billing call (0 is success) and its message.
package com.welrovel.aioc.billing;

public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * The message is kept as given; the real IabResult appends a description of the response code
     * to it.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
