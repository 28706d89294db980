/*
 * Holds the localized strings for this package. When the class initializes, NLS loads them from
 * the messages bundle and assigns each entry to the public static field with the same name.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings that are used by classes in the package.
 */
public class Messages extends NLS {
    public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The bundle is named without extension or locale; NLS resolves the properties file and its
     * locale variants from this base name.
     */
    private static final String BUNDLE_NAME = "com.ibm.esa.transmit.ecc.status.heartbeat.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle exactly, since NLS binds entries by name.
     */
    public static String operational_test_notification_event;
    public static String operational_test_notification_subject;
    public static String operational_test_notification_success_message;
    public static String operational_test_notification_fail_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances, so the strings are reached only through the
     * static fields.
     */
    private Messages() {
    }

}
