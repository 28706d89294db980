/*
 * Base class for status-flow tasks. The generic apply(ICaseContext) narrows the workflow context
 * to a ReportContext over an Inventory and a StatusReportContext, then hands it to the subclass's
 * typed apply. Any other context type is logged as a warning and returns false, which ends the
 * flow.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractStatusTask implements ITask{
  
  public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
                                          "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" +
                                          "US Government Users Restricted Rights - Use, duplication or\n" +
                                          "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  public static final Logger logger = Logger.getLogger(AbstractStatusTask.class.getName());
  
  public AbstractStatusTask() {
    // The logger is static, so every construction resets the shared level to the configured one.
    logger.setLevel(LogFactory.getJavaLogLevel());
  }
  
  @SuppressWarnings("unchecked")
  public boolean apply(ICaseContext context){
    if(context instanceof ReportContext<?,?>){ 
      // Generic arguments are erased at runtime, so only the raw ReportContext type is checked
      // here and the parameter types are assumed.
      return apply((ReportContext<Inventory, StatusReportContext>) context);
    } else{
    	logger.log(Level.WARNING, "status flow found invalid context of type: " + context.getClass().getName() + ". quitting flow.");
    	return false;
    }
  }
  
  public abstract boolean apply(ReportContext<Inventory, StatusReportContext> context); 
}
