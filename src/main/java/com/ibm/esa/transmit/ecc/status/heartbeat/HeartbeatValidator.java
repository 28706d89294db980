/*
 * Completion validator for the heartbeat workflow whose callback does nothing. The task result,
 * any thrown error and the context are all ignored, so ending the workflow has no further effect
 * here.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IValidator;

import java.util.logging.Logger;

/**
 * The validator of the heartbeats report submission.
 */
public class HeartbeatValidator implements IValidator {

    public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static final Logger logger = Logger.getLogger(HeartbeatValidator.class.getName());

    public HeartbeatValidator() {
        super();
        // The static logger's level is reset on each construction, although this class never logs
        // anything itself.
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.esa.workflow.IValidator#onWorkflowComplete(boolean, java.lang.Throwable,
     * com.ibm.esa.workflow.ICaseContext)
     */
    public void onWorkflowComplete(boolean taskReturn, Throwable taskThrow, ICaseContext context) {

    }
}
