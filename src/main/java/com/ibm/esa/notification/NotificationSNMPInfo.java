/*
 * Collects the SNMP details of a notification's system through setters alone. Nothing reads the
 * fields back except toString, whose text a Notification includes in its own.
 */
package com.ibm.esa.notification;

/**
 * The SNMP details of the system that a notification is about.
 */
public class NotificationSNMPInfo {

    private int ibmSaEventType;
    private String ibmSaEventDesc;
    private String machineManufacturer;
    private String machineType;
    private String machineModel;
    private String machineSerialNo;
    private String ibmSaSysName;

    public void setIbmSaEventType(int ibmSaEventType) {
        this.ibmSaEventType = ibmSaEventType;
    }

    public void setIbmSaEventDesc(String ibmSaEventDesc) {
        this.ibmSaEventDesc = ibmSaEventDesc;
    }

    public void setMachineManufacturer(String machineManufacturer) {
        this.machineManufacturer = machineManufacturer;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public void setMachineModel(String machineModel) {
        this.machineModel = machineModel;
    }

    public void setMachineSerialNo(String machineSerialNo) {
        this.machineSerialNo = machineSerialNo;
    }

    public void setIbmSaSysName(String ibmSaSysName) {
        this.ibmSaSysName = ibmSaSysName;
    }

    @Override
    public String toString() {
        // Joins all seven fields in a fixed order. A String field that was never set prints as
        // null, and an unset event type prints as 0, as in "eventType=0, eventDesc=null".
        return "eventType=" + ibmSaEventType + ", eventDesc=" + ibmSaEventDesc
                + ", manufacturer=" + machineManufacturer + ", machineType=" + machineType
                + ", model=" + machineModel + ", serial=" + machineSerialNo + ", sysName=" + ibmSaSysName;
    }
}
