/*
 * Starts an OSGi framework once per test class, runs the Activator's start on its context and
 * registers a listener that appends every communicator event to the shared events list. A static
 * log handler likewise appends every audit message to audits. System and profile property files
 * are written into a class-level temporary folder, and their locations are published as the system
 * properties systems.dir and ecc.home before the framework starts. Subclasses build cases with
 * statusCase or heartbeatCase, apply tasks or call runWorkflows, and then read the outbox through
 * sent. Both lists and the changed system properties are reset around each test, so one test's
 * records and settings don't reach the next.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.comm.ICommunicatorListener;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.utils.SystemSelector;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ReportContext;
import com.ibm.esa.workflow.Workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Runs the bundle as the loading program does: Equinox, the Activator and a listener, on systems
 * and profiles written into a temporary folder. PrimarySystem and ManagedSystem differ in serial.
 */
public abstract class BundleTestCase {

    /**
     * Static, so JUnit creates it before startBundle and deletes it after stopBundle; the fixed
     * folder names "systems", "ecc" and "equinox" can be made only once per class run.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the listener registered in startBundle; tests take the most recent event as
     * events.get(events.size() - 1).
     */
    protected static final List<IBMCommunicatorEvent> events = new ArrayList<IBMCommunicatorEvent>();
    /**
     * Holds only the raw message of each audit record, without formatting, so tests compare
     * strings such as "[ea_heartbeat_send_success: ]".
     */
    protected static final List<String> audits = new ArrayList<String>();
    private static Framework framework;
    /**
     * The ecc home made at class start; clearSettings points ecc.home back here after breakOutbox
     * has moved it.
     */
    private static File ecc;

    static {
        // Runs once, when the class is initialised, so only one handler is added however many
        // subclasses run and no audit is recorded twice.
        AuditLogManager.logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                audits.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
    }

