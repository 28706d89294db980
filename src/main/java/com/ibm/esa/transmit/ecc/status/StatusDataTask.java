/*
 * Turns every file of a status inventory into a StatusReportData on the report. The inventory data
 * type is first mapped to a short code. Each file then gets a descriptor from an OSGi-registered
 * IDescriptorSelector, or a "Default" one. It is renamed by the descriptor's FileNameFormatter
 * from the system's machine type, model, serial and host name, with a status event posted on each
 * successful rename, and is tagged with extended attributes. The collected array is set on the
 * StatusReportContext only after the whole loop; an ECCException aborts with false and leaves it
 * unset.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportData;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.descriptor.Descriptor;
import com.ibm.esa.transmit.descriptor.FileNameFormatter;
import com.ibm.esa.transmit.descriptor.IDescriptorSelector;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.utils.CommunicatorEventHelper;
import com.ibm.esa.transmit.utils.PlatformDetectionHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

/**
 * Add status data to the status report using ECC's classes.
 *
 */
public class StatusDataTask implements ITask {
	
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
  "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  public static final Logger logger = Logger.getLogger(StatusDataTask.class.getName());
  
  /**
   * The static logger is shared, so each new instance resets its level.
   */
  public StatusDataTask() {
    logger.setLevel(LogFactory.getJavaLogLevel());
  }
  
  @SuppressWarnings("unchecked")
  public boolean apply(ICaseContext context) {
    // False when an ECCException leaves the report data unset, which stops the flow.
    return populateStatusData((ReportContext)context);
  }
  
