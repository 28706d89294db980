/*
 * Posts the given transaction dictionary to the listeners as a TRANSACTION event with reason
 * SUCCESS, and with no source, system id, description or exception.
 */
package com.ibm.esa.transmit.ecc.utils;

import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.transmit.utils.CommunicatorEventHelper;

import java.util.Dictionary;

/**
 * Tells the listeners of the state of a transaction.
 */
public class TransactionEventHelper {

    public static void sendTransactionEvent(Dictionary transaction) {
        CommunicatorEventHelper.notifyListeners(new IBMCommunicatorEvent(null, IBMCommunicatorEvent.TRANSACTION,
                null, null, null, IBMCommunicatorEvent.SUCCESS, transaction));
    }
}
