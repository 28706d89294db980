/*
 * Applies the heartbeat tasks one by one instead of through the workflow, so each rule can be
 * checked on its own. Every case comes from prepared, which builds it with heartbeatCase and gives
 * it a report through StatusSRCInitTask. The subject, credentials and notification tasks are then
 * applied in the order each test needs. Results are read from the report's subject and subject
 * environment, the audits list and the last event the listener received.
 */
package com.ibm.esa.transmit.ecc.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatCredentialsTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatNotificationTask;
import com.ibm.esa.transmit.ecc.status.heartbeat.HeartbeatSubjectTask;
import com.ibm.esa.workflow.ReportContext;

import java.util.Arrays;
import java.util.Dictionary;

import org.junit.Test;

/**
 * The rules and error paths of the heartbeat tasks.
 */
public class HeartbeatTaskRulesTest extends BundleTestCase {

    @Test
    public void onAnHmcTheSubjectIsTheFirstSystemsEntity() {
        // isHMC is cleared again by clearSettings. With ManagedSystem listed first, the subject is
        // ENT-MANAGED rather than the case system's entity; with no ids, the task returns false.
        System.setProperty("isHMC", "true");
        ReportContext<Heartbeat, StatusReportContext> rc = prepared("PrimarySystem", "ManagedSystem", "PrimarySystem");
        assertTrue(new HeartbeatSubjectTask().apply(rc));
        assertEquals("ENT-MANAGED", rc.getReport().getSubject().getId());

        assertFalse(new HeartbeatSubjectTask().apply(prepared("PrimarySystem")));
    }

    @Test
    public void subjectEnvironmentSkipsUnknownSystemsAndHoldsTheSubjectOnce() {
        // Unknown has no properties file and gives nothing; the two PrimarySystem ids and the
        // subject collapse into one ENT-PRIMARY, leaving [ENT-MANAGED, ENT-PRIMARY].
        ReportContext<Heartbeat, StatusReportContext> rc = prepared("PrimarySystem", "Unknown", "ManagedSystem", "PrimarySystem");
        new HeartbeatSubjectTask().apply(rc);
        assertTrue(new HeartbeatCredentialsTask().apply(rc));
        assertEquals("[ENT-MANAGED, ENT-PRIMARY]", ids(rc.getReport().getSubjectEnvironment()));
    }

    @Test
    public void transactionEntityIsTheOtherSystemOfAnEnvironmentOfTwo() throws Exception {
        // The environment is PrimarySystem plus the given system, so ManagedSystem yields
        // ENT-MANAGED; when both ids are PrimarySystem, the entity is ENT-PRIMARY.
        assertEquals("ENT-MANAGED", notifiedEntity("ManagedSystem"));
        assertEquals("ENT-PRIMARY", notifiedEntity("PrimarySystem"));
    }

    @Test
    public void aFailedSubmitIsAuditedAndTheTransactionFailed() throws Exception {
        // The broken outbox makes submit throw; the exception is swallowed so the notification
        // task meets a report whose submit failed.
        breakOutbox();
        ReportContext<Heartbeat, StatusReportContext> rc = prepared("PrimarySystem", "ManagedSystem");
        new HeartbeatSubjectTask().apply(rc);
        try {
            rc.getReport().submit();
        } catch (Exception expected) {
        }

        assertFalse(new HeartbeatNotificationTask().apply(rc));

        assertEquals("[ea_heartbeat_send_failed_i: ]", audits.toString());
        // The last event is the transaction event: state "1" marks it failed, and it carries no
        // entityId.
        Dictionary transaction = events.get(events.size() - 1).getProperties();
        assertEquals("1", transaction.get("state"));
        assertNull(transaction.get("entityId"));
    }

    /**
     * Runs subject, credentials, a real submit and notification in that order, and returns the
     * entityId of the resulting transaction event.
     */
    private static String notifiedEntity(String system) throws Exception {
        ReportContext<Heartbeat, StatusReportContext> rc = prepared("PrimarySystem", system);
        new HeartbeatSubjectTask().apply(rc);
        new HeartbeatCredentialsTask().apply(rc);
        rc.getReport().submit();
        assertTrue(new HeartbeatNotificationTask().apply(rc));
        return (String) events.get(events.size() - 1).getProperties().get("entityId");
    }

    private static ReportContext<Heartbeat, StatusReportContext> prepared(String system, String... ids) {
        ReportContext<Heartbeat, StatusReportContext> rc = heartbeatCase(system, ids);
        // Gives the case the StatusReportContext that rc.getReport() returns in the tests.
        new StatusSRCInitTask().apply(rc);
        return rc;
    }

    private static String ids(Identity[] identities) {
        // Reduces identities to their ids, so that a whole environment compares as a single
        // string.
        return Arrays.toString(Arrays.stream(identities).map(Identity::getId).toArray());
    }
}
