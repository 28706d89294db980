package com.ibm.esa.transmit.utils;

import com.ibm.ecc.common.ExtendedAttribute;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Tells what platform and solution the program runs in, from system properties.
 */
public class PlatformDetectionHelper {

    public static boolean isInSDMC() {
        return Boolean.getBoolean("isSDMC");
    }

    public static boolean isInFRM() {
        return Boolean.getBoolean("isFRM");
    }

    public static boolean isInPurescaleSolution() {
        return Boolean.getBoolean("isPurescale");
    }

    /**
     * Whether the system's architecture ({@code system.arch}) is a PowerPC one.
     */
    public static boolean isPPC(Dictionary system) {
        Object arch = system.get("system.arch");
        return arch != null && arch.toString().startsWith("ppc");
    }

    /**
     * The data of the named solution: each system property {@code solution.<name>.<key>}, by key.
     */
    public static Dictionary getSolutionData(String name) {
        String prefix = "solution." + name + ".";
        Dictionary<String, String> data = new Hashtable<String, String>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                data.put(key.substring(prefix.length()), System.getProperty(key));
            }
        }
        return data;
    }

    /**
     * The call-home application id (system property {@code callhome.app.id}) as the attribute
     * {@code CallHomeApp}, null when unset.
     */
    public static ExtendedAttribute getCallhomeAppId() {
        String id = System.getProperty("callhome.app.id");
        return (id == null) ? null : new ExtendedAttribute("CallHomeApp", id);
    }
}
