package com.welromex.ee.validate;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.Version;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.NamespaceReducer;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.StreamWriterToReceiver;
import net.sf.saxon.lib.Invalidity;
import net.sf.saxon.lib.InvalidityReportGenerator;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.DateTimeValue;

/**
 * This class generates a validation report in the Saxon standard schema for validation documents.
 * Compared with the {@link InvalidityReportGenerator} class it also reports the schema part, the
 * constraint and the context path of each failure.
 */
public class InvalidityReportGeneratorEE extends InvalidityReportGenerator {

    private Destination destination = null;
    private int warningCount = 0;
    private int errorCount = 0;
    private String xsdversion = "1.0";
    private String systemId = null;
    private String schemaName = null;
    /**
     * This is set only when the receiver is a Builder. endReporting then returns the built tree
     * instead of the superclass result.
     */
    private Builder builder;
    private XMLStreamWriter writer;

    /**
     * Create an InvalidityReportGenerator to generate a report
     *
     * @param config The Saxon configuration
     */

    public InvalidityReportGeneratorEE(Configuration config) {
        super(config);
    }

    /**
     * Create an InvalidityReportGenerator to generate a report in a user-specified destination.
     * @param config The Saxon configuration
     * @param destination The destination for the validation report
     * @throws net.sf.saxon.s9api.SaxonApiException if no receiver can be obtained from the destination
     */

    public InvalidityReportGeneratorEE(Configuration config, Destination destination) throws SaxonApiException {
        super(config);
        this.destination = destination;
        // Each element is written with an explicit namespace URI. The NamespaceReducer sits
        // between the stream writer and the receiver and deals with namespace declarations for
        // those events.
        Receiver r = destination.getReceiver(config);
        r = new NamespaceReducer(r);
        writer = new StreamWriterToReceiver(r);
    }

    /**
     * Create an InvalidityReportGenerator to write its output to a user-defined destination.
     *
     * @param config The Saxon configuration
     * @param receiver The destination for the validation report
     */

    public InvalidityReportGeneratorEE(Configuration config, Receiver receiver) throws XPathException {
        super(config);
        // Only a Builder receiver lets endReporting return the constructed document.
        if (receiver instanceof Builder) {
            builder = (Builder)receiver;
        }
        Receiver r = new NamespaceReducer(receiver);
        writer = new StreamWriterToReceiver(r);
    }

    /**
     * Set the destination of the validation report
     * @param receiver the destination to which the validation messages should be written
     */

    @Override
    public void setReceiver(Receiver receiver) {
        if (receiver instanceof Builder) {
            builder = (Builder)receiver;
        }
        Receiver r = new NamespaceReducer(receiver);
        writer = new StreamWriterToReceiver(r);
    }

    /**
     * Set the destination for the validation report
     * @param destination the destination to which the validation messages should be written
     */

    public void setDestination(Destination destination) throws SaxonApiException {
        this.destination = destination;
        Receiver r = destination.getReceiver(getConfiguration());
        r = new NamespaceReducer(r);
        writer = new StreamWriterToReceiver(r);
    }

    /**
     * Set system ID, which is included in the report to identify the document being validated
     *
     * @param id the system ID value
     */

    @Override
    public void setSystemId(String id) {
        systemId = id;
    }

    /**
     * Set the name of the Schema document that the instance document is to be validated against.
     * This is purely for documentation purposes, to provide the information in the summary
     * section of the validation report.
     *
     * @param name the URI of the schema document if available. The name null indicates that there was no
     *             schema document available, and that the instance document was to be validated against
     *             a schema supplied at run-time.
     */
    @Override
    public void setSchemaName(String name) {
        schemaName = name;
    }

    /**
     * Get the number of errors detected
     *
     * @return the number of errors
     */

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Get the number of warnings detected
     *
     * @return the number of warnings
     */

    @Override
    public int getWarningCount() {
        return warningCount;
    }

    /**
     * Set the XSD version in use
     *
     * @param version the XSD version number as a string, for example "1.0"
     */

    @Override
    public void setXsdVersion(String version) {
        xsdversion = version;
    }

    @Override
    public XMLStreamWriter getWriter() {
        return writer;
    }

    /**
     * Report an invalidity (that is, a validation failure)
     *
     * @param failure contains information about the nature of the invalidity
     */

