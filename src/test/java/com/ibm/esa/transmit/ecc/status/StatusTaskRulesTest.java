/*
 * Exercises each status task on its own, on cases built by statusCase and usually given a report
 * first by StatusSRCInitTask through withReport. It covers the trigger, chunking, descriptors and
 * renamed files, extended attributes, credentials, response handling, notification, data-file
 * removal and submit failure. The submitted helper builds and submits a ManagedSystem case,
 * optionally deleting one data file just before the submit so the report ends in error. Outcomes
 * are read from the report, from the outbox through sent, and from the events list.
 * Activator.context is swapped in one test and restored in a finally block because it is static
 * and later tests depend on it.
 */
package com.ibm.esa.transmit.ecc.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.ecc.statusservice.StatusReportData;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.workflow.ReportContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * The rules and error paths of the status tasks.
 */
public class StatusTaskRulesTest extends BundleTestCase {

    /**
     * 1048576 bytes, so the chunk limit used below, 5 * MiB, is 5242880 bytes.
     */
    private static final int MiB = 1024 * 1024;

    @Test
    public void triggerTakesStatusAndOtherDataButNotInventory() {
        StatusTransactionTrigger trigger = new StatusTransactionTrigger();
        // Types under data/status, data/collected and data/other are taken. Any type naming
        // inventory, even "data/hw-inventory", is refused, as are a null type and a heartbeat
        // case.
        assertTrue(trigger.trigger(statusCase("PrimarySystem", "data/status/ffdc")));
        assertTrue(trigger.trigger(statusCase("PrimarySystem", "data/collected/performance")));
        assertTrue(trigger.trigger(statusCase("PrimarySystem", "data/other")));
        assertFalse(trigger.trigger(statusCase("PrimarySystem", "data/inventory/hardware")));
        assertFalse(trigger.trigger(statusCase("PrimarySystem", "data/hw-inventory")));
        assertFalse(trigger.trigger(statusCase("PrimarySystem", null)));
        assertFalse(trigger.trigger(heartbeatCase("PrimarySystem", "ManagedSystem")));
    }

    @Test
    public void chunksHoldAtMostFiveMiBOfInputInOrder() throws Exception {
        StatusDataChunkingTask task = new StatusDataChunkingTask();
        // An empty file gives no chunk at all, not one empty chunk. Exactly 5 MiB fits in one
        // chunk, and a single byte more needs two. Gunzipping the chunks in list order must give
        // back the original bytes.
        assertEquals(0, task.splitFile(newFile("empty.dat", 0)).size());
        File exact = newFile("exact.dat", 5 * MiB);
        List<File> one = task.splitFile(exact);
        assertEquals(1, one.size());
        assertArrayEquals(Files.readAllBytes(exact.toPath()), gunzip(one));
        File over = newFile("over.dat", 5 * MiB + 1);
        List<File> two = task.splitFile(over);
        assertEquals(2, two.size());
        assertArrayEquals(Files.readAllBytes(over.toPath()), gunzip(two));
    }

    @Test
    public void onlyPerformancePmAndAuditDataAreChunked() throws Exception {
        // An ffdc case keeps its data array and gets no originalFiles property, while an audit
        // case has its first file replaced by a chunk.
        File file = newFile("ffdc.dat", 10);
        ReportContext<Inventory, StatusReportContext> ffdc = statusCase("PrimarySystem", "data/status/ffdc", file);
        new StatusDataChunkingTask().apply(ffdc);
        assertArrayEquals(new File[] { file }, (File[]) ffdc.getContent().getData());
        assertNull(ffdc.getContent().getProperties().get("originalFiles"));

        ReportContext<Inventory, StatusReportContext> audit = statusCase("PrimarySystem", "data/status/audit", file);
        new StatusDataChunkingTask().apply(audit);
        assertFalse(file.equals(((File[]) audit.getContent().getData())[0]));

        // A relative path in the working directory, expected not to exist.
        File gone = new File("gone.dat");
        ReportContext<Inventory, StatusReportContext> unreadable = statusCase("PrimarySystem", "data/status/performance", file, gone);
        // One unreadable file makes the task return false, and the case keeps its original files
        // untouched.
        assertFalse(new StatusDataChunkingTask().apply(unreadable));
        assertArrayEquals(new File[] { file, gone }, (File[]) unreadable.getContent().getData());
    }

