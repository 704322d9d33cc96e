package com.lorvefen.stormthetrain.util;

/**
 * The outcome of a billing operation: a response code of the store's billing service, or one of
 * IabHelper's own (below zero), and a message.
 */
public class IabResult {
    private final int m_response;
    private final String m_message;

    public IabResult(int response, String message) {
        m_response = response;
        m_message = message;
    }

    /**
     * Only the OK code is a success. isFailure is its exact negation.
     */
    public boolean isSuccess() {
        return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + m_message + " (response " + m_response + ")";
    }
}
