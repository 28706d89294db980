package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.transmit.ecc.utils.SystemSelector;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Add credential information for the target destinations only.
 *
 */
public class StatusCredentialTask extends AbstractStatusTask {
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
    "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  public static final Logger logger = Logger.getLogger(StatusCredentialTask.class.getName());
  
  public StatusCredentialTask() {
    logger.setLevel(LogFactory.getJavaLogLevel());
  }
  
  @SuppressWarnings("unchecked")
  public boolean apply(ReportContext<Inventory, StatusReportContext> context) {
    StatusReportContext src = context.getReport();
    IResource system = context.getSystem();
    ProfileContext ecosProfile = ProfileFactory.getProfile("PrimarySystem");
    // This handle is replaced below before it is used.
    CredentialHandle credentialHandle = ecosProfile.getCredentialHandle();//todo: eliminate?
    // only need to add cred for target destinations   
    String serial = (String)new SystemSelector().getSystem("PrimarySystem").getProperties().get("system.serial");
    String sysSerial = (String)system.getProperties().get("system.serial");
    if(logger.isLoggable(Level.FINE)) {
    	logger.fine("StatusCredentialTask: serial=" + serial + " sysSerial=" + sysSerial);
    }
    // A missing serial on either side counts as not local, so credentials are then added.
    if(!isLocalSystem(serial, sysSerial))
    {
    	ProfileContext profileContext = ProfileFactory.getProfile(context.getSystemId());
    	credentialHandle = profileContext.getCredentialHandle();
      // The remote system's profile is looked up by its system id.
      src.addCredentials(new CredentialHandle[] {credentialHandle});
    }
    // Always true, so this task never stops the flow.
    return true;
  }
  
  /**
   * Compares the local system's serial number to that of the
   * specified remote system's serial number. If the two serial
   * numbers match (ignoring case), the two systems must reside on
   * the same physical hardware and hence represent the same 
   * system.
   * 
   * @param localSerial the local system's serial number.
   * @param remoteSerial the remote system's serial number.
   * @return whether if the two systems represent the same system.
   */
  protected boolean isLocalSystem(String localSerial, String remoteSerial) {
    // Case is ignored, so "ab12" and "AB12" match; null on either side never matches.
    return (localSerial == null || remoteSerial == null || 
        !localSerial.equalsIgnoreCase(remoteSerial)) ? false : true;
  }
}
