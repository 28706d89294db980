/*
 * Creates a new, empty status report context and stores it under the "report" key of the case
 * properties, replacing any value already stored there. The task always returns true.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

import java.util.logging.Logger;

public class StatusSRCInitTask implements ITask {
	
	public static final String copyright = 
			"Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	public static final Logger logger = Logger.getLogger(StatusSRCInitTask.class.getName());

	public StatusSRCInitTask () {
		logger.setLevel(LogFactory.getJavaLogLevel());}
	
	@Override
	public boolean apply(ICaseContext context) {
				
		StatusReportContext src = new StatusReportContext();
		// Later tasks in this package fill this object in, for example its subject and extended
		// attributes.
		context.getProperties().put("report", src);
		
		return true;
	}

}