    @Test
    public void dataTypesMapToTheirDescriptorsAndFilesAreRenamed() throws Exception {
        // Each row is a type, the descriptor it should get and the prefix of the new file name.
        // The name joins the prefix with ManagedSystem's machine type, model, serial and host,
        // then the old name, e.g. data/status/performance gives
        // "PM.9009.42A.21FEDCB.server42.x.log". Both data/status and data/status/audit give
        // STATUS.
        String[][] types = { { "data/status/performance", "PMDATA", "PM" }, { "data/status/ffdc", "FFDC", "FFDC" },
                { "data/status/iqyypell", "IQYYPELL", "IQYYPELL" }, { "data/status/iqyylog", "IQYYLOG", "IQYYLOG" },
                { "data/status", "STATUS", "STATUS" }, { "data/status/audit", "STATUS", "STATUS" } };
        for (String[] type : types) {
            StatusReportData data = populate("ManagedSystem", type[0], newFile("x.log", 5));
            assertEquals(type[0], type[1], data.getDescriptor());
            assertEquals(type[2] + ".9009.42A.21FEDCB.server42.x.log", data.getStatusReportFile().getName());
            assertTrue(data.getStatusReportFile().exists());
            // The renamed file must exist on disk, and its new name is also sent as the "filename"
            // attribute.
            assertEquals(data.getStatusReportFile().getName(), attribute(data, "filename"));
        }
    }

