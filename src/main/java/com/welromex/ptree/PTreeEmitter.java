package com.welromex.ptree;

import com.welromex.config.ProfessionalConfiguration;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.serialize.Emitter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.tiny.Statistics;
import net.sf.saxon.tree.tiny.TinyBuilder;
import net.sf.saxon.tree.tiny.TinyDocumentImpl;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

/**
 * Emitter that builds a TinyTree from the events it receives and, on close,
 * writes that tree to the output stream in PTree format.
 */
public class PTreeEmitter extends Emitter {

    /**
     * Every event is forwarded to this builder, and the tree is written out only in close. The
     * field is nulled in close, so any event arriving after close throws NullPointerException.
     */
    private TinyBuilder builder;

    /**
     * The builder must exist before setPipelineConfiguration is called, because the override
     * forwards the configuration to it.
     */
    public PTreeEmitter(PipelineConfiguration pipe) {
        builder = new TinyBuilder(pipe);
        builder.setStatistics(Statistics.RESULT_TREE_STATISTICS);
        setPipelineConfiguration(pipe);
    }

    /**
     * Set the pipeline configuration
     *
     * @param config the pipeline configuration
     */

    @Override
    public void setPipelineConfiguration(PipelineConfiguration config) {
        // The builder and the emitter share one configuration. close casts its Configuration to
        // ProfessionalConfiguration, and any other kind fails with ClassCastException.
        builder.setPipelineConfiguration(config);
        super.setPipelineConfiguration(config);
    }

    /**
     * Set the output destination
     */

    @Override
    public void setStreamResult(StreamResult result) throws XPathException {
        super.setStreamResult(result);
        makeWriter();
    }

    /**
     * Output an attribute value
     *
     * @param nameCode   The name of the attribute
     * @param typeCode   The type annotation of the attribute
     * @param value      The value of the attribute
     * @param locationId the location of the attribute
     * @param properties Bit fields representing properties passed to this method.
     * @throws net.sf.saxon.trans.XPathException
     *          for any failure
     */

    public void attribute(NodeName nameCode, SimpleType typeCode, CharSequence value, Location locationId, int properties) throws XPathException {
        builder.attribute(nameCode, typeCode, value, locationId, properties);
    }

    /**
     * Output character data.
     *
     * @param chars      The characters to be output
     * @param locationId the location of the node in the source, or of the instruction that created it
     * @param properties some additional properties relating to the content
     * @throws XPathException for any failure
     */

    public void characters(CharSequence chars, Location locationId, int properties) throws XPathException {
        builder.characters(chars, locationId, properties);
    }

    /**
     * Close the output, writing the built tree (if any) in PTree format
     *
     * @throws XPathException if an error occurs on closing the output
     */

    @Override
    public void close() throws XPathException {
        // getCurrentRoot is null if no document was started. In that case nothing is written, but
        // super.close still runs.
        TinyDocumentImpl doc = (TinyDocumentImpl)builder.getCurrentRoot();
        if (doc != null) {
            PTreeWriter out = new PTreeWriter((ProfessionalConfiguration)getPipelineConfiguration().getConfiguration());
            try {
                // The whole tree is held in memory and written in a single pass here. Nothing
                // reaches the output stream before close.
                out.writeTree(doc.getTree(), new DataOutputStream(getOutputStream()));
            } catch (IOException e) {
                // Callers see any write failure as an XPathException, once the output is closed.
                builder = null;
                super.close();
                throw new XPathException(e);
            }
        }
        // Dropping the builder releases the tree. After close, this emitter cannot accept further
        // events.
        builder = null;
        super.close();
    }

    /**
     * Output a comment
     *
     * @param chars      The content of the comment
     * @param locationId the location of the comment
     * @param properties additional properties of the comment
     * @throws XPathException if an error occurs
     */

    public void comment(CharSequence chars, Location locationId, int properties) throws XPathException {
        builder.comment(chars, locationId, properties);
    }

    /**
     * Notify the end of a document node
     */

    public void endDocument() throws XPathException {
        builder.endDocument();
    }

    /**
     * Notify the end of an element
     */

    public void endElement() throws XPathException {
        builder.endElement();
    }

    /**
     * Output a namespace declaration
     *
     * @param nsBinding the prefix/uri pair representing the namespace binding
     * @param properties any special properties to be associated with the namespace binding
     * @throws net.sf.saxon.trans.XPathException
     *          for any failure
     */

    public void namespace(NamespaceBinding nsBinding, int properties) throws XPathException {
        builder.namespace(nsBinding, properties);
    }

    /**
     * Open the output destination
     *
     * @throws net.sf.saxon.trans.XPathException
     *          if a dynamic error occurs
     */

    @Override
    public void open() throws XPathException {
        // Only the builder is opened. The superclass open is not called.
        builder.open();
    }

    /**
     * Output a processing instruction
     *
     * @param name           The PI name
     * @param chars          The data portion of the processing instruction
     * @param locationId     the location of the instruction
     * @param properties     additional properties of the processing instruction
     * @throws net.sf.saxon.trans.XPathException
     *          if the content is invalid
     */

    public void processingInstruction(String name, CharSequence chars, Location locationId, int properties) throws XPathException {
        builder.processingInstruction(name, chars, locationId, properties);
    }

    /**
     * Notify the start of the content, that is, the completion of all attributes and namespaces.
     */

    public void startContent() throws XPathException {
        builder.startContent();
    }

    /**
     * Ask if the emitter uses type annotations.
     */

    @Override
    public boolean usesTypeAnnotations() {
        // Returning true reports that this emitter uses the type annotations passed to
        // startElement and attribute, which the builder receives unchanged.
        return true;
    }

    /**
     * Start the output document
     * @throws XPathException for any failure
     */
    public void startDocument(int properties) throws XPathException {
        // startDocument opens the builder itself, so a caller does not need to call open before
        // starting a document.
        open();
        builder.startDocument(properties);
    }

    /**
     * Notify the start of an element
     *
     * @param nameCode   the name of the element
     * @param typeCode   the element's type annotation
     * @param locationId the location of the element within the source.
     */

    public void startElement(NodeName nameCode, SchemaType typeCode, Location locationId, int properties) throws XPathException {
        builder.startElement(nameCode, typeCode, locationId, properties);
    }

}
