package com.welromex.ptree;

import com.welromex.config.ProfessionalConfiguration;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.tree.tiny.TinyTree;
import net.sf.saxon.type.Type;

/**
 * Writes a tree in PTree format. The layout, in the order of a {@link DataOutputStream}:
 * <ul>
 * <li>an int: the number of nodes; then each node in document order:</li>
 * <li>a byte, its kind (9 document, 1 element, 3 text, 7 processing instruction, 8 comment), and
 * an int, its depth (0 for the document node);</li>
 * <li>an element: its name (prefix, namespace URI, local part), an int with the number of its
 * namespaces, each a prefix and a URI, and an int with the number of its attributes, each a name
 * (prefix, namespace URI, local part) and a value;</li>
 * <li>a processing instruction: its name and its data; a text node or comment: its content;
 * a document node: nothing more.</li>
 * </ul>
 * Each string is an int, the number of its bytes, then its bytes in UTF-8.
 */
public class PTreeWriter {

    /**
     * @param config the configuration the trees belong to; the layout needs nothing from it
     */
    public PTreeWriter(ProfessionalConfiguration config) {
    }

    /**
     * Write a tree
     *
     * @param tree the tree
     * @param out  where the tree is written; it is flushed, not closed
     * @throws IOException if writing fails
     */
    public void writeTree(TinyTree tree, DataOutputStream out) throws IOException {
        int count = tree.getNumberOfNodes();
        out.writeInt(count);
        for (int nr = 0; nr < count; nr++) {
            short kind = tree.getNodeKind(nr);
            out.writeByte(kind);
            out.writeInt(tree.getNodeDepth(nr));
            if (kind == Type.ELEMENT) {
                writeName(tree.getNodeName(nr), out);
                List<NamespaceBinding> namespaces = tree.getNamespaceBindings(nr);
                out.writeInt(namespaces.size());
                for (NamespaceBinding binding : namespaces) {
                    writeString(binding.getPrefix(), out);
                    writeString(binding.getURI(), out);
                }
                List<AttributeInfo> attributes = tree.getAttributes(nr);
                out.writeInt(attributes.size());
                for (AttributeInfo attribute : attributes) {
                    writeName(attribute.getNodeName(), out);
                    writeString(attribute.getValue(), out);
                }
            } else if (kind == Type.PROCESSING_INSTRUCTION) {
                writeString(tree.getNodeName(nr).getLocalPart(), out);
                writeString(tree.getStringValue(nr), out);
            } else if (kind != Type.DOCUMENT) {
                writeString(tree.getStringValue(nr), out);
            }
        }
        out.flush();
    }

    private static void writeName(NodeName name, DataOutputStream out) throws IOException {
        writeString(name.getPrefix(), out);
        writeString(name.getURI(), out);
        writeString(name.getLocalPart(), out);
    }

    private static void writeString(String value, DataOutputStream out) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