    @Test
    public void anUnlistedTypeOrAMissingSelectorGivesTheDefaultDescriptor() throws Exception {
        // A type missing from the table keeps its type string as the descriptor and its file keeps
        // its name.
        StatusReportData data = populate("ManagedSystem", "data/status/grab-logs", newFile("grab.log", 5));
        assertEquals("data/status/grab-logs", data.getDescriptor());
        assertEquals("grab.log", data.getStatusReportFile().getName());

        // A registry in which no descriptor selector is registered.
        BundleContext registry = Activator.context;
        // The proxy answers null to every BundleContext call, so no service is found and even ffdc
        // falls back to its type string. Activator.context is static, so it is restored in
        // finally, or every later test would run without services.
        Activator.context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null);
        try {
            assertEquals("data/status/ffdc", populate("ManagedSystem", "data/status/ffdc", newFile("y.log", 5)).getDescriptor());
        } finally {
            Activator.context = registry;
        }
    }

    @Test
    public void aMissingFileLeavesTheReportWithoutData() throws Exception {
        ReportContext<Inventory, StatusReportContext> rc = withReport(statusCase("ManagedSystem", "data/status", new File("gone.txt")));
        new StatusDataTask().apply(rc);
        // The report data is left null, not an empty array.
        assertNull(rc.getReport().getStatusReportData());
    }

    @Test
    public void credentialsAreAddedForRemoteSystemsOnly() throws Exception {
        // This file stays in the shared systems folder for the rest of the class. Its id is
        // ManagedSystem, but its serial matches PrimarySystem's apart from case, and the expected
        // empty credentials show that it counts as local.
        write(new File(System.getProperty("systems.dir"), "LocalAlias.properties"), "system.id=ManagedSystem\nsystem.serial=10abcde\n");
        assertEquals("", sentCredentials("LocalAlias"));
        assertEquals("ManagedSystem", sentCredentials("ManagedSystem"));
    }

    @Test
    public void grabLogsAndInventoryAttributesAreAdded() throws Exception {
        ReportContext<Inventory, StatusReportContext> rc = withReport(statusCase("ManagedSystem", "data/status/grab-logs",
                newFile("a.log", 5), newFile("b.log", 5)));
        // The collector's own attributes go in under "ExtendedAttributes"; a grab-logs case must
        // keep Source and also gain the component, version and Division values checked below on
        // every data item.
        Hashtable<String, String> own = new Hashtable<String, String>();
        own.put("Source", "collector");
        rc.getContent().getProperties().put("ExtendedAttributes", own);
        new StatusDataTask().apply(rc);
        new StatusExtendedAttributesTask().apply(rc);
        for (StatusReportData data : rc.getReport().getStatusReportData()) {
            assertEquals("collector", attribute(data, "Source"));
            assertEquals("5765DRX", attribute(data, "component"));
            assertEquals("100", attribute(data, "version"));
            assertEquals("13", attribute(data, "Division"));
        }

        ReportContext<Inventory, StatusReportContext> ffdc = withReport(statusCase("ManagedSystem", "data/status/ffdc", newFile("c.log", 5)));
        new StatusDataTask().apply(ffdc);
        new StatusExtendedAttributesTask().apply(ffdc);
        // An ffdc case gets no component attribute.
        assertNull(attribute(ffdc.getReport().getStatusReportData()[0], "component"));
    }

    @Test
    public void fileStatesAndTransactionIdsFollowTheSubmit() throws Exception {
        File gone = newFile("gone.log", 5);
        File kept = newFile("kept.log", 5);
        ReportContext<Inventory, StatusReportContext> rc = submitted("data/status/grab-logs", gone, kept);
        StatusHandleResponseTask task = new StatusHandleResponseTask();
        // After a submit, the file deleted beforehand maps to 1 and the sent file to 0; only the
        // sent file has a transaction id.
        Dictionary<File, Integer> states = task.getFileUploadStatus(rc.getReport());
        assertEquals(Integer.valueOf(1), states.get(gone));
        assertEquals(Integer.valueOf(0), states.get(kept));
        Dictionary<String, File> ids = task.getTransactionIds(rc.getReport());
        assertEquals(1, ids.size());
        assertEquals(kept, ids.elements().nextElement());

        // apply still returns true, but it reports the lost file as a FAILURE event whose
        // exception names gone.log.
        assertTrue(task.apply(rc));
        IBMCommunicatorEvent failure = events.get(events.size() - 1);
        assertEquals(IBMCommunicatorEvent.FAILURE, failure.getReason());
        assertTrue(failure.getException().getMessage().contains("gone.log"));

        ReportContext<Inventory, StatusReportContext> unsent = withReport(statusCase("ManagedSystem", "data/status/grab-logs", newFile("new.log", 5)));
        new StatusDataTask().apply(unsent);
        // A report that was never submitted gives 999 for its file.
        assertEquals(Integer.valueOf(999), task.getFileUploadStatus(unsent.getReport()).elements().nextElement());

        ReportContext<Inventory, StatusReportContext> silent = statusCase("ManagedSystem", "data/status");
        // A bare report whose only behaviour is the error state, put under "report" in place of
        // StatusSRCInitTask.
        silent.getProperties().put("report", new StatusReportContext() {
            public StatusReportContextState getState() {
                return StatusReportContextState.error;
            }
        });
        // Cleared so that index 0 is this apply's own event: even with no files, an error report
        // yields a FAILURE.
        events.clear();
        assertTrue(task.apply(silent));
        assertEquals(IBMCommunicatorEvent.FAILURE, events.get(0).getReason());
    }

    @Test
    public void transactionStateIsFailedUnlessTheReportCompleted() throws Exception {
        ReportContext<Inventory, StatusReportContext> rc = submitted("data/status", newFile("gone.log", 5));

        // A report that ended in error makes the task return false; the transaction event still
        // carries the entity and the report's last transaction id, with state "1".
        assertFalse(new StatusNotificationTask().apply(rc));

        Dictionary transaction = events.get(events.size() - 1).getProperties();
        assertEquals("1", transaction.get("state"));
        assertEquals("ENT-MANAGED", transaction.get("entityId"));
        assertEquals(rc.getReport().getLastTransactionId(), transaction.get("ecc-transactionid"));
    }

    @Test
    public void sentDataFilesAreRemovedUnlessKeptOrFailed() throws Exception {
        // In order: removedata=false keeps a performance file; a performance case with a lost file
        // keeps the rest; a plain data/status file is kept; and a performance case that sent
        // everything, with the property cleared, loses its file.
        System.setProperty("com.ibm.esa.director.datacollection.pm.removedata", "false");
        assertTrue(removeDataFiles(submitted("data/status/performance", null, newFile("p.dat", 5))));
        System.clearProperty("com.ibm.esa.director.datacollection.pm.removedata");
        assertTrue(removeDataFiles(submitted("data/status/performance", newFile("q.dat", 5), newFile("r.dat", 5))));
        assertTrue(removeDataFiles(submitted("data/status", null, newFile("s.dat", 5))));
        assertFalse(removeDataFiles(submitted("data/status/performance", null, newFile("t.dat", 5))));
    }

    @Test
    public void submitFailuresOfIqyyDataAreDescribedByTheirType() throws Exception {
        // No files are needed; with the outbox broken, the submit fails and the failure event is
        // described by the data type.
        breakOutbox();
        ReportContext<Inventory, StatusReportContext> rc = withReport(statusCase("ManagedSystem", "data/status/iqyylog"));
        rc.getReport().setSubject(identity("ENT-MANAGED"));

        assertFalse(new StatusSubmitReportTask().apply(rc));

        assertEquals("data/status/iqyylog", events.get(0).getDescription());
    }

    /**
     * A submitted case of ManagedSystem; the lost file, when given, is deleted just before the
     * submit, so that the report ends in error.
     */
    private static ReportContext<Inventory, StatusReportContext> submitted(String type, File lost, File... files) throws Exception {
        // The lost file is put first, so that index 0 of the data array is the one deleted after
        // StatusDataTask has built the report data and before submit.
        List<File> all = new ArrayList<File>(Arrays.asList(files));
        if (lost != null) {
            all.add(0, lost);
        }
        ReportContext<Inventory, StatusReportContext> rc = withReport(statusCase("ManagedSystem", type, all.toArray(new File[0])));
        new StatusDataTask().apply(rc);
        rc.getReport().setSubject(identity("ENT-MANAGED"));
        if (lost != null) {
            ((File[]) rc.getContent().getData())[0].delete();
        }
        rc.getReport().submit();
        return rc;
    }

    /**
     * @return whether the last data file is still there after the task
     */
    private static boolean removeDataFiles(ReportContext<Inventory, StatusReportContext> rc) {
        // The last file is never the lost one, so its existence shows only whether the task
        // removed the files.
        new StatusRemoveDataFilesTask().apply(rc);
        File[] files = (File[]) rc.getContent().getData();
        return files[files.length - 1].exists();
    }

    private static String sentCredentials(String system) throws Exception {
        ReportContext<Inventory, StatusReportContext> rc = withReport(statusCase(system, "data/status"));
        new StatusCredentialTask().apply(rc);
        rc.getReport().setSubject(identity("ENT-MANAGED"));
        rc.getReport().submit();
        // Returns the "credentials" entry of the report actually written to the outbox.
        return sent(rc.getReport()).getProperty("credentials");
    }

    private static StatusReportData populate(String system, String type, File file) {
        ReportContext<Inventory, StatusReportContext> rc = withReport(statusCase(system, type, file));
        new StatusDataTask().apply(rc);
        // Returns only the first data item, which is the given file's.
        return rc.getReport().getStatusReportData()[0];
    }

    private static ReportContext<Inventory, StatusReportContext> withReport(ReportContext<Inventory, StatusReportContext> rc) {
        new StatusSRCInitTask().apply(rc);
        return rc;
    }

    private static Identity identity(String id) {
        Identity identity = new Identity();
        identity.setId(id);
        return identity;
    }

    private static String attribute(StatusReportData data, String name) {
        // Linear scan that returns the first attribute with this name, or null when there is none.
        for (ExtendedAttribute attribute : data.getExtendedAttributes()) {
            if (name.equals(attribute.getAttributeName())) {
                return attribute.getAttributeValue();
            }
        }
        return null;
    }

    private static byte[] gunzip(List<File> chunks) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (File chunk : chunks) {
            // Each chunk is a separate gzip stream; they are decompressed in list order and
            // appended into one array.
            try (InputStream in = new GZIPInputStream(new FileInputStream(chunk))) {
                in.transferTo(out);
            }
        }
        return out.toByteArray();
    }
}
