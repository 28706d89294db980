/*
 * Resolves the submitter identity for the case through Submitter.getSubmitter and sets it on the
 * case's status report, so that a submission of that report, as StatusSubmitReportTask performs,
 * carries it. The report is changed in place and nothing is checked, so the task returns true
 * unless the cast or a call throws.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.Submitter;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusSubmitterTask implements ITask {

	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	
	/**
	 * The logger for this class.
	 */
	public static final Logger logger = Logger.getLogger(StatusSubmitterTask.class.getName());
	
	public StatusSubmitterTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}
	
	@Override
	public boolean apply(ICaseContext context) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("submitting status report");
		}
		// The unchecked cast requires a ReportContext; any other ICaseContext fails here with
		// ClassCastException.
		ReportContext<Inventory, StatusReportContext> rc = (ReportContext<Inventory, StatusReportContext>)context;
		Identity submitter = Submitter.getSubmitter(context);
		StatusReportContext src = rc.getReport();
		src.setSubmitter(submitter);
		return true;
	}

}
