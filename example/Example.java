/*
 * Runs the bundle outside any product. It reads one status or heartbeat case from the arguments
 * and looks up the named system. It then starts an embedded OSGi framework, runs the bundle's
 * activator in it and registers a listener that prints every event. Finally it offers the case to
 * each registered workflow and prints what each did. Once started, the framework is stopped on
 * every path.
 */
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.comm.ICommunicatorListener;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.utils.SystemSelector;
import com.ibm.esa.workflow.ReportContext;
import com.ibm.esa.workflow.Workflow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the loading program's part: starts the bundle in Equinox, hands it one case and prints the
 * events that it posts.
 *
 * status <system name> <data type> <file>...
 * heartbeat <system name> [<system id>...]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // A status case needs at least a system name and a data type, so three arguments in all. A
        // heartbeat case needs two, and any further arguments become system ids, possibly none.
        boolean status = args.length > 2 && "status".equals(args[0]);
        if (!status && !(args.length > 1 && "heartbeat".equals(args[0]))) {
            System.out.println("usage: status <system name> <data type> <file>... | heartbeat <system name> [<system id>...]");
            return;
        }
        IResource system = new SystemSelector().getSystem(args[1]);
        if (system == null) {
            System.out.println("no system named " + args[1]);
            return;
        }
        Hashtable<String, Object> properties = new Hashtable<>();
        // A fresh id for each run, carried in the properties of whichever content is built below.
        properties.put("transaction.id", UUID.randomUUID().toString());
        ReportContext<?, ?> context;
        if (status) {
            // Arguments from the fourth on become files, so "status sys1 cpu a.txt b.txt" gives
            // two files and "status sys1 cpu" gives an empty array.
            File[] files = Arrays.stream(args, 3, args.length).map(File::new).toArray(File[]::new);
            context = new ReportContext<>(new Inventory(args[2], files, properties), system);
        } else {
            context = new ReportContext<>(new Heartbeat(Arrays.copyOfRange(args, 2, args.length), properties), system);
        }

        // Takes the first FrameworkFactory that ServiceLoader finds on the classpath. Its storage
        // goes in a new temporary folder that is cleaned on first init.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
                "org.osgi.framework.storage", Files.createTempDirectory("equinox").toString(),
                "org.osgi.framework.storage.clean", "onFirstInit"));
        framework.start();
        try {
            BundleContext bundleContext = framework.getBundleContext();
            new Activator().start(bundleContext);
            // This listener is registered after the activator starts but before any workflow runs.
            // Events reach only the listeners registered at the moment they are posted.
            bundleContext.registerService(ICommunicatorListener.class, event -> System.out.println(
                    "event: type=" + event.getType() + " reason=" + event.getReason() + " system=" + event.getSystemId()
                    + " description=" + event.getDescription() + " exception=" + event.getException()
                    + " properties=" + event.getProperties()), null);
            for (ServiceReference<Workflow> ref : bundleContext.getServiceReferences(Workflow.class, null)) {
                // Every workflow gets the same context, and its trigger decides whether it runs; a
                // null result means the trigger declined.
                Boolean result = bundleContext.getService(ref).run(context);
                System.out.println("workflow " + ref.getProperty("name") + ": "
                        + (result == null ? "did not run" : "ran, result " + result));
            }
        } finally {
            framework.stop();
            // Waits at most 10000 ms for the stop to finish.
            framework.waitForStop(10000);
        }
    }
}
