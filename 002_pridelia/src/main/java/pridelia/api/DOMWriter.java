package pridelia.api;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML text, without an XML declaration.
 */
public class DOMWriter {
    private boolean m_indent;

    /**
     * @param indent true to put each element on its own indented line.
     */
    public DOMWriter(boolean indent) {
        m_indent = indent;
    }

    /**
     * Returns the XML text of the node; when indenting, each line is first shifted right by
     * level steps of two spaces.
     */
    public String toString(Node node, int level) throws TransformerException {
        // A new Transformer is made on each call, so the output properties set below apply to this
        // call only.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.INDENT, m_indent ? "yes" : "no");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(out));
        String s = out.toString();
        if (m_indent && level > 0) {
            String pad = "  ".repeat(level);
            // With level 2 the pad is four spaces. It goes before the first line and after every
            // newline, so if the output ends with a newline, a pad follows it too.
            s = pad + s.replace("\n", "\n" + pad);
        }
        return s;
    }
}
