package com.ibm.esa.transmit.ecc.utils;

import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Gives the known systems by name, each stored as {@code <systems.dir>/<name>.properties};
 * {@code PrimarySystem} is the local system.
 */
public class SystemSelector {

    /**
     * @return the named system, null when none is stored
     */
    public IResource getSystem(String name) {
        File file = new File(System.getProperty("systems.dir", "systems"), name + ".properties");
        if (!file.isFile()) {
            return null;
        }
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            stored.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Hashtable<String, String> properties = new Hashtable<String, String>();
        for (String key : stored.stringPropertyNames()) {
            properties.put(key, stored.getProperty(key));
        }
        return new Resource(name, properties);
    }
}
