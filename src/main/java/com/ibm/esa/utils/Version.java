/*
 * Reads version.properties beside this class on every call to baseVersion and keeps the first
 * three numbers of its version entry.
 */
package com.ibm.esa.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The program's version, as its build gives it in {@code version.properties}.
 */
public class Version {

    private final int major;
    private final int release;
    private final int maintenance;

    private Version(int major, int release, int maintenance) {
        this.major = major;
        this.release = release;
        this.maintenance = maintenance;
    }

    /**
     * The major, release and maintenance numbers of the program's version.
     */
    public static Version baseVersion() {
        Properties properties = new Properties();
        try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // Read failures come out as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
        // Splits on dots and hyphens, so "8.1.4-2" gives 8, 1 and 4, and the rest is dropped.
        // Fewer than three parts, or a part that isn't a number, makes this throw.
        String[] parts = properties.getProperty("version").split("[.-]");
        return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public int getMajor() {
        return major;
    }

    public int getRelease() {
        return release;
    }

    public int getMaintenance() {
        return maintenance;
    }
}
