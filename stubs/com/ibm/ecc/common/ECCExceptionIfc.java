package com.ibm.ecc.common;

/**
 * Stand-in for the report client library's exception interface: the message of a failure.
 */
public interface ECCExceptionIfc {

    ECCMessage getECCMessage();
}