  /**
   * Builds one StatusReportData per file, renaming each file by its descriptor's name format and
   * attaching extended attributes.
   *
   * @return false when an ECCException left the report data unset
   */
  protected boolean populateStatusData(ReportContext context) {
    if (logger.isLoggable(Level.FINE)) logger.fine("populateStatusData()");
    try {
	    Inventory statusData = (Inventory)context.getContent();
	    StatusReportContext src = (StatusReportContext)context.getReport();
	    // System properties feed both the descriptor lookup and the file names and attributes
	    // below.
	    Dictionary system = context.getSystem().getProperties();
	    List<StatusReportData> dataList = new ArrayList<StatusReportData>();
	    
	    File[] files = (File[])statusData.getData();
	    Descriptor descriptor = null;
	    
	    // Returns null when no IDescriptorSelector service is registered; every file then takes the
	    // default descriptor.
	    IDescriptorSelector selector = getSelector();
	    
	    // get data type
	    String type = statusData.getDataType();
	    // Maps full data types to short codes: "data/status/performance" becomes "PM", and both
	    // "data/status" and "data/status/audit" become "STATUS". Any other value, such as "PM"
	    // itself, passes through unchanged, and null stays null.
	    if(type != null){
	      if("data/status/performance".equals(type)){
	        type = "PM";
	      } else if("data/status/ffdc".equals(type)){
	        type = "FFDC";
	      } else if("data/status/iqyypell".equals(type)){
	        type = "IQYYPELL";
	      } else if("data/status/iqyylog".equals(type)){
	        type = "IQYYLOG";
	      } else if("data/status".equals(type) 
	                || "data/status/audit".equals(type)){
          type = "STATUS";
        }
	    }
	    
	    // add status data
	    for(int i = 0; i < files.length; i++){
	      if (logger.isLoggable(Level.FINE)) logger.fine("status data type:" + type);
	      // The lookup runs per file, so files of one type can get different descriptors by name.
	      descriptor = (selector == null) ? null : selector.getDescriptor(type, system, files[i].getName());
	      if(descriptor == null) {
	    	  // The default descriptor uses the original full data type, not the short code mapped
	    	  // above.
	    	  descriptor = new Descriptor("Default", statusData.getDataType());
	    	  if (logger.isLoggable(Level.FINE)) logger.fine("No descriptor found using default:" + statusData.getDataType());
	      }
	      if (logger.isLoggable(Level.FINE)) {
	    	  logger.fine("Found descriptorType: " + statusData.getDataType());
	    	  logger.fine("Found descriptor: " + descriptor.toString());
	      }
	      
	      // The file type is read from the file before any rename.
	      String fileType = descriptor.getFileType(files[i]);

	      // rename
	      String name = files[i].getName();
	      if (logger.isLoggable(Level.FINE)) logger.fine("File before rename is: " + name);
	      FileNameFormatter formatter = descriptor.getFileNameFormatter();
	      // These properties are cast to String, so a value of another type throws
	      // ClassCastException. Missing ones are null and flow into the name format and attributes
	      // as null.
	      String machineType = (String)system.get("system.ibm.machine.type");
        String model = (String)system.get("system.model");
        String serial = (String)system.get("system.serial");
        String hostname = (String)system.get("system.host.name");
      
        // The formatter also receives the inventory properties, and the two null arguments are
        // passed to it as they stand.
        File newFile = formatter.format(files[i], null, null, machineType, model, serial, hostname, statusData.getProperties());
	      // A rename is only attempted when the formatted name differs from the current one.
	      if(!name.equals(newFile.getName())){
	        name = newFile.getName();
	        // renameTo signals failure by returning false. Only on success is the event posted and
	        // the array entry replaced, so the report data then points at the renamed file.
	        if(files[i].renameTo(newFile)) {
	          sendRenameEvent(files[i], newFile);
	          files[i] = newFile;
	          if (logger.isLoggable(Level.FINE)) logger.fine("Succesfully renamed file to:  " + name + ", files[i].getPath() is " + files[i].getPath());
	        } else {
	          logger.log(Level.WARNING, "Failed to rename file.");
	        }
	      } else {
	        if (logger.isLoggable(Level.FINE)) logger.fine("File not renamed.");
	      }
	      
	      // Built from files[i] after any rename, with the descriptor's name as description and
	      // its value as descriptor.
	      StatusReportData data = new StatusReportData(files[i], fileType);
	      data.setDescription(descriptor.getName());
	      data.setDescriptor(descriptor.getValue());
	      if (logger.isLoggable(Level.FINE)) logger.fine("StatusReportData after creation is: " + data);
	      
	      /* ---
	       * Create extended attributes for each file.
	       */
	      List<ExtendedAttribute> extendedAttributeList = new ArrayList<ExtendedAttribute>();
	      // Attributes are added in a fixed order: filename, collectionType, Machine Type,
	      // SerialNumber and Model. Then come the attribute from
	      // PlatformDetectionHelper.getCallhomeAppId() when non-null, and the comma-joined IDs.
	      ExtendedAttribute fileNameExtendedAttribute = null;
	      if(null != name){
	        fileNameExtendedAttribute = new ExtendedAttribute("filename", name);
	        extendedAttributeList.add(fileNameExtendedAttribute);
	      }
	      ExtendedAttribute typeExtendedAttribute = new ExtendedAttribute("collectionType", descriptor.getValue());
	      if(typeExtendedAttribute != null){
	        extendedAttributeList.add(typeExtendedAttribute);
	      }
	      ExtendedAttribute machineTypeAttribute = new ExtendedAttribute("Machine Type", machineType);
	      if(machineTypeAttribute != null){
	        extendedAttributeList.add(machineTypeAttribute);
	      }
	      ExtendedAttribute serialNumberAttribute = new ExtendedAttribute("SerialNumber", serial);
	      if(machineTypeAttribute != null){
	        extendedAttributeList.add(serialNumberAttribute);
	      }
	      ExtendedAttribute modelNumberAttribute = new ExtendedAttribute("Model", model);
	      if(machineTypeAttribute != null){
	        extendedAttributeList.add(modelNumberAttribute);
	      }
	      ExtendedAttribute callhomeAppExtendedAttribute = PlatformDetectionHelper.getCallhomeAppId();
	      if(null != callhomeAppExtendedAttribute){
	        if(logger.isLoggable(Level.FINE)) logger.fine("CallHomeApp: " + callhomeAppExtendedAttribute.getAttributeValue());
	        extendedAttributeList.add(callhomeAppExtendedAttribute);
	      }
	      // The IDs are fetched and joined with commas again for every file.
	      String[] ibmIds = ECCHelper.getIBMIds();
	      String commaSeperatedIbmIds = ECCHelper.convertIBMIdsToCommaSeparatedString(ibmIds);
	      ExtendedAttribute ibmIdExtendedAttribute = new ExtendedAttribute("IBMID", commaSeperatedIbmIds);
	      if(null != ibmIdExtendedAttribute){
	        if(logger.isLoggable(Level.FINE)) logger.fine("IBMID: " + ibmIdExtendedAttribute.getAttributeValue());
	        extendedAttributeList.add(ibmIdExtendedAttribute);
	      }
	      data.setExtendedAttributes(extendedAttributeList.toArray(new ExtendedAttribute[extendedAttributeList.size()]));
	      dataList.add(data);
	      
	    }
	    // Set once for all files; an ECCException partway through leaves earlier files renamed but
	    // the report data unset.
	    src.setStatusReportData(dataList.toArray(new StatusReportData[]{}));
	    return true;
    } catch (ECCException e) {
      logger.log(Level.WARNING, "ECCException occurred in populateStatusData()", e);
      return false;
    }
  }
  
  
  /**
   * Lookup the IDescriptorSelector in the OSGI registry.
   * 
   * @return IDescriptorSelector.
   */
  protected IDescriptorSelector getSelector() {
    IDescriptorSelector selector = null;
    // Looks up the service by interface name; with none registered the reference is null and so is
    // the result.
    ServiceReference ref = Activator.context.getServiceReference(IDescriptorSelector.class.getName());
    if(ref != null)
      selector = (IDescriptorSelector)Activator.context.getService(ref);
    return selector;
  }
  
  /**
   * Send file rename event to the registered listeners.
   */
  protected void sendRenameEvent(File oldFile, File newFile) {
    // A status event carrying the old and new File objects under the keys "oldFile" and "newFile".
    IBMCommunicatorEvent event = new CommunicatorEventHelper.EventBuilder()
                                                            .status()
                                                            .setProperty("oldFile", oldFile)
                                                            .setProperty("newFile", newFile)
                                                            .build();
    CommunicatorEventHelper.notifyListeners(event);
  }
}
