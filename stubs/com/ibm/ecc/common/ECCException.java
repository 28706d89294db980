package com.ibm.ecc.common;

/**
 * Stand-in for the report client library's checked exception.
 */
public class ECCException extends Exception implements ECCExceptionIfc {

    private static final long serialVersionUID = 1L;

    public ECCException(String message) {
        super(message);
    }

    public ECCException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ECCMessage getECCMessage() {
        return new ECCMessage(getMessage());
    }
}
