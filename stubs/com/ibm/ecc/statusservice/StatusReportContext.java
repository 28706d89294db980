/*
 * Setters gather a subject, submitter, environment, credentials, reasons and files; submit then
 * needs a subject id, makes a new folder named by a random UUID, copies each file there and writes
 * everything to report.properties. The state is set to completed before the copies, so a failed
 * copy goes through fail, turns the state to error and is skipped while the loop goes on. Each
 * copied file gets a TransactionId attribute with its own UUID and is marked complete.
 * getLastTransactionId only answers once the properties file is written.
 */
package com.ibm.ecc.statusservice;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.statusreport.Reason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stand-in for the report client library's status report and the service it is sent to. The
 * service is a folder: {@link #submit()} writes each report into
 * {@code <ecc.home>/outbox/<transaction id>/}, a copy of each file beside a
 * {@code report.properties} that lists what was sent. The report is finished at submit.
 */
public class StatusReportContext {

    private Identity subject;
    private Identity submitter;
    private Identity[] subjectEnvironment;
    private final List<CredentialHandle> credentials = new ArrayList<CredentialHandle>();
    private Reason[] reasons;
    private StatusReportData[] statusReportData;
    private StatusReportContextState state;
    private final List<ECCExceptionIfc> exceptions = new ArrayList<ECCExceptionIfc>();
    private String lastTransactionId;

    public Identity getSubject() {
        return subject;
    }

    public void setSubject(Identity subject) {
        this.subject = subject;
    }

    public void setSubmitter(Identity submitter) {
        this.submitter = submitter;
    }

    public Identity[] getSubjectEnvironment() {
        return subjectEnvironment;
    }

    public void setSubjectEnvironment(Identity[] subjectEnvironment) {
        this.subjectEnvironment = subjectEnvironment;
    }

    public void addCredentials(CredentialHandle[] handles) {
        credentials.addAll(Arrays.asList(handles));
    }

    public void setReasons(Reason[] reasons) {
        this.reasons = reasons;
    }

    public StatusReportData[] getStatusReportData() {
        return statusReportData;
    }

    public void setStatusReportData(StatusReportData[] statusReportData) {
        this.statusReportData = statusReportData;
    }

    public StatusReportContextState getState() {
        return state;
    }

    public ECCExceptionIfc[] getExceptions() {
        return exceptions.toArray(new ECCExceptionIfc[exceptions.size()]);
    }

    public String getLastTransactionId() throws ECCException {
        if (lastTransactionId == null) {
            throw new ECCException("the report has not been submitted");
        }
        return lastTransactionId;
    }

    /**
     * The stand-in service finishes each report at submit, so there is nothing to wait for.
     */
    public long getEstimatedTimeToProcess() {
        return 0;
    }

    public void refresh() {
    }

    public void submit() throws ECCException {
        if (subject == null || subject.getId() == null) {
            throw fail(new ECCException("the report has no subject"));
        }
        File outbox = new File(System.getProperty("ecc.home", "ecc"), "outbox");
        String transactionId = UUID.randomUUID().toString();
        File folder = new File(outbox, transactionId);
        if (!folder.mkdirs()) {
            throw fail(new ECCException("cannot write the report to " + folder));
        }
        Properties report = new Properties();
        report.setProperty("subject.id", subject.getId());
        report.setProperty("subject.hostName", String.valueOf(subject.getHostName()));
        report.setProperty("submitter.id", String.valueOf(submitter == null ? null : submitter.getId()));
        report.setProperty("subjectEnvironment", join(subjectEnvironment, Identity::getId));
        report.setProperty("credentials", join(credentials.toArray(new CredentialHandle[0]), CredentialHandle::getProfileName));
        report.setProperty("reasons", join(reasons, Reason::getDescription));
        state = StatusReportContextState.completed;
        StatusReportData[] data = (statusReportData == null) ? new StatusReportData[0] : statusReportData;
        for (int i = 0; i < data.length; i++) {
            File file = data[i].getStatusReportFile();
            try {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            } catch (IOException e) {
                fail(new ECCException("cannot send " + file, e));
                data[i].setState(StatusReportDataState.error);
                continue;
            }
            List<ExtendedAttribute> attributes = new ArrayList<ExtendedAttribute>(Arrays.asList(data[i].getExtendedAttributes()));
            attributes.add(new ExtendedAttribute("TransactionId", UUID.randomUUID().toString()));
            data[i].setExtendedAttributes(attributes.toArray(new ExtendedAttribute[attributes.size()]));
            data[i].setState(StatusReportDataState.complete);
            String prefix = "file." + i + ".";
            report.setProperty(prefix + "name", file.getName());
            report.setProperty(prefix + "type", String.valueOf(data[i].getFileType()));
            report.setProperty(prefix + "description", String.valueOf(data[i].getDescription()));
            report.setProperty(prefix + "descriptor", String.valueOf(data[i].getDescriptor()));
            for (ExtendedAttribute attribute : attributes) {
                report.setProperty(prefix + "attribute." + attribute.getAttributeName(), String.valueOf(attribute.getAttributeValue()));
            }
        }
        try (OutputStream out = new FileOutputStream(new File(folder, "report.properties"))) {
            report.store(out, "status report " + transactionId);
        } catch (IOException e) {
            throw fail(new ECCException("cannot write the report to " + folder, e));
        }
        lastTransactionId = transactionId;
    }

    private ECCException fail(ECCException e) {
        exceptions.add(e);
        state = StatusReportContextState.error;
        return e;
    }

    private static <T> String join(T[] items, Function<T, String> name) {
        return (items == null) ? "" : Arrays.stream(items).map(name).map(String::valueOf).collect(Collectors.joining(","));
    }
}
