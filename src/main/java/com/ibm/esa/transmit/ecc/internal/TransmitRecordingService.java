package com.ibm.esa.transmit.ecc.internal;

import java.util.logging.Logger;

/**
 * Records the status transactions sent, through its logger.
 */
public class TransmitRecordingService {

    public static final Logger logger = Logger.getLogger(TransmitRecordingService.class.getName());

    public void storeStatusTransaction(String transaction) {
        logger.info(transaction);
    }
}
