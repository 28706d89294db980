/*
 * Inspects the case's heartbeat status report and writes the first exception it recorded to the
 * log as two WARNING lines, the second formatted by FormatECCMessages. It changes neither the
 * report nor the case and returns true whatever it finds, so a recorded problem shows up only in
 * the log.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.utils.FormatECCMessages;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HeartbeatHandleResponseTask implements ITask {

	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	
	/**
	 * The logger for this class.
	 */
	public static final Logger logger = Logger.getLogger(HeartbeatHandleResponseTask.class.getName());

	public HeartbeatHandleResponseTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}
	
	@Override
	public boolean apply(ICaseContext context) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Heartbeat handle response called.");
		}
		
		ReportContext<Heartbeat, StatusReportContext> rc = (ReportContext<Heartbeat, StatusReportContext>)context;
		StatusReportContext src = rc.getReport();
		
		StatusReportContextState state = null;
		if (src != null) {
			state = src.getState();
			state.equals(StatusReportContextState.completed);
		}
		
		// A null report skips the state and exception checks and still returns true.
		if (src != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Current Context State is: " + src.getState().toString());
			}			
			ECCExceptionIfc[] exceptions = src.getExceptions();
			// Only the first entry is reported: with three recorded exceptions, the later two are
			// not logged. The entry is cast to ECCException for formatting.
			if ((exceptions != null) && (exceptions.length > 0)) {
				ECCException e = (ECCException)exceptions[0];
		
				logger.log(Level.WARNING, "Problem Not Reported Due to ECCException: ");	
				logger.log(Level.WARNING, FormatECCMessages.printECCMessage(e));
			}
		}

		return true;
	}

}