    @BeforeClass
    public static void startBundle() throws Exception {
        File systems = folder.newFolder("systems");
        ecc = folder.newFolder("ecc");
        // Tests build expected names from these values, e.g. ManagedSystem's type, model, serial
        // and host give "9009.42A.21FEDCB.server42".
        write(new File(systems, "PrimarySystem.properties"), "system.id=PrimarySystem\nsystem.serial=10ABCDE\n"
                + "system.host.name=console01\nsystem.model=MR9\nsystem.ibm.machine.type=7042\n");
        write(new File(systems, "ManagedSystem.properties"), "system.id=ManagedSystem\nsystem.serial=21FEDCB\n"
                + "system.host.name=server42\nsystem.model=42A\nsystem.ibm.machine.type=9009\n");
        // Entity ids are keyed by system id; default.properties gives the same entity as
        // PrimarySystem, and tests expect ENT-PRIMARY as the submitter.
        write(new File(ecc, "profiles/PrimarySystem.properties"), "entityId=ENT-PRIMARY\n");
        write(new File(ecc, "profiles/default.properties"), "entityId=ENT-PRIMARY\n");
        write(new File(ecc, "profiles/ManagedSystem.properties"), "entityId=ENT-MANAGED\n");
        // Set before the Activator starts; sent and breakOutbox also read ecc.home from here, so
        // the property always names the current outbox root.
        System.setProperty("systems.dir", systems.getPath());
        System.setProperty("ecc.home", ecc.getPath());
        // Takes the first FrameworkFactory on the class path, and throws if there is none; storage
        // lives in the temporary folder and is wiped on first init, so no state survives from an
        // earlier run.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
                "org.osgi.framework.storage", folder.newFolder("equinox").getPath(),
                "org.osgi.framework.storage.clean", "onFirstInit"));
        framework.start();
        // Started with the framework's own bundle context, so the workflows it registers are the
        // ones runWorkflows finds through that same context.
        new Activator().start(framework.getBundleContext());
        // The method reference stands in for the listener interface's single method, so each event
        // it receives is appended to events; no service properties are given.
        framework.getBundleContext().registerService(ICommunicatorListener.class, events::add, null);
    }

    @AfterClass
    public static void stopBundle() throws Exception {
        // Waits up to ten seconds for the framework to stop before the temporary folder is
        // removed.
        framework.stop();
        framework.waitForStop(10000);
    }

    @Before
    public void clearRecords() {
        // The lists are static and shared by every test, so they are emptied first; tests can then
        // count events from zero.
        events.clear();
        audits.clear();
    }

    @After
    public void clearSettings() {
        // Undoes breakOutbox and clears the flags some tests set, so the next test sees the
        // original home and defaults.
        System.setProperty("ecc.home", ecc.getPath());
        System.clearProperty("isHMC");
        System.clearProperty("com.ibm.esa.director.datacollection.pm.removedata");
    }

    /**
     * Makes the outbox unwritable: a plain file stands where it should be.
     */
    protected static void breakOutbox() throws IOException {
        // Copies each profile into a fresh home so entity lookups still succeed, then writes an
        // empty plain file named outbox; any submit that needs an outbox directory under this home
        // then fails.
        File broken = folder.newFolder();
        for (File profile : new File(ecc, "profiles").listFiles()) {
            write(new File(broken, "profiles/" + profile.getName()), new String(Files.readAllBytes(profile.toPath())));
        }
        write(new File(broken, "outbox"), "");
        System.setProperty("ecc.home", broken.getPath());
    }

    /**
     * Hands the case to every registered workflow, as the loading program does.
     *
     * @return each workflow's result by name, null for those that did not run
     */
    protected static Map<String, Boolean> runWorkflows(ICaseContext context) throws Exception {
        // Each registered Workflow is run once on the same context. The TreeMap sorts by name, so
        // toString is stable, e.g. "{heartbeat=null, status=true}"; a workflow that returns null
        // for a case it did not run keeps that null.
        BundleContext bundle = framework.getBundleContext();
        Map<String, Boolean> results = new TreeMap<String, Boolean>();
        for (ServiceReference<Workflow> ref : bundle.getServiceReferences(Workflow.class, null)) {
            results.put((String) ref.getProperty("name"), bundle.getService(ref).run(context));
        }
        return results;
    }

    /**
     * The system is looked up by id through SystemSelector; the type may be null, and the
     * transaction id is fixed at "T-1".
     */
    protected static ReportContext<Inventory, StatusReportContext> statusCase(String system, String type, File... files) {
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put("transaction.id", "T-1");
        return new ReportContext<Inventory, StatusReportContext>(new Inventory(type, files, properties),
                new SystemSelector().getSystem(system));
    }

    /**
     * ids names the systems of the heartbeat's environment; none may be given, and the transaction
     * id is fixed at "T-2".
     */
    protected static ReportContext<Heartbeat, StatusReportContext> heartbeatCase(String system, String... ids) {
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put("transaction.id", "T-2");
        return new ReportContext<Heartbeat, StatusReportContext>(new Heartbeat(ids, properties),
                new SystemSelector().getSystem(system));
    }

    /**
     * The report.properties that the stand-in service received for the report's last submit.
     */
    protected static Properties sent(StatusReportContext src) throws Exception {
        // Reads outbox/<last transaction id>/report.properties under the current ecc.home, so it
        // must run after a submit and before clearSettings resets the home; if no such file exists
        // it throws.
        Properties report = new Properties();
        try (InputStream in = new FileInputStream(new File(System.getProperty("ecc.home"),
                "outbox/" + src.getLastTransactionId() + "/report.properties"))) {
            report.load(in);
        }
        return report;
    }

    protected static File write(File file, String text) throws IOException {
        // Parent folders are created first, so nested paths such as profiles/x.properties work; an
        // existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static File newFile(String name, int size) throws IOException {
        // Each file gets its own new folder, so a name can be reused within a test, as "x.log" is
        // in a loop, without clashing with an earlier file or its rename.
        File file = new File(folder.newFolder(), name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Bytes cycle 0, 1, …, 250, 0, …, so the content depends on position, and reassembled
            // chunks match only if they were joined in the right order.
            data[i] = (byte) (i % 251);
        }
        Files.write(file.toPath(), data);
        return file;
    }
}
