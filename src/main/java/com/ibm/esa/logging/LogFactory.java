package com.ibm.esa.logging;

import java.util.logging.Level;

/**
 * The program's log level: system property {@code com.ibm.esa.logging.level}, INFO when unset.
 */
public class LogFactory {

    public static Level getJavaLogLevel() {
        return Level.parse(System.getProperty("com.ibm.esa.logging.level", "INFO"));
    }
}
