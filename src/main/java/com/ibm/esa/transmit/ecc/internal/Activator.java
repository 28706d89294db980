/*
 * Wires the bundle together when the framework starts it. It keeps the bundle context in a static
 * field for code that looks up services later, then registers the descriptor selector and two
 * workflows. Each workflow has its own trigger, ordered tasks, catch-all and validator. Callers
 * tell the two workflow services apart by their name property. Stopping only clears the static
 * context.
 */
package com.ibm.esa.transmit.ecc.internal;

import com.ibm.esa.transmit.descriptor.DescriptorSelector;
import com.ibm.esa.transmit.descriptor.IDescriptorSelector;
import com.ibm.esa.transmit.ecc.status.StatusCatchall;
import com.ibm.esa.transmit.ecc.status.StatusCredentialTask;
import com.ibm.esa.transmit.ecc.status.StatusDataChunkingTask;
import com.ibm.esa.transmit.ecc.status.StatusDataTask;
import com.ibm.esa.transmit.ecc.status.StatusExtendedAttributesTask;
import com.ibm.esa.transmit.ecc.status.StatusHandleResponseTask;
import com.ibm.esa.transmit.ecc.status.StatusNotificationTask;
import com.ibm.esa.transmit.ecc.status.StatusRemoveDataFilesTask;
import com.ibm.esa.transmit.ecc.status.StatusSRCInitTask;
import com.ibm.esa.transmit.ecc.status.StatusSubjectTask;
import com.ibm.esa.transmit.ecc.status.StatusSubmitReportTask;
import com.ibm.esa.transmit.ecc.status.StatusSubmitterTask;
import com.ibm.esa.transmit.ecc.status.StatusTransactionTrigger;
import com.ibm.esa.transmit.ecc.status.StatusValidator;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatCatchAll;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatCredentialsTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatHandleResponseTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatNotificationTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatSubjectTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatSubmitTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatTransactionTrigger;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatValidator;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.Workflow;

import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the bundle: registers the descriptor selector and the status and heartbeat workflows as
 * services, under the property {@code name}.
 */
public class Activator implements BundleActivator {

    /**
     * CommunicatorEventHelper reads this on every notification, so events can be delivered only
     * between start and stop; at any other time it is null.
     */
    public static BundleContext context;

    /**
     * One recording service for the whole class, handed to every caller of
     * getTransmitRecordingService.
     */
    private static final TransmitRecordingService recordingService = new TransmitRecordingService();

    @Override
    public void start(BundleContext bundleContext) {
        context = bundleContext;
        bundleContext.registerService(IDescriptorSelector.class, new DescriptorSelector(), null);
        // Tasks run in array order, and a run ends at the first task that returns false or throws.
        // Each task therefore runs only after every earlier one has succeeded on the same context.
        bundleContext.registerService(Workflow.class, new Workflow(new StatusTransactionTrigger(),
                new ITask[] { new StatusSRCInitTask(), new StatusSubjectTask(), new StatusSubmitterTask(),
                        new StatusCredentialTask(), new StatusDataChunkingTask(), new StatusDataTask(),
                        new StatusExtendedAttributesTask(), new StatusSubmitReportTask(),
                        new StatusHandleResponseTask(), new StatusNotificationTask(),
                        new StatusRemoveDataFilesTask() },
                new StatusCatchall(), new StatusValidator()), FrameworkUtil.asDictionary(Map.of("name", "status")));
        // The heartbeat workflow begins with its own StatusSRCInitTask instance, the same first
        // step as the status workflow, and uses heartbeat tasks for the rest.
        bundleContext.registerService(Workflow.class, new Workflow(new HeartbeatTransactionTrigger(),
                new ITask[] { new StatusSRCInitTask(), new HeartbeatSubjectTask(), new HeartbeatCredentialsTask(),
                        new HeartbeatSubmitTask(), new HeartbeatHandleResponseTask(),
                        new HeartbeatNotificationTask() },
                new HeartbeatCatchAll(), new HeartbeatValidator()), FrameworkUtil.asDictionary(Map.of("name", "heartbeat")));
    }

    @Override
    public void stop(BundleContext bundleContext) {
        // From here on, notifyListeners has no context to look listeners up in.
        context = null;
    }

    public static TransmitRecordingService getTransmitRecordingService() {
        return recordingService;
    }
}
