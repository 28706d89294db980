package com.ibm.esa.transmit.ecc.utils;

/**
 * The IBM ids that the reports carry: system property {@code ibm.ids}, separated by commas.
 */
public class ECCHelper {

    public static String[] getIBMIds() {
        String ids = System.getProperty("ibm.ids", "").trim();
        return ids.isEmpty() ? new String[0] : ids.split("\\s*,\\s*");
    }

    public static String convertIBMIdsToCommaSeparatedString(String[] ids) {
        return String.join(",", ids);
    }
}
