import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.QueryProcessor;
import net.sf.saxon.query.QueryResult;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Operator to apply a specified xquery query to a given xml data. 
 * The input is a tuple that contains an attribute, which should be an xml text.
 * 
 *
 */
public class OpXquery extends Operator {

	/**
	 * One instance per operator; every field is read and written only while the state lock is
	 * held.
	 */
	private class State implements OperatorState {
		public OutputArg outData;      //output queue
		public ArrayList tupleBuffer;  //for saving the incoming tuples
		public String xmlAttrName;     //name of the xml attribute
		public String xquery;          //Input xquery
		public String newAttrName;     //name of the newly generated xml text contained attribute
		public AttrList attr;          //tuple's attributes
		/**
		 * Cleared after any in_rel tuple, buffered or not; tuples buffered before then rely on
		 * processBuffer to build attr.
		 */
		public boolean firstTuple;     //true until the first tuple arrives
	}

	/**
	 * Returns input queue descriptors 
	 */
	public QueueDesc[] getInputs() {
		return new QueueDesc[] {
			new QueueDesc("in_rel", 1),
			new QueueDesc("xml_attr", 1),  //name of the xml attribute
			new QueueDesc("xquery", 1),    //queue for the xquery
			new QueueDesc("new_attr", 1)   //name of the new attribute
			};
	}

	/**
	 * Returns output queue descriptors 
	 */
	public QueueDesc[] getOutputs() {
		return new QueueDesc[] {
				new QueueDesc("out_rel", 1)
				};
	}

	/**
	 * Initializes an operator state.
	 */
	public void on_init(Transaction transaction, InputArgSet in, OutputArgSet out) throws OperatorException {
		State state = new State();

		state.outData = out.getArg("out_rel");
		state.tupleBuffer=new ArrayList();
		state.xquery=null;
		state.xmlAttrName=null;
		state.newAttrName=null;
		state.firstTuple=true;
		
		Lock lock = lockState(transaction);
		setState(transaction, lock, state);
		unlockState(transaction, lock);
	}

	/**
	 * Processes a tuple from an arced input port.
	 */
	public void on_in_rel(Transaction transaction, InputArg arg) throws OperatorException {
		Tuple tuple=(Tuple)arg.getObject();
		Lock lock = lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		
		// The result relation is built from the first tuple processed directly; later tuples are
		// assumed to share its attributes.
		if(allInputsReceived(state)) { //if all parameters have been received process the tuple
			if(state.firstTuple)
				initState(state, tuple);
			processTuple(transaction, state, tuple);
		}
		else //save the tuple for later processing.
			state.tupleBuffer.add(tuple);
		
		// Also cleared when the tuple was only buffered, so the next direct tuple skips initState;
		// processBuffer builds attr in that case.
		state.firstTuple=false;
		
		unlockState(transaction, lock);
	}

	/**
	 * Processes EOS from an arced input port.
	 */
	public void on_in_rel_EOS(Transaction transaction) throws OperatorException {
	}


	/**
	 * Processes the single tuple that contains the xquery to be used for transforming.
	 */
	public void on_xquery(Transaction transaction, InputArg arg) throws OperatorException {
		Tuple tuple=(Tuple)arg.getObject();
		Lock lock = lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		
		// A repeated xquery value replaces the previous one, unlike OpXml2relnodoc, which rejects
		// duplicates.
		state.xquery=tuple.getValueAtPosition(0).toString();

		if(allInputsReceived(state)) { //if all parameters have been received process the remaining tuples in the buffer
			processBuffer(transaction, state);
		}
		unlockState(transaction, lock);
	}

	/**
	 * Processes EOS from the input queue xquery. 
	 */
	public void on_xquery_EOS(Transaction transaction) throws OperatorException {
	}

	/**
	 * Receives a new_attr parameter from the input queue.
	 */
	public void on_new_attr(Transaction transaction, InputArg arg) throws OperatorException {
		Tuple tuple=(Tuple)arg.getObject();
		Lock lock = lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		
		state.newAttrName = tuple.getValueAtPosition(0).toString();
		
		// Any parameter arriving last triggers the flush; a repeat after that finds an empty
		// buffer and does nothing.
		if(allInputsReceived(state)) { 
			processBuffer(transaction, state);
		}
		unlockState(transaction, lock);

	}

	/**
	 * Receives EOS from the input queue new_attr. 
	 */
	public void on_new_attr_EOS(Transaction transaction) throws OperatorException {
	}

	/**
	 * Receives a xml_attr parameter from the input queue.
	 */
	public void on_xml_attr(Transaction transaction, InputArg arg) throws OperatorException {
		Tuple tuple=(Tuple)arg.getObject();
		Lock lock = lockState(transaction);
		State state=(State)getLockedState(transaction,lock);

		state.xmlAttrName=tuple.getValueAtPosition(0).toString();
		
		if(allInputsReceived(state)) { //if all parameters have been received process the remaining tuples in the buffer
			processBuffer(transaction, state);
		}
		unlockState(transaction, lock);
	}

	/**
	 * Receives EOS from the xml_attr input queue. 
	 */
	public void on_xml_attr_EOS(Transaction transaction) throws OperatorException {
	}

	/**
	 * Sends EOS to the output queue.
	 */
	public void on_final(Transaction transaction) throws OperatorException {
		Lock lock=lockState(transaction);
		((State)getLockedState(transaction,lock)).outData.putEOS(transaction);
		unlockState(transaction, lock);
	}
	
	/**
	 * Returns true if all parameters of the state have been received
	 */
	private boolean allInputsReceived(State state) {
		return state.xquery!=null &&
			   state.xmlAttrName!=null &&
			   state.newAttrName!=null;
	}
	
