package com.ibm.esa.transmit.ecc.utils;

import com.ibm.ecc.common.ECCException;

/**
 * Formats the messages of the report client library.
 */
public class FormatECCMessages {

    public static String printECCMessage(ECCException e) {
        return e.getECCMessage().getText();
    }
}
