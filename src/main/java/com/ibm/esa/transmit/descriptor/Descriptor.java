package com.ibm.esa.transmit.descriptor;

import java.io.File;

/**
 * Describes a kind of status data: its name, the value that the report carries for it, and the
 * format of the names of its files.
 */
public class Descriptor {

    private final String name;
    private final String value;
    private final String format;

    /**
     * A descriptor whose files keep their names.
     */
    public Descriptor(String name, String value) {
        this(name, value, null);
    }

    public Descriptor(String name, String value, String format) {
        this.name = name;
        this.value = value;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The extension of the file's name, empty when it has none.
     */
    public String getFileType(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        return (dot < 0) ? "" : fileName.substring(dot + 1);
    }

    public FileNameFormatter getFileNameFormatter() {
        return new FileNameFormatter(format);
    }

    @Override
    public String toString() {
        return "Descriptor[name=" + name + ", value=" + value + ", format=" + format + "]";
    }
}
