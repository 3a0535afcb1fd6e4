package prometheus.iw;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.impl.IWInferenceEngineImpl;
import iw.model.owl.impl.OWLInferenceStepImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import pridelia.api.Relation;
import pridelia.api.Tuple;

import prometheus.graph.BaseNode;

/**
 * Publishes an executed query as PML: the IWGraphNode tree of the plan becomes one proof (a tree of
 * node sets) per result tuple, its KIF conclusions with the $ATTR$ placeholders filled from the
 * tuple, and the query becomes a query document whose answers are the proofs' top node sets. The
 * documents are written into path and named under uri.
 */
public class IWHandler
{
	protected BaseNode _root;
	protected IWGraphNode _iwRoot;
	protected String _engine;
	protected String _uri;
	protected String _path;
	protected String _prefix;
	protected ArrayList _answers = new ArrayList();	//URIs of the published top node sets
	/**
	 * The counter runs across every proof this handler builds, so node set names never repeat
	 * within one handler.
	 */
	protected int _ctr = 0;

	public IWHandler(BaseNode root, IWGraphNode iwRoot, String engine, String uri, String path)
	{
		_root = root;
		_iwRoot = iwRoot;
		_engine = engine;
		// Ensures exactly one slash between the uri and the document names appended later.
		_uri = uri.endsWith("/") ? uri : uri + "/";
		_path = path;
		String rel = root.getOutputRel();
		// The output relation without its __N suffix, e.g. "q__3" gives "q". A name that starts
		// with "__" is kept whole.
		_prefix = rel.indexOf("__") > 0 ? rel.substring(0, rel.indexOf("__")) : rel;
	}

	/**
	 * Writes one proof for each tuple of the result into the path folder.
	 */
	public void publishProof(Relation result) throws Exception
	{
		new File(_path).mkdirs();
		Iterator it = result.getTupleSet().iterator();
		int row = 0;
		while (it.hasNext())
		{
			Tuple t = (Tuple)it.next();
			// Each row gets its own name prefix, e.g. q_0_ and q_1_. Node names add the running
			// counter to it.
			OWLNodeSetImpl top = toNodeSet(_iwRoot, t, _prefix + "_" + (row++) + "_");
			// A failed store ends publishing. Proofs stored before it stay listed in _answers.
			if (top.storeGraphLocal(_uri, _path) == null)
				throw new Exception("proof " + top.getURI() + " not stored");
			_answers.add(top.getURI());
		}
	}

	/**
	 * Writes the query, with the published proofs as its answers, to path/PREFIX_query.owl.
	 */
	public void publishQuery(String query) throws Exception
	{
		String name = _prefix + "_query";
		OntModel model = ModelFactory.createOntologyModel();
		model.setNsPrefix("iw", IWContext.iw_URI);
		// Named like the node sets, uri + name + ".owl#" + name, so the query and its proofs
		// resolve the same way.
		Individual q = model.createIndividual(_uri + name + ".owl#" + name, model.createClass(IWContext.iw_URI + "Query"));
		q.addProperty(model.createOntProperty(IWContext.iw_URI + "queryContent"), query);
		q.addProperty(model.createOntProperty(IWContext.iw_URI + "isFromEngine"),
			model.createIndividual(IWBase.getURI(1, _engine), model.createClass(IWContext.iw_URI + "InferenceEngine")));
		ArrayList items = new ArrayList();
		for (int i = 0; i < _answers.size(); i++)
			items.add(model.createIndividual((String)_answers.get(i), model.createClass(IWContext.iw_URI + "NodeSet")));
		// The answers form an RDF list in publishing order. With no published proofs the list is
		// empty.
		q.addProperty(model.createOntProperty(IWContext.iw_URI + "hasAnswer"), model.createList(items.iterator()));
		new File(_path).mkdirs();
		OutputStream out = new FileOutputStream(new File(_path, name + ".owl"));
		// The stream is closed even when writing fails.
		try {
			model.write(out, "RDF/XML-ABBREV");
		} finally {
			out.close();
		}
	}

	/**
	 * The node set of an IWGraphNode with one inference step by the engine, whose antecedents are
	 * the node sets of its sub nodes.
	 */
	protected OWLNodeSetImpl toNodeSet(IWGraphNode node, Tuple t, String namePrefix)
	{
		// Names are taken in preorder: a node takes its number before its sub nodes, e.g. q_0_5,
		// then q_0_6 for its first sub node.
		String name = namePrefix + (_ctr++);
		OWLNodeSetImpl ns = new OWLNodeSetImpl(true);
		ns.setURI(_uri + name + ".owl#" + name);
		ns.setShortName(name);
		ns.setConclusion(fill(node.toKIF(), t));
		ns.setLanguage("KIF");
		OWLInferenceStepImpl step = new OWLInferenceStepImpl();
		IWInferenceEngineImpl engine = new IWInferenceEngineImpl();
		engine.setURI(IWBase.getURI(1, _engine));
		step.setInferenceEngine(engine);
		step.setIndex(0);
		// A sub node that is reached twice in the tree gets two separate node sets.
		for (int i = 0; i < node.getSubNodes().size(); i++)
		{
			OWLNodeSetImpl ant = toNodeSet((IWGraphNode)node.getSubNodes().get(i), t, namePrefix);
			step.addAntecedent(ant.getURI());
			step.addAntecedentNode(ant);
		}
		ns.addInferenceStep(step);
		return ns;
	}

	/**
	 * Replaces each $ATTR$ placeholder whose attribute (without its __N rule suffix) is in the
	 * tuple by the tuple's value, quoted.
	 */
	protected static String fill(String kif, Tuple t)
	{
		StringBuffer out = new StringBuffer();
		int pos = 0;
		int start;
		// Only pairs of $ are replaced. An unpaired last $ and all text after it are copied
		// unchanged after the loop.
		while ((start = kif.indexOf('$', pos)) > -1)
		{
			int end = kif.indexOf('$', start + 1);
			if (end < 0)
				break;
			// Lowercased to match the tuple's attribute names, e.g. $NAME__2$ looks up name.
			String attr = kif.substring(start + 1, end).toLowerCase();
			if (attr.indexOf("__") > 0)
				attr = attr.substring(0, attr.indexOf("__"));
			out.append(kif.substring(pos, start));
			// A placeholder whose attribute is not in the tuple is kept, both $ signs included.
			if (t.getAttrList().contains(attr))
				out.append("\"" + t.getValue(attr) + "\"");
			else
				out.append(kif.substring(start, end + 1));
			pos = end + 1;
		}
		out.append(kif.substring(pos));
		return out.toString();
	}
}
