/*
 * Validator for the status workflow whose completion callback does nothing with the result,
 * throwable or context it receives. Constructing it only resets the shared class logger to the
 * level LogFactory reports.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IValidator;

import java.util.logging.Logger;

public class StatusValidator implements IValidator {

	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	
	/**
	 * The logger for this class.
	 */
	public static final Logger logger = Logger.getLogger(StatusValidator.class.getName());

	public StatusValidator() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}
	
	/**
	 * Empty, so a finished status workflow gets no follow-up handling here.
	 */
	@Override
	public void onWorkflowComplete(boolean result, Throwable t,
			ICaseContext context) {	
	}

}
