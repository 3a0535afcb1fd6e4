/*
 * Classifies a document reached by URI by parsing it with the Xerces DOM parser and inspecting the
 * root element and elements with the iw prefix. A document counts as IW when a root attribute
 * whose name ends in ":iw" holds a URL equal to one of IWContext.iwSpecURIs. getIWType then
 * decides whether the URI itself anchors a NodeSet, Query or Question. getNodeSetsInfo lists the
 * document's NodeSets that have conclusions and marks as tops those that are not an antecedent of
 * another listed NodeSet. Every public method reparses the document, and failures are printed and
 * turned into a default result instead of exceptions.
 */
package iw.model.util;

import iw.model.IWContext;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class IWURIChecker {

    public static final String URL = "url";    

    public static final String RDF_TAG = "<rdf:RDF";

    public static final String RDF_NODE_NAME = "rdf:RDF";

    /**
     * Builds a fresh DOM parser for each call, with external general entities, external parameter
     * entities and external DTD loading switched off, so parsing reads only the document itself.
     */
    private static DOMParser createParser() throws SAXException {
        DOMParser parser = new DOMParser();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return parser;
    }

    /**
     * Returns "NodeSet", "Query", "Question" or "Other". When several checked elements are
     * anchored at the document's own URI, the checks run in that order and the last match wins. So
     * a Question anchor beats a Query, and a Query beats a NodeSet.
     */
    public static String getIWType(String aURIStr) {
        String urlType = "Other";

        DOMParser parser = null;
        Document doc = null;
        NamedNodeMap nodeMap = null;

        try {
            parser = createParser();
            // Parsing fetches and reads the whole document; a missing or ill-formed document ends
            // in the catch block.
            parser.parse(aURIStr);
            doc = parser.getDocument();
            Element rdf = doc.getDocumentElement();
            nodeMap = rdf.getAttributes();

            int length = 0;
            String attrName = null;
            String attrValue = null;
            Attr attributeNode = null;
            length = nodeMap.getLength();
            for (int i = 0; i < length; i++) {
                attributeNode = (Attr) nodeMap.item(i);
                attrName = attributeNode.getName();
                // find the attribute which name ends with ":iw", and checking
                // if the value is in the iw specification uris
                if (attrName.endsWith(":iw")) {

                    attrValue = attributeNode.getValue();
                    // The attribute value must be a well-formed URL, or the constructor throws and
                    // classification falls to the catch block. The comparison uses java.net.URL
                    // equality rather than string equality.
                    URL givenURL = new URL(attrValue);
                    boolean found = false;
                    for (Iterator it = IWContext.iwSpecURIs.iterator(); it
                            .hasNext()
                            && !found;) {
                        // The loop stops at the first matching spec URI, so the anchor checks
                        // below run at most once per ":iw" attribute.
                        if (givenURL.equals(new URL((String) it.next()))) {
                            found = true;
                            //check if under iw:NodeSet, property with iw:conclusion or iw:hasConclusion exist or not
                            URL urlStr = new URL(aURIStr);
                            // getElementsByTagName matches the qualified name literally and
                            // searches all descendants, so elements must use the "iw" prefix to be
                            // found.
                            NodeList nl = rdf
                                    .getElementsByTagName("iw:NodeSet");

                            Text conclusion = null;
                            Element nodeset = null;
                            NodeList conclusionNodeList = null;
                            int l = nl.getLength();
                            for (int j = 0; j < l; j++) {
                                nodeset = (Element) nl.item(j);
                                if (urlStr.equals(new URL(nodeset
                                        .getAttribute("rdf:about")))) {
                                    //nodeset anchored

                                    conclusionNodeList = nodeset
                                            .getElementsByTagName("iw:hasConclusion");

                                    // iw:hasConclusion is preferred; iw:conclusion is consulted
                                    // only when the NodeSet has no hasConclusion descendant.
                                    if (conclusionNodeList == null
                                            || conclusionNodeList.getLength() == 0)
                                        conclusionNodeList = nodeset
                                                .getElementsByTagName("iw:conclusion");
                                    // determine it's a nodeset
                                    if (conclusionNodeList != null
                                            && conclusionNodeList.getLength() > 0) {
                                        Element conclusionNode = (Element) conclusionNodeList
                                                .item(0);

                                        // Only the first conclusion element counts, and it needs a
                                        // first child whose text is not empty. A NodeSet with an
                                        // empty conclusion leaves the result unchanged.
                                        if (conclusionNode != null
                                                && conclusionNode
                                                        .getFirstChild() != null
                                                && !((Text) conclusionNode
                                                        .getFirstChild())
                                                        .getNodeValue().equals(
                                                                "")) {
                                            urlType = "NodeSet";
                                        }
                                    }
                                }
                            }
                            // And then check if an iw:Query or iw:Question is anchored at the given uri
                            nl = rdf.getElementsByTagName("iw:Query");
                            l = nl.getLength();
                            // A Query anchored at the document URI overrides any NodeSet result
                            // from above, and every Query element is checked even after a match.
                            for (int j = 0; j < l; j++) {
                                nodeset = (Element) nl.item(j);                                
                                if (urlStr.equals(new URL(nodeset
                                        .getAttribute("rdf:about")))) {
                                    urlType = "Query";
                                }
                            }
                            nl = rdf.getElementsByTagName("iw:Question");
                            l = nl.getLength();
                            // The Question checks run last, so a Question anchored at the URI
                            // decides the result whatever was found before.
                            for (int j = 0; j < l; j++) {
                                nodeset = (Element) nl.item(j);
                                
                                if (urlStr.equals(new URL(nodeset
                                        .getAttribute("rdf:about")))) {
                                    urlType = "Question";
                                }                      
                            }
                            
                            
                            
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out
                    .println("URLType: Failed to determine document type for "
                            + aURIStr);
            e.printStackTrace();
            // The type found before the failure is kept as a prefix. A failure after a NodeSet
            // match therefore yields "NodeSet Failed to determine the type. ..." rather than
            // "NodeSet", and callers comparing with equals see no known type.
            urlType = urlType
                    + " Failed to determine the type. "
                    + e.getMessage();
        }

        return urlType;
    }

    /**
     * True when the root element carries a ":iw" attribute whose URL equals one of
     * IWContext.iwSpecURIs and the document URI is itself a well-formed URL. Parse errors,
     * malformed URLs and a missing attribute all yield false.
     */
    public static boolean isIWDoc(String aURIStr) {
        boolean isIWDoc = false;

        DOMParser parser = null;
        Document doc = null;
        NamedNodeMap nodeMap = null;

        try {
            parser = createParser();
            parser.parse(aURIStr);
            doc = parser.getDocument();
            Element rdf = doc.getDocumentElement();
            nodeMap = rdf.getAttributes();

            int length = 0;
            String attrName = null;
            String attrValue = null;
            Attr attributeNode = null;
            length = nodeMap.getLength();
            for (int i = 0; i < length; i++) {
                attributeNode = (Attr) nodeMap.item(i);
                attrName = attributeNode.getName();
                // find the attribute which name ends with ":iw", and checking
                // if the value is in the iw specification uris
                if (attrName.endsWith(":iw")) {
                    attrValue = attributeNode.getValue();
                    URL givenURL = new URL(attrValue);
                    boolean found = false;
                    for (Iterator it = IWContext.iwSpecURIs.iterator(); it
                            .hasNext()
                            && !found;) {
                        if (givenURL.equals(new URL((String) it.next()))) {
                            // fails for a malformed document uri
                            new URL(aURIStr);
                            isIWDoc = true;

                        }
                    }

                }
            }
        } catch (Exception e) {
            // Only the message is printed and false is returned, so callers cannot tell a failure
            // from a non-IW document.
            System.out.println("Failed to determine if " + aURIStr
                    + " is an IW document. " + e.getMessage());
        }
        return isIWDoc;
    }

    /**
     * If the given uri is a iw document (isIWDoc satisfied), and there are such
     * node sets which have conclusions, a list of uri info will be returned,
     * otherwise null will be returned.
     * 
     * @param aURIStr
     * @return the node sets info, top node sets first, or null
     */
    public static List getNodeSetsInfo(String aURIStr) {
        List list = null;
        List nodeSetsInfo = null;
        // Starts with every NodeSet URI collected below; antecedents are removed later, which
        // leaves only the tops.
        Set nodeSetURIStrs = new HashSet();
        DOMParser parser = null;
        Document doc = null;
        Element rdf = null;
        NodeList nodeList = null;
        Element nodeSet = null;
        String anchor = "";
        // isIWDoc parses the document once and the block below parses it again; a non-IW document
        // returns null without the second parse.
        if (isIWDoc(aURIStr)) {
            try {
                parser = createParser();
                parser.parse(aURIStr);
                doc = parser.getDocument();
                rdf = doc.getDocumentElement();
                nodeList = rdf.getElementsByTagName("iw:NodeSet");
                Element conclusionNode = null;
                NodeList conclusionNodeList = null;
                Text conclusion = null;
                URIInfo info = null;
                int l = nodeList.getLength();
                // With at least one iw:NodeSet the result becomes a list, which is empty when none
                // has a conclusion. With no NodeSet at all the method returns null.
                if (l > 0) {
                    nodeSetsInfo = new ArrayList();
                    for (int i = 0; i < l; i++) {
                        nodeSet = (Element) nodeList.item(i);
                        if (nodeSet != null) {
                            // Same rule as in getIWType: hasConclusion first, conclusion as the
                            // fallback, and only the first element is used.
                            conclusionNodeList = nodeSet
                                    .getElementsByTagName("iw:hasConclusion");
                            if (conclusionNodeList == null
                                    || conclusionNodeList.getLength() == 0) {
                                conclusionNodeList = nodeSet
                                        .getElementsByTagName("iw:conclusion");
                            }

                            if (conclusionNodeList != null
                                    && conclusionNodeList.getLength() > 0) {
                                conclusionNode = (Element) conclusionNodeList
                                        .item(0);

                                conclusion = (Text) conclusionNode
                                        .getFirstChild();
                                // Unlike getIWType, the NodeSet need not be anchored at the
                                // document URI, and empty conclusion text is still listed; only a
                                // missing first child excludes it.
                                if (conclusion != null) {
                                    String desc = conclusion.getNodeValue();
                                    String uri = nodeSet
                                            .getAttribute("rdf:about");
                                    // The rdf:about value is stored as written, so the antecedent
                                    // matching below is a plain string comparison.
                                    info = new URIInfo(uri, "NodeSet", desc);
                                    nodeSetsInfo.add(info);
                                    nodeSetURIStrs.add(uri);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // If parsing fails after the list was created, the entries collected so far are
                // still ranked below.
                System.out
                        .println("IWURIChecker.getNodeSetsInfo: Failed to get nodesets info for "
                                + aURIStr);
                e.printStackTrace();
            }
        }

        // Each listed NodeSet's antecedent URIs are fetched through OWLNodeSetImpl, and any listed
        // NodeSet named as an antecedent loses its top status.
        if (nodeSetsInfo != null) {
            List antecedantsURIs = null;
            String nodeSetURIStr = null;

            for (Iterator i = nodeSetsInfo.iterator(); i.hasNext();) {
                nodeSetURIStr = ((URIInfo) i.next()).getUriStr();

                antecedantsURIs = OWLNodeSetImpl
                        .getAntecedentsUris(nodeSetURIStr);
                for (int j = 0, l = antecedantsURIs.size(); j < l; j++) {
                    String uri = (String) antecedantsURIs.get(j);
                    // Example: with NodeSets A, B and C, where A lists B as an antecedent and B
                    // lists C, only A remains a top.
                    if (nodeSetURIStrs.contains(uri)) {
                        nodeSetURIStrs.remove(uri);
                    }
                }

            }

            list = new ArrayList();
            // tops counts the tops inserted so far and serves as the index for the next one, which
            // keeps the tops in document order ahead of the rest.
            int tops = 0;
            for (Iterator i = nodeSetsInfo.iterator(); i.hasNext();) {
                //determine if it is a top
                URIInfo info = (URIInfo) i.next();
                if (nodeSetURIStrs.contains(info.getUriStr())) {
                    info.setIsTop(true);
                    // Tops come first, in document order: A(top), B, C(top) gives [A, C, B].
                    list.add(tops++, info);
                } else {
                    info.setIsTop(false);
                    list.add(info);
                }
            }
        }

        return list;
    }

    /**
     * Keeps only the entries marked top, in the same order. Returns null whenever getNodeSetsInfo
     * does, and an empty list when no entry is a top.
     */
    public static List getTopNodeSetsInfo(String aURIStr) {
        List list = null;
        List nodeSetsInfo = getNodeSetsInfo(aURIStr);
        if (nodeSetsInfo != null) {
            list = new ArrayList();
            for (Iterator i = nodeSetsInfo.iterator(); i.hasNext();) {
                URIInfo info = (URIInfo) i.next();
                if (info.getIsTop()) {
                    list.add(info);
                }
            }
        }
        return list;
    }

}
