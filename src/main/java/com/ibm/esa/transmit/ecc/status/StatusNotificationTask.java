/*
 * Records the final state of a status transaction in the inventory's property dictionary and
 * publishes it through TransactionEventHelper. It first adds the profile's entity id and the
 * report's last transaction id. If the report is neither completed nor submitted, it writes state
 * "1" and returns false. Otherwise it writes state "0" and returns true. Both outcomes stamp an
 * update time before the event is sent.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.transmit.ecc.utils.TransactionEventHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.Date;
import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusNotificationTask implements ITask {

    public static final String copyright =
        "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static final Logger logger = Logger.getLogger(StatusNotificationTask.class
                                                          .getName());

    /**
     * State codes and property keys written into the transaction dictionary sent with the event.
     */
    private static String TXN_STATE_SUCCESS = "0";
    private static String TXN_STATE_FAIL = "1";
    private static String ENTITY_ID = "entityId";
    private static String ECC_TRANSACTION_ID = "ecc-transactionid";
    private static String STATE = "state";
    private static String UPDATE_TIME = "updateTime";

    public StatusNotificationTask() {
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    @Override
    public boolean apply(ICaseContext context) {
        ReportContext<Inventory, StatusReportContext> rc = (ReportContext<Inventory, StatusReportContext>) context;
        StatusReportContext src = rc.getReport();
        Inventory inv = rc.getContent();
        String txnID = (String)inv.getProperties().get("transaction.id");
        Dictionary txn = inv.getProperties();
        logger.log(Level.INFO, "StatusNotificationTask.apply, updating transaction state for " + txnID);

        ProfileContext profile = ProfileFactory.getProfile(rc.getSystemId());
        // A system without a stored profile gets an empty one, whose entity id cannot be read.
        if (profile == null) profile = new ProfileContext();
        
        // Both puts share one try, so when reading the entity id throws, the transaction id is not
        // written either.
        try {
            txn.put(ENTITY_ID, profile.getEntityId());
            txn.put(ECC_TRANSACTION_ID, src.getLastTransactionId());
        } catch(ECCException e){
            logger.log(Level.INFO, "Exception during getting the Entity Id/ Transaction Id" + e);
        }

        // Only completed or submitted count as success; error or any other state sends "1".
        if(src == null ||
            (!src.getState().equals(StatusReportContextState.completed) &&
            !src.getState().equals(StatusReportContextState.submitted))){
            txn.put(UPDATE_TIME, new Date());
            txn.put(STATE, TXN_STATE_FAIL);
            TransactionEventHelper.sendTransactionEvent(txn);
            logger.log(Level.INFO, "StatusNotificationTask.apply, update state to 1, transaction id is" + txnID);
            // Returning false here is the only way this task reports a failed transaction to the
            // flow.
            return false;
        }

        txn.put(UPDATE_TIME, new Date());
        txn.put(STATE, TXN_STATE_SUCCESS);
        TransactionEventHelper.sendTransactionEvent(txn);
        logger.log(Level.INFO, "StatusNotificationTask.apply, update state to 0, transaction id is" + txnID);

        return true;
    }


    /**
     * True only when both serials are non-null and equal ignoring case; for example "ab12" and
     * "AB12" match.
     */
    protected boolean isLocalSystem(String serial, String sysSerial) {
    	boolean isLocal =false;
    	if ( serial != null && sysSerial != null && serial.equalsIgnoreCase(sysSerial)){
    		isLocal = true;
    	}
    	return isLocal;
    }


}
