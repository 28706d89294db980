package com.ibm.esa.transmit.descriptor;

import java.io.File;
import java.util.Dictionary;

/**
 * Names files by a format whose placeholders {@code {machineType}}, {@code {model}},
 * {@code {serial}}, {@code {hostname}} and {@code {name}} take the system's values and the
 * file's own name.
 */
public class FileNameFormatter {

    private final String format;

    public FileNameFormatter(String format) {
        this.format = format;
    }

    /**
     * The file, in the same folder, named by the format between the prefix and the suffix; the
     * same file when there is no format.
     */
    public File format(File file, String prefix, String suffix, String machineType, String model,
            String serial, String hostname, Dictionary properties) {
        if (format == null) {
            return file;
        }
        String name = format.replace("{machineType}", valueOf(machineType))
                .replace("{model}", valueOf(model))
                .replace("{serial}", valueOf(serial))
                .replace("{hostname}", valueOf(hostname))
                .replace("{name}", file.getName());
        return new File(file.getParentFile(), valueOf(prefix) + name + valueOf(suffix));
    }

    private static String valueOf(String value) {
        return (value == null) ? "" : value;
    }
}
