/*
 * Handles the end of a status-flow task. When a task returned false or threw and a context is
 * present, it builds a failure event from the report context's system, its content and the
 * content's data type. It attaches the throwable and posts the event to listeners. Successful
 * tasks and null contexts produce no event and no log.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.utils.CommunicatorEventHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ICatchAll;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This catchall should only be invoked in the cases of unexpected
 * exceptions or failures. A notify event will be posted by this catchall.
 */
public class StatusCatchall implements ICatchAll {

  public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
  "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public static final Logger logger = Logger.getLogger(StatusCatchall.class.getName());
  
  public StatusCatchall() {
    logger.setLevel(LogFactory.getJavaLogLevel());
  }
  
  @SuppressWarnings("unchecked")
  public void onTaskComplete(boolean taskReturn, Throwable taskThrow, ICaseContext taskContext) {
    // Either failure signal is enough: taskReturn false with no throw, or taskReturn true with an
    // exception, both post an event.
    if(taskContext != null && (!taskReturn || taskThrow != null)){
      if(logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, "Status' catchall is getting invoked for " +
            "taskReturn: " + taskReturn + " and taskThrow: " + taskThrow);
      }
      // Unchecked cast: a context that is not a ReportContext throws ClassCastException here, and
      // the generic parameters are not checked at runtime.
      ReportContext<Inventory, StatusReportContext> rc = 
        (ReportContext<Inventory, StatusReportContext>) taskContext;
      // taskThrow is null when the task only returned false, and it is passed to the builder as it
      // is.
      IBMCommunicatorEvent event = new CommunicatorEventHelper.EventBuilder()
                                                              .system(rc.getSystem())
                                                              .failure()
                                                              .content(rc.getContent())
                                                              .inventory()
                                                              .descriptor(rc.getContent().getDataType())
                                                              .exception(taskThrow).build();
      CommunicatorEventHelper.notifyListeners(event);
      if(logger.isLoggable(Level.WARNING)){
        logger.log(Level.WARNING, "Status' catchall is returning.");
      }
    }
  }
}
