package com.lorvefen.stormthetrain.util;

/** A billing operation that failed, with its result. */
public class IabException extends Exception {
    private final IabResult m_result;

    /**
     * The message is the result's toString, so traces show both the message and the response code.
     */
    public IabException(IabResult result) {
        super(result.toString());
        m_result = result;
    }

    public IabResult getResult() {
        return m_result;
    }
}