    @Override
    public void reportInvalidity(Invalidity failure) throws XPathException {
        // The count is incremented before writing, so the failure is counted even if writing it
        // throws.
        errorCount++;

        // <error>

        try {

            writer.writeStartElement("http://saxon.sf.net/ns/validation", "error");

            // A line number of -1 means unknown, so the attribute is omitted. The column is
            // written only when it is zero or more.
            if (failure.getLineNumber() != -1) {
                writer.writeAttribute("line", String.valueOf(failure.getLineNumber()));
            }

            if (failure.getColumnNumber() > -1) {
                writer.writeAttribute("column", String.valueOf(failure.getColumnNumber()));
            }

            if (failure.getPath() != null) {
                writer.writeAttribute("path", failure.getPath().toString());
            }
            // system-id is written only when it differs from the report-level value set in
            // startReporting. Failures in the main document therefore do not repeat it.
            if (failure.getSystemId() != null && !failure.getSystemId().equals(systemId)) {
                writer.writeAttribute("system-id", failure.getSystemId());
            }
            // A schema part of -1 means none, so xsd-part is omitted.
            if (failure.getSchemaPart() != -1) {
                writer.writeAttribute("xsd-part", String.valueOf(failure.getSchemaPart()));
            }
            if (failure.getConstraintName() != null) {
                writer.writeAttribute("constraint", failure.getConstraintReference());
            }

            if (failure.getContextPath() != null) {
                writer.writeAttribute("context-path", failure.getContextPath().toString());
            }

            // The message becomes the text content of the error element.
            writer.writeCharacters(failure.getMessage());

            // </error> - end the error element
            writer.writeEndElement();
        } catch (XMLStreamException e) {
            // Stream-writer failures are rethrown as XPathException, so callers handle a single
            // exception type.
            throw new XPathException(e);
        }

    }

    public Destination getDestination() {
        return destination;
    }

    /**
     * This guards the document start, so repeated startReporting calls write the root element
     * once. The system ID is still updated on every call.
     */
    boolean started = false;

    @Override
    public void startReporting(String systemId) throws XPathException {
        this.systemId = systemId;
        if (systemId != null) {
            try {
                // The system ID is normalised through java.net.URI. A string that does not parse
                // as a URI is kept unchanged.
                this.systemId = new URI(systemId).toString();
            } catch (URISyntaxException e) {
                // ignore failure
            }
        }
        if (!started) {
            try {
                started = true;

                writer.writeStartDocument();
                // Setting the default namespace lets the report elements be written without a
                // prefix.
                writer.setDefaultNamespace("http://saxon.sf.net/ns/validation");
                writer.writeStartElement("http://saxon.sf.net/ns/validation", "validation-report");
                if (this.systemId != null) {
                    writer.writeAttribute("system-id", this.systemId);
                }
            } catch (XMLStreamException e) {
                throw new XPathException(e);
            }
        }
    }

    // Ends the report: outputs the meta-data summary and closes the XML output

    @Override
    public Sequence endReporting() throws XPathException {


        // The metadata is written inside validation-report, which is still open at this point.
        createMetaData();
        try {
            if (!started) {
                throw new IllegalStateException("Reporting not started");
            }

            // This closes the validation-report element.
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.close();
            // The destination is closed only when the report was directed to a Destination.
            if (destination != null) {
                destination.close();
            }
        } catch (XMLStreamException e) {
            throw new XPathException(e);
        } catch (SaxonApiException e) {
            throw new XPathException(e);
        }
        if (builder != null) {
            return builder.getCurrentRoot();
        } else {
            return super.endReporting();
        }
    }

    @Override
    public void createMetaData() throws XPathException {

        try {

            writer.writeStartElement("http://saxon.sf.net/ns/validation", "meta-data");

            writer.writeStartElement("http://saxon.sf.net/ns/validation", "validator");
            // The name is the product name and the edition code joined by a hyphen.
            writer.writeAttribute("name", Version.getProductName() + "-" + getConfiguration().getEditionCode());
            writer.writeAttribute("version", Version.getProductVersion());
            writer.writeEndElement();
            writer.writeStartElement("http://saxon.sf.net/ns/validation", "results");

            // The counts are the totals at the moment endReporting runs.
            writer.writeAttribute("errors", "" + errorCount);
            writer.writeAttribute("warnings", "" + warningCount);

            writer.writeEndElement();
            writer.writeStartElement("http://saxon.sf.net/ns/validation", "schema");
            if (schemaName != null) {
                writer.writeAttribute("file", schemaName);
            }

            writer.writeAttribute("xsd-version", xsdversion);

            writer.writeEndElement();
            writer.writeStartElement("http://saxon.sf.net/ns/validation", "run");
            // This records the current date and time at the end of reporting, so two reports on
            // the same input differ here.
            writer.writeAttribute("at", DateTimeValue.getCurrentDateTime(null).getStringValue());
            writer.writeEndElement();


            // This closes the meta-data element.
            writer.writeEndElement();
        } catch (XMLStreamException ex) {
            throw new XPathException(ex);
        }


    }
}
