/*
 * Builds one list of extended attributes and appends it to every status report data entry of the
 * report. The list draws on three sources: the inventory's "ExtendedAttributes" table, machine
 * details on PPC, SDMC or FRM systems, and Purescale solution data. Each entry keeps its own
 * attributes first and gets the shared list after them. Entries whose descriptor contains
 * "grab-logs" also get component, version and Division attributes, but only when no Purescale
 * solution was found. The task always returns true.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportData;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.utils.PlatformDetectionHelper;
import com.ibm.esa.utils.Version;
import com.ibm.esa.workflow.ReportContext;
import com.ibm.sysmgmt.core.runtime.SystemEnvironment;
import com.ibm.sysmgmt.core.runtime.SystemRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusExtendedAttributesTask extends AbstractStatusTask {

	public static final String copyright =
		"Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" +
		"(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public static final Logger logger = Logger.getLogger(StatusExtendedAttributesTask.class.getName());

	public StatusExtendedAttributesTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean apply(final ReportContext<Inventory, StatusReportContext> context) {

		// Get the status report context from the report itself.
		final StatusReportContext src = context.getReport();

		// Pull the extended attributes from the inventory.
		final Inventory statusData = context.getContent();
		// The cast is to Hashtable, so a property of another Dictionary type throws
		// ClassCastException. A missing property gives null and skips the loop. Because Hashtable
		// holds no null keys or values, every pair read below has both.
		final Dictionary<String,String> extendedAttributes = (Hashtable<String,String>)
			statusData.getProperties().get("ExtendedAttributes");
		final List<ExtendedAttribute> attribList = new ArrayList<ExtendedAttribute>();

		// Set in the Purescale branch and read in the per-entry loop, where it keeps the
		// "grab-logs" attributes off.
		boolean inSsmPurescale = false;

		if (extendedAttributes != null) {
			final Enumeration<String> keys = extendedAttributes.keys();
			// Hashtable enumeration follows the table's internal order, not insertion order, so
			// attribute order is not fixed.
			while (keys.hasMoreElements()) {
				final String key = keys.nextElement();
				final String value = extendedAttributes.get(key);

				// Add the key:value pair to the list, as an ExtendedAttribute.
				final ExtendedAttribute ea = new ExtendedAttribute(key, value);
				if (logger.isLoggable(Level.INFO))
					logger.info("ExtendedAttribute: " + key + "=" + value);

				attribList.add(ea);
			}
		}

		// Add machine type, model and serial number extended attributes.
		final Dictionary system = context.getSystem().getProperties();
		// A missing system property becomes a null attribute value, and a non-String value makes
		// the cast throw ClassCastException.
		if (PlatformDetectionHelper.isPPC(system)) {
			Object type = system.get("system.ibm.machine.type");
			ExtendedAttribute ea = new ExtendedAttribute("Machine Type", (String)type);
			attribList.add(ea);
			Object model = system.get("system.ibm.machine.model");
			ExtendedAttribute emodel = new ExtendedAttribute("Model", (String)model);
			attribList.add(emodel);
			Object serial = system.get("system.serial");
			ExtendedAttribute eserial = new ExtendedAttribute("SerialNumber", (String)serial);
			attribList.add(eserial);
		}

		// Add Machine Type Extended Attributes
		if (PlatformDetectionHelper.isInSDMC() || PlatformDetectionHelper.isInFRM()) {
			String machineType = null;
			SystemEnvironment sysEnvironment = null;
			// Any Throwable from the runtime lookup is swallowed and leaves machineType null, so
			// only the PID attribute is added.
			try {
				SystemRuntime runtime = SystemRuntime.getRuntime();
				sysEnvironment = runtime.getEnvironment();
				machineType = sysEnvironment.getMachineType();
			}
			catch (Throwable t) {
				// Do nothing
			}
			// Add the Machine Type to the extended attributes
			if (machineType != null) {
				ExtendedAttribute ea = new ExtendedAttribute("Machine Type", machineType);
				attribList.add(ea);
			}

			// Create extended attribute with PID Number
			ExtendedAttribute ea = new ExtendedAttribute("PID", "5765DRX");
			attribList.add(ea);
		}

		if(PlatformDetectionHelper.isInPurescaleSolution()){
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("StatusExtendedAttributesTask found Purescale solution.");
			}
			// The flag is set before the solution data lookup, so the "grab-logs" attributes stay
			// off even when that lookup fails or returns nothing.
			inSsmPurescale = true;
			Dictionary solutionData = null;
			try{
				solutionData = PlatformDetectionHelper.getSolutionData("Purescale");
			}catch(Exception e){
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "StatusExtendedAttributesTask had an exception getting solution data.", e);
				}
			}
			// A failed lookup or an empty dictionary adds none of the component, version or
			// Division attributes.
			if(solutionData!=null && solutionData.size()>0){
				String component = (String) solutionData.get("KEY_SOLUTION_SOFTWARE_COMPONENT_ID");
				ExtendedAttribute compId = new ExtendedAttribute("component", component);
				attribList.add(compId);
				String version  = (String) solutionData.get("KEY_SOLUTION_SUBJECT_VERSION");
				ExtendedAttribute versionEa = new ExtendedAttribute("version", version);
				attribList.add(versionEa);
				String division = "75";
				ExtendedAttribute divisionEa = new ExtendedAttribute("Division", division);
				attribList.add(divisionEa);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("StatusExtendedAttributesTask found component: " +component +" version: " +version +" division: " +division );
				}
			}
			
		}
		
		
		// Append the extendedAttributes to the status report data objects.
		final StatusReportData[] srd = src.getStatusReportData();
		// Each entry gets a new list, so the shared attribList is never changed by appending the
		// per-entry "grab-logs" attributes.
		for (final StatusReportData statusReportData : srd) {
			final List<ExtendedAttribute> combinedAttribList = new ArrayList<ExtendedAttribute>();
			combinedAttribList.addAll(Arrays.asList(statusReportData.getExtendedAttributes()));
			combinedAttribList.addAll(attribList);
			// In a Purescale solution the DRX extended attributes are not set.
			if (!inSsmPurescale && statusReportData.getDescriptor().contains("grab-logs")){ 
				String componentString = "5765DRX";
				String divisionString = "13";
				
				Version base = Version.baseVersion();
				// The leading "" makes this string concatenation rather than int addition. For
				// example, major 4, release 1, maintenance 2 gives "412" rather than 7.
				String versionString = ""+base.getMajor() + base.getRelease() + base.getMaintenance();
				ExtendedAttribute compId = new ExtendedAttribute("component", componentString);
				ExtendedAttribute versionEa = new ExtendedAttribute("version", versionString);
				ExtendedAttribute divisionEa = new ExtendedAttribute("Division", divisionString);
				combinedAttribList.add(compId);
				combinedAttribList.add(versionEa);
				combinedAttribList.add(divisionEa);
			}
			// This replaces the entry's array with the combined one, so running the task again on
			// the same report appends the attributes a second time.
			statusReportData.setExtendedAttributes(
					combinedAttribList.toArray(new ExtendedAttribute[combinedAttribList.size()]));
		}

		return true;
	}
}
