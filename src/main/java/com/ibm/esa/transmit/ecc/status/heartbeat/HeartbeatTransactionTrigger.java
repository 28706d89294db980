/*
 * Decides whether the heartbeat workflow should run for a context: it fires only when the
 * context's content is a Heartbeat. Each call and its outcome are logged at INFO.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITrigger;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The trigger that activates the sending of an heartbeat report submission transaction.
 */
public class HeartbeatTransactionTrigger implements ITrigger {

    public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static final Logger logger = Logger.getLogger(HeartbeatTransactionTrigger.class
            .getName());

    /**
     * the constructor
     */
    public HeartbeatTransactionTrigger() {
        super();
        // The static logger's level is reset on every construction, affecting all users of this
        // logger.
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.workflow.ITrigger#trigger(com.ibm.esa.workflow.ICaseContext)
     */
    public boolean trigger(ICaseContext context) {
        if (logger.isLoggable(Level.INFO))
            logger.info("Heartbeat trigger called.");
        // The raw cast means a context that is not a ReportContext throws ClassCastException
        // instead of returning false.
        ReportContext reportCtxt = (ReportContext) context;
        // instanceof is false for null content, so an empty context is not triggered, while any
        // subclass of Heartbeat is.
        if (reportCtxt.getContent() instanceof Heartbeat) {
            if (logger.isLoggable(Level.INFO))
                logger.info("Heartbeat triggered.");
            return true;
        }
        if (logger.isLoggable(Level.INFO))
            logger.info("Heartbeat not triggered.");
        return false;
    }
}
