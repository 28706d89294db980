/*
 * Adds a single "Heartbeat" report-due reason to the status report held in the workflow context
 * and submits it. The subject is not set here; whatever the context's report already carries is
 * sent. The task returns true when submit finishes without ECCException and false when it throws
 * one.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.protocol.statusreport.Reason;
import com.ibm.ecc.protocol.statusreport.ReasonReportDue;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The task that submits the heartbeat status report.
 */
public class HeartbeatSubmitTask implements ITask {

    public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static final Logger logger = Logger.getLogger(HeartbeatSubmitTask.class.getName());

    public HeartbeatSubmitTask() {
        super();
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.workflow.ITask#apply(com.ibm.esa.workflow.ICaseContext)
     */
    @SuppressWarnings("unchecked")
    public boolean apply(ICaseContext context) {
        if (logger.isLoggable(Level.INFO))
            logger.info("Heartbeat submit called.");
        // The unchecked cast assumes a ReportContext holding a Heartbeat and a
        // StatusReportContext; other contexts fail with ClassCastException.
        ReportContext<Heartbeat, StatusReportContext> rc = (ReportContext<Heartbeat, StatusReportContext>) context;
        StatusReportContext src = rc.getReport();
        ReasonReportDue reason = new ReasonReportDue();
        reason.setDescription("Heartbeat");
        // Any reasons already set on the report are replaced by this one-element array.
        src.setReasons(new Reason[] { reason });
        try {
            // An ECCException is logged with its stack trace and turned into a false result; other
            // exceptions propagate to the caller.
            src.submit();
        } catch (ECCException e) {
            logger.log(Level.WARNING, "error submitting heartbeat. quitting flow", e);
            return false;
        }
        return true;
    }
}
