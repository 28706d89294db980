/*
 * Deletes the inventory's data files after a successful status report for performance, PM or audit
 * data. The system property below can turn this off. When the report failed, the files are kept
 * and the joined exception messages are logged. The task always returns true, so deletion never
 * changes the flow's outcome.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ECCMessage;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusRemoveDataFilesTask implements ITask {

    public static final String copyright =
        "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static final Logger logger = Logger.getLogger(StatusRemoveDataFilesTask.class
                                                          .getName());

    public StatusRemoveDataFilesTask() {
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /* (non-Javadoc)
     * @see com.ibm.esa.workflow.ITask#apply
     * (com.ibm.esa.workflow.ICaseContext)
     */
    @Override
    public  boolean apply (ICaseContext context) {

        ReportContext<Inventory, StatusReportContext> rc = (ReportContext<Inventory, StatusReportContext>) context;
        Inventory statusData = rc.getContent();

        // An absent property means deletion is on. Any value other than exactly "true", including
        // "TRUE", turns it off.
        String prop = System.getProperty("com.ibm.esa.director.datacollection.pm.removedata");
        if (prop == null)
        {
            prop = "true";
        }

        String type = statusData.getDataType();
        if (("data/status/performance".equals(type) || 
             "PM".equals(type) ||
            "data/status/audit".equals(type)) && "true".equals(prop)) {
            StatusReportContext src = rc.getReport();
            if (logger.isLoggable(Level.INFO))
            {
                logger.info("status report status checked and it was: " + src.getState());
            }

            // Same failure test as the response handler: error state, or any attached exceptions.
            if(src.getState().equals(StatusReportContextState.error) ||
                (src.getExceptions() != null && src.getExceptions().length > 0))
            {
                logger.log(Level.WARNING, "status report error: " + getErrorDetails(src.getExceptions()));
            }
            else
            {
                // The data is cast to a File array. Return values of delete are ignored, so a file
                // that cannot be removed stays without notice.
                File[] files = (File[]) statusData.getData();

                for (File file : files)
                {
                    file.delete();
                }
            }
        }


        return true;

    }


    /**
     * Joins the non-null message texts with newlines and returns "" for a null array. The
     * separator depends on the index, not on whether text was already appended. So when only the
     * second exception has text, the result starts with a newline.
     */
    private String getErrorDetails(ECCExceptionIfc[] eccExceptions)
    {
        if (eccExceptions == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        ECCMessage eccMessage = null;
        for (int i = 0; i < eccExceptions.length; i++)
        {
            eccMessage = (eccExceptions[i] != null) ? eccExceptions[i].getECCMessage() : null;
            if (eccMessage != null && eccMessage.getText() != null)
            {
                sb.append((i > 0) ? "\n" + eccMessage.getText() : eccMessage.getText());
            }
        }
        return sb.toString();
    }
}
