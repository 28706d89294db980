/*
 * Runs whole workflows through runWorkflows, as the Activator registers them. It checks which
 * workflow took a case, the report written to the outbox (read with sent), the audit messages and
 * the events in the order the listener got them. Because events holds the whole run, tests mostly
 * count from the end: the last event is the transaction event and, for status, the one before it
 * is the send result.
 */
package com.ibm.esa.transmit.ecc.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.workflow.ReportContext;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Properties;

import org.junit.Test;

/**
 * Whole runs of the status and heartbeat workflows, as the Activator registers them.
 */
public class WorkflowJobsTest extends BundleTestCase {

    @Test
    public void eachCaseRunsOnlyItsOwnWorkflow() throws Exception {
        File file = newFile("status.txt", 10);
        // Only the matching workflow gives a result; the others stay null, and an inventory type
        // runs neither.
        assertEquals("{heartbeat=null, status=true}", runWorkflows(statusCase("PrimarySystem", "data/status", file)).toString());
        assertEquals("{heartbeat=true, status=null}", runWorkflows(heartbeatCase("PrimarySystem", "ManagedSystem")).toString());
        assertEquals("{heartbeat=null, status=null}", runWorkflows(statusCase("PrimarySystem", "data/inventory/hw", file)).toString());
    }

    @Test
    public void sendsStatusDataInChunks() throws Exception {
        // Just over 5 MiB, so big splits into two chunks, file_0 and file_1, while small stays
        // one; the three file entries keep that order.
        File big = newFile("big.dat", 5 * 1024 * 1024 + 100);
        File small = newFile("small.dat", 100);
        ReportContext<Inventory, StatusReportContext> rc = statusCase("ManagedSystem", "data/status/performance", big, small);

        assertEquals(Boolean.TRUE, runWorkflows(rc).get("status"));

        Properties sent = sent(rc.getReport());
        assertEquals("ENT-MANAGED", sent.getProperty("subject.id"));
        assertEquals("server42", sent.getProperty("subject.hostName"));
        assertEquals("ENT-PRIMARY", sent.getProperty("submitter.id"));
        assertEquals("ManagedSystem", sent.getProperty("credentials"));
        assertTrue(sent.getProperty("file.0.name").matches("PM\\.9009\\.42A\\.21FEDCB\\.server42\\.big\\.dat_.*\\.file_0"));
        assertTrue(sent.getProperty("file.1.name").matches("PM\\..*\\.big\\.dat_.*\\.file_1"));
        assertTrue(sent.getProperty("file.2.name").matches("PM\\..*\\.small\\.dat_.*\\.file_0"));
        assertEquals("PMDATA", sent.getProperty("file.2.attribute.collectionType"));
        assertEquals("21FEDCB", sent.getProperty("file.2.attribute.SerialNumber"));

        // The event before last is the send result: all three files at state 0, one transaction id
        // per chunk and the two input files in their original order.
        IBMCommunicatorEvent success = events.get(events.size() - 2);
        assertEquals(IBMCommunicatorEvent.STATUS, success.getType());
        assertEquals(IBMCommunicatorEvent.SUCCESS, success.getReason());
        assertEquals("[0, 0, 0]", Collections.list(((Dictionary) success.getProperties().get("files")).elements()).toString());
        assertEquals(3, ((Dictionary) success.getProperties().get("transactionid")).size());
        assertEquals(Arrays.asList(big, small), success.getProperties().get("originalFiles"));
        Dictionary transaction = events.get(events.size() - 1).getProperties();
        assertEquals("0", transaction.get("state"));
        assertEquals("ENT-MANAGED", transaction.get("entityId"));
        assertEquals(rc.getReport().getLastTransactionId(), transaction.get("ecc-transactionid"));
        // The chunk files are gone after a successful send.
        for (File chunk : (File[]) rc.getContent().getData()) {
            assertFalse(chunk.exists());
        }
    }

    @Test
    public void sendsAHeartbeat() throws Exception {
        ReportContext<Heartbeat, StatusReportContext> rc = heartbeatCase("PrimarySystem", "ManagedSystem");

        assertEquals(Boolean.TRUE, runWorkflows(rc).get("heartbeat"));

        Properties sent = sent(rc.getReport());
        assertEquals("ENT-PRIMARY", sent.getProperty("subject.id"));
        assertEquals("ENT-MANAGED,ENT-PRIMARY", sent.getProperty("subjectEnvironment"));
        assertEquals("ManagedSystem", sent.getProperty("credentials"));
        assertEquals("Heartbeat", sent.getProperty("reasons"));
        assertEquals("[ea_heartbeat_send_success: ]", audits.toString());
        Dictionary transaction = events.get(events.size() - 1).getProperties();
        assertEquals("0", transaction.get("state"));
        assertEquals("ENT-MANAGED", transaction.get("entityId"));
    }

    @Test
    public void aFailedStatusSendTellsTheListeners() throws Exception {
        // The broken outbox makes the submit fail. The run gives three events: the second is the
        // STATUS failure with the system id and the writer's message, and the third is a catch-all
        // INVENTORY failure described by the data type.
        breakOutbox();

        assertEquals(Boolean.FALSE, runWorkflows(statusCase("ManagedSystem", "data/status/performance", newFile("a.dat", 10))).get("status"));

        assertEquals(3, events.size());
        IBMCommunicatorEvent submitFailure = events.get(1);
        assertEquals(IBMCommunicatorEvent.STATUS, submitFailure.getType());
        assertEquals(IBMCommunicatorEvent.FAILURE, submitFailure.getReason());
        assertEquals("ManagedSystem", submitFailure.getSystemId());
        assertTrue(submitFailure.getDescription().startsWith("cannot write the report"));
        IBMCommunicatorEvent catchAll = events.get(2);
        assertEquals(IBMCommunicatorEvent.INVENTORY, catchAll.getType());
        assertEquals(IBMCommunicatorEvent.FAILURE, catchAll.getReason());
        assertEquals("data/status/performance", catchAll.getDescription());
    }

    @Test
    public void aHeartbeatWithoutSystemsFailsAndIsAudited() throws Exception {
        // With no systems named, the heartbeat fails and is audited; the report never reaches a
        // state, so getState stays null.
        ReportContext<Heartbeat, StatusReportContext> rc = heartbeatCase("PrimarySystem");

        assertEquals(Boolean.FALSE, runWorkflows(rc).get("heartbeat"));

        assertEquals("[ea_heartbeat_send_failed_i: ]", audits.toString());
        assertNull(rc.getReport().getState());
    }
}