	/**
	 * Builds the result relation based on the input tuple
	 */
	void initState(State state, Tuple tuple) throws OperatorException {
		// Output schema is every input attribute followed by one new attribute, type code 4, named
		// by new_attr.
		Vector vd=new Vector();
		Attr[] as=tuple.getAttrList().getAttrs();
		for(int i=0;i<as.length;i++) vd.add(as[i]);
		
		try {
			vd.add(new Attr(state.newAttrName, 4));
			state.attr=new AttrList(vd);
		}
		catch(Exception e) {
			// A failure leaves attr null, and later tuples are then built with a null attribute
			// list.
			e.printStackTrace();
		}
	}
	
	/**
	 * Processes all the tuples that have been saved in the buffer
	 */
	private void processBuffer(Transaction transaction, State state) throws OperatorException {
		// buffered tuples arrived before the result relation was built
		if(state.attr==null && !state.tupleBuffer.isEmpty())
			initState(state, (Tuple)state.tupleBuffer.get(0));
		while(!state.tupleBuffer.isEmpty()) {
			// Tuples are processed in arrival order and removed, so the buffer ends empty.
			processTuple(transaction, state, (Tuple)state.tupleBuffer.remove(0));
		}
	}

	/**
	 * Processes a single tuple 
	 */
	private void processTuple(Transaction transaction, State state, Tuple tuple) throws OperatorException {
		Tuple outTuple=new Tuple(state.attr);
    	
    	Object value=tuple.getValue(state.xmlAttrName);
    	// getValue returns null for a missing column, which is reported with the tuple.
    	if(value==null)
    		throw new OperatorException("Xml attribute ["+state.xmlAttrName+
    								    "] cannot be found in tuple ["+tuple+"]");
    	
    	try {
    		String inputXml;
    		String outputXml;
			// A DOM node (a Document, or an element such as rel2xml's) is serialized back to text,
			// because the query engine parses its input itself below.
			if (value instanceof Node)
	    		inputXml=PrideliaUtil.nodeToString((Node)value);
	    	else
	    		inputXml=value.toString();

			// == XQueering

			// Output properties used when serializing the results
	    	Properties outputProperties = new Properties(); 

			// Create a SAXSource object that will deliver the supplied XML documents
			// to the query processor
			StringReader inputSource = new StringReader(inputXml);
			// Namespace-aware parsing makes element names match the namespaces used in the query.
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = saxFactory.newSAXParser().getXMLReader();
			SAXSource saxSource = new SAXSource(xmlReader, new InputSource(inputSource));
			
			// A StringReader provides an input stream for the query text
			StringReader source2 = new StringReader(state.xquery);
			
			// Create and configure the Saxon Configuration object
			Configuration config = new Configuration();
			// Numeric host-language code as passed to the Saxon Configuration.
			config.setHostLanguage(11);
			
			// Use this Configuration object to create a StaticQueryContext,
			// representing the static context of the query
			StaticQueryContext staticContext = new StaticQueryContext(config);
			
			// Create a DynamicQueryContext object, representing the dynamic context
			// of the query (specifically, the context item, the variables, and
			// the context for the doc() function)
			DynamicQueryContext dynamicContext = new DynamicQueryContext();
			
			// Use the Configuration to create a QueryProcessor for this query,
			// and compile the query
			QueryProcessor qp = new QueryProcessor(staticContext);
			// The query text is compiled again for every tuple, so a bad query fails on each one.
			XQueryExpression expression = qp.compileQuery(source2);
			
			// This query uses only a single source document. The document element is
			// supplied as the context item of the query.
			dynamicContext.setContextNode(qp.buildDocument(saxSource));
			
			// Evaluate the query, returning the result as a SequenceIterator
	        SequenceIterator results = expression.iterator(dynamicContext);
			

	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        
	        PrintWriter out = new PrintWriter(baos);


			// Serialize the results, which may be a sequence of document nodes,
			// or atomic values, or a mixture
			Item item;
			while ((item = results.next()) != null) {
				// Element and document results are serialized as XML; atomic and other items are
				// written as their string value, one per line.
				switch (item instanceof NodeInfo ? ((NodeInfo)item).getNodeKind() : -1) {
					case 1: // element
					case 9: // document
						QueryResult.serialize((NodeInfo)item, new StreamResult(out), outputProperties);
						break;
					default:
						out.println(item.getStringValue());
						}
				}

			// Closing flushes the PrintWriter; without it baos could be missing buffered text.
			out.close();
			// Converted with the platform default charset.
			outputXml = baos.toString();
			// == Construct resulting Tuple
			DocumentBuilderFactory factory;
			DocumentBuilder builder;
			factory=DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder=factory.newDocumentBuilder();
			StringReader sr=new StringReader(outputXml);
			// Parsed only to check the output is well-formed XML; the document is discarded and
			// the text is stored. A result of several elements or bare atomic values fails here.
			builder.parse(new InputSource(sr));

			Object[] oldValues = tuple.getValues();
			Object[] newValues = new Object[oldValues.length + 1];
			int i=0;
			for (i=0;i<oldValues.length;i++) {
				newValues[i] = oldValues[i];
			}
			// The new value goes at the last index, matching the attribute appended in initState.
			newValues[i++] = outputXml;
			outTuple.setValues(newValues);
			state.outData.putObject(transaction, outTuple);
		}
		catch(Exception e) {
			// Any parse, compile, query or well-formedness failure is reported as one
			// OperatorException for the tuple.
			throw new OperatorException(e, "XQuery processing failed");
		}
	}
}
