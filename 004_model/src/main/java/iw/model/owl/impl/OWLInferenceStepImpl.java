package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWInferenceEngine;
import iw.model.IWInferenceRule;
import iw.model.IWInferenceStep;
import iw.model.IWInferenceStepOccur;
import iw.model.IWNodeSet;
import iw.model.IWNodeSetOccur;
import iw.model.IWSource;
import iw.model.impl.IWInferenceStepImpl;
import iw.model.impl.IWInferenceStepOccurImpl;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.OWLInferenceStep;
import iw.model.owl.OWLMetaBinding;
import iw.model.owl.OWLVariableMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generates OWL instances of inference steps and 
 * loads OWL instances into (iw.model.IWInferenceStep) inference steps.
 */
public class OWLInferenceStepImpl extends IWInferenceStepImpl implements OWLInferenceStep{

	/**
	 * Individual class, cached on first use by the list loops below. It is shared by every call,
	 * and a concurrent first use only loads the same class twice.
	 */
	static Class individualClass = null;
	
   public OWLInferenceStepImpl(){
   }
	

   /**
    * Generates an OWL instance.  In generating an OWL instance of the IWInferenceStep for a specific
    * source, the information is stored in the structure below:<br>
    * <pre>
    *<iw:InferenceStep rdf:ID="IS-20">
    * <iw:hasRule rdf:resource="#GJ-MP"/>
    * <iw:hasIndex>0</iw:hasIndex>
    * <iw:hasInferenceEngine rdf:resource="#"/>
    * <iw:hasAntecedent>
    *    <owl:List>
    *     <rdf:first rdf:resource="#N16"/>
    *     <rdf:rest rdf:resource="rdf:nil"/>
    *    </owl:List>
    * </iw:hasAntecedent>
    * <iw:hasDischarge>
    *    <owl:List>
    *      <rdf:first rdf:resource="#N889"/>
    *      <rdf:rest rdf:resource="rdf:nil"/>
    *    </owl:List>
    * </iw:hasDischarge>
    * <iw:hasVariableMapping>
    *    <owl:List>
    *      <rdf:first rdf:resource="#iw-var-0"/>
    *      <rdf:rest rdf:resource="rdf:nil"/>
    *    </owl:List>
    * </iw:hasVariableMapping>
    *</iw:InferenceStep></pre>
    */
   public Individual fromInferenceStep(OntModel model)throws Exception{
     Individual ist = model.createIndividual(model.createClass(IWContext.iw_URI+"InferenceStep"));
     if(_inferenceRule != null && !_inferenceRule.equals("")){
	  OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasRule");
	  OntClass rule = model.createClass(_inferenceRule.getClassName());
	  Individual obj = model.createIndividual(_inferenceRule.getURI(),rule);
	  ist.addProperty(pr,obj);	  
     } 
     // -1 marks an unset index; in that case no hasIndex is written.
     if(index_!= -1){
  	  OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasIndex");	  
	  ist.addProperty(pr,index_);	  	  
     }    
     if(_inferenceEngine != null && !_inferenceEngine.equals("")){
	  OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasInferenceEngine");
	  OntClass engine = model.createClass(IWContext.iw_URI+"InferenceEngine");
	  Individual profile = model.createIndividual(_inferenceEngine.getURI(),engine);
	  ist.addProperty(pr,profile);
     }    
     // Lists are written only when non-empty. An empty collection produces no property, so reading
     // back adds nothing.
     if(_antecedents.size() > 0){
  	 OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasAntecedent");
  	 OntClass nodeSet = model.createClass(IWContext.iw_URI+"NodeSet");
	 List items = new ArrayList(_antecedents.size());
	 Iterator ait = _antecedents.iterator();
	 while(ait.hasNext()){
	   Individual ant = model.createIndividual((String)ait.next(),nodeSet);
	   items.add(ant);
	 }
	 // The RDF list keeps the order of _antecedents, and the reader walks it in the same order.
	 ist.addProperty(pr,model.createList(items.iterator()));
    }    
    if(_discharges.size() > 0){
  	 OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasDischarge");
  	 OntClass nodeSet = model.createClass(IWContext.iw_URI+"NodeSet");
	 List items = new ArrayList(_discharges.size());
	 Iterator dit = _discharges.iterator();
	 while(dit.hasNext()){
	   Individual ds = model.createIndividual((String)dit.next(),nodeSet);
	   items.add(ds);
	 }
	 ist.addProperty(pr,model.createList(items.iterator()));
    }    
    if(_variableMappings.size() > 0){
  	 OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasVariableMapping");
	 List items = new ArrayList(_variableMappings.size());
	 Iterator vit = _variableMappings.iterator();
	 while(vit.hasNext()){
	   OWLVariableMapping map = (OWLVariableMapping)vit.next();
	   // Each mapping builds its own individual in the model; the list keeps mapping order.
	   Individual mapObj = map.fromVariableMapping(model);
	   items.add(mapObj);
	 }
	 ist.addProperty(pr,model.createList(items.iterator()));
    }
    // use hasSourceUsage property if it exists
    if(IWContext.specModel.hasProperty("InferenceStep","hasSourceUsage",false)) {
        if(_sourcesUsed.size() > 0){
      	 OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasSourceUsage");
    	 List items = new ArrayList(_sourcesUsed.size());
    	 Iterator uit = _sourcesUsed.iterator();
    	 while(uit.hasNext()){
    	   OWLSourceUsageImpl map = (OWLSourceUsageImpl)uit.next();
    	   // Source usages whose conversion returns null are left out of the list.
    	   Individual usage = map.fromSourceUsage(model);
    	   if (usage != null)
    	    items.add(usage);
    	 }
      	 // The list is attached only when some source usage converted.
      	 if (items.size() > 0)
      	  ist.addProperty(pr,model.createList(items.iterator()));
        }
    } else {
        // without the hasSourceUsage property, only warn if the spec lacks the InferenceStep class
        if (!IWContext.specModel.hasClass("InferenceStep")) {
            // Only prints a notice; the step is still returned without source usages.
            System.out.println("OWLInferenceStepImpl.fromInferenceStep: spec has no inference step class");
        }
    }
    
    if(_queries.size() > 0){
  	 OntProperty pr = model.createOntProperty(IWContext.iw_URI+"fromQuery");
  	 OntClass queryClass = model.createClass(IWContext.iw_URI+"Query");
	 List items = new ArrayList(_queries.size());
  	 Iterator qit = _queries.iterator();
  	 while (qit.hasNext()) {
  		 String self = (String)qit.next();
		 Individual qu = model.createIndividual(self,queryClass);
		 items.add(qu);
  	 }
  	 ist.addProperty(pr,model.createList(items.iterator()));
	}
	
	if(_answer != null && !_answer.equals("")){
		// The answer is written as a NodeSet individual named by the _answer URI.
		ist.addProperty(model.createOntProperty(IWContext.iw_URI+"fromAnswer"),model.createIndividual(_answer,model.createClass(IWContext.iw_URI+"NodeSet")));
	}
	
	if (metaBindings_.size() > 0) {
	    OntProperty pr = model.createOntProperty(IWContext.iw_URI+"hasMetaBindings");
		List items = new ArrayList(metaBindings_.size());
	    Iterator qit = metaBindings_.iterator();
	    while (qit.hasNext()) {
            OWLMetaBinding binding = (OWLMetaBinding)qit.next();
			Individual ind = binding.fromMetaBinding(model);
			items.add(ind);
		}
		ist.addProperty(pr,model.createList(items.iterator()));
	}
	    
    return ist;	
   }
   
   /**
    * Loads an instance of an inference step (in OWL).  See comments in
    * the method readInferenceStepInstance for more details on how things
    * are loaded.
    *
    *@param is  is the individual corresponding to the inference step.
    *@return a IWInferenceStep object if loading is successful and null otherwise.
    */
   public static IWInferenceStep loadInferenceStep(Individual is, int infoFlag)throws Exception{
	 // Loads the step as a plain inference step from an OWL individual.
	 return OWLInferenceStepImpl.readInferenceStepInstance(is, infoFlag, "OWL");   
   }
   
   /**
    * Loads an instance of an inference step occurrence (in OWL).  See comments in
    * the method convertToInferenceStepOccurrence for more details on how things
    * are loaded.
    *
    *@param is  is the individual corresponding to the inference step.
    *@return a IWInferenceStepOccur object if loading is successful and null otherwise.
    */
   public static IWInferenceStepOccur loadInferenceStepOccurrence(Individual is, int infoFlag)throws Exception{
	 // Loads the step as an occurrence from an OWL individual.
	 return OWLInferenceStepImpl.convertToInferenceStepOccurrence(is, infoFlag, "OWL");
   }
   
   /**
    * Reads inference step instance based on values specified in the iw inference step
    * ontology.
    *
    *@param is is the Individual that represents the inference step.
    *@param infoFlag is the flag that denotes the loading status.
    *@param typeSource determines the type of source from which the inference step belongs.
    *@return a IWInferenceStep object if loading is successful and null otherwise.
    */	
	public static IWInferenceStep readInferenceStepInstance(Individual is, int infoFlag, String typeSource)throws Exception{		
        // Only the "OWL" type source is supported; anything else prints a message and yields null.
        if (!typeSource.equals("OWL")) {
			System.out.println("[IWInferenceStep] Unspecified or invalid typeSource while reading UNREG rule for an inference step.");
		    return null;
		}
		IWInferenceStep ist = new OWLInferenceStepImpl();
		IWInferenceRule unReg = null;
		IWInferenceStep ante = null;
		IWInferenceStep conc = null;
		IWInferenceEngine ie = null;
		// Class objects are needed for the as() and canAs() views of list and resource nodes.
		Class listClass = Class.forName("com.hp.hpl.jena.rdf.model.RDFList");
		Class resourceClass = Class.forName("com.hp.hpl.jena.rdf.model.Resource");
		
		OntModel model = (OntModel)is.getModel();
		// Properties are looked up under IWContext.iw_URI, the namespace the writer uses.
		String iwNs = IWContext.iw_URI;
		String rluNs = null;
		Property rlPr = null;
		Property listPr = null;

		rlPr = model.getProperty(iwNs+"hasRule");
		if(is.getPropertyValue(rlPr) == null){
			// With no hasRule value, the step gets the UNREG rule.
			ist.setInferenceRule((IWInferenceRule)IWBase.getModelElement(IWBase.getURI(15,"UNREG"),typeSource));
		}else{
			RDFNode node = is.getPropertyValue(rlPr);
			
			if(node != null){
        		// The rule is looked up by the node's string form. A rule that is not registered
        		// falls back to the UNREG rule.
        		IWInferenceRule rule = (IWInferenceRule)IWBase.getModelElement(node.toString(),typeSource);
                if(rule == null){
					rule = (IWInferenceRule)IWBase.getModelElement(IWBase.getURI(15,"UNREG"),typeSource);
                }
                ist.setInferenceRule(rule);
             }
		}
		
		listPr = model.getProperty(iwNs+"hasIndex");
		if(listPr != null){
	      	RDFNode node = is.getPropertyValue(listPr);
	      	// Only a literal value sets the index; any other node leaves the default from the
	      	// constructor.
	      	if(node != null && (node instanceof Literal)){
					ist.setIndex(((Literal)node).getInt());
			}
		}
		
		RDFNode node = null;
		Property pr = model.getProperty(iwNs+"hasInferenceEngine");
		if (pr != null) {
			node = is.getPropertyValue(pr);
			// Only a resource value names an engine. An engine URI that is not registered sets a
			// null engine.
			if(node != null && node instanceof Resource){
	        		Resource res = (Resource)node.as(resourceClass);
          	        	ist.setInferenceEngine((IWInferenceEngine)IWBase.getModelElement(res.getURI(),typeSource));
            }			
		}
		
		// load children only for full or antecedent loading
		if (infoFlag > IWNodeSetImpl.PARTIAL_LOADING) {
			listPr = model.getProperty(iwNs+"hasAntecedent");
			if(listPr != null){
	        	node = is.getPropertyValue(listPr);
	        	if(node != null && node.canAs(listClass)){
	            	 RDFList plist = (RDFList)node.as(listClass);
	            	 Iterator git = plist.iterator();
	            	 while(git.hasNext()){
	            	   RDFNode n = (RDFNode)git.next();
	            	   // Loads and caches the Individual class on first use; later iterations
	            	   // reuse individualClass.
	            	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
	            	   IWNodeSet ant = null;
	            	   if(typeSource.equals("OWL"))
	            	      ant = OWLNodeSetImpl.loadNodeSet(ni.getURI(),infoFlag-1);
	            	   // The antecedent is stored as namespace plus local name, next to its loaded
	            	   // node set; one that fails to load keeps its URI but has no node.
	            	   ist.addAntecedent(ni.getNameSpace()+ni.getLocalName());
	            	   if(ant != null)
	            	     ist.addAntecedentNode(ant);
	            	 }
	    		}
			}
		}
		
		listPr = model.getProperty(iwNs+"hasDischarge");
		if(listPr != null){
			node = is.getPropertyValue(listPr);
			if(node != null && node.canAs(listClass)){
            	 RDFList plist = (RDFList)node.as(listClass);
            	 Iterator git = plist.iterator();
            	 while(git.hasNext()){
            	   RDFNode n = (RDFNode)git.next();
            	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
            	   IWNodeSet ds = null;
            	   if(typeSource.equals("OWL"))
            	      ds = OWLNodeSetImpl.loadNodeSet(ni.getURI(),IWNodeSetImpl.PARTIAL_LOADING);
            	   ist.addDischarge(ni.getNameSpace()+ni.getLocalName());            	  
            	 }
    		}
		}
		
		listPr = model.getProperty(iwNs+"hasVariableMapping");
		if(listPr != null){
			node = is.getPropertyValue(listPr);
			if(node != null && node.canAs(listClass)){
			 RDFList plist = (RDFList)node.as(listClass);
			 Iterator git = plist.iterator();
			 while(git.hasNext()){
			   RDFNode n = (RDFNode)git.next();
         Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
	        ist.addVariableMapping(OWLVariableMappingImpl.toVariableMapping(ni,model));
			 }
    		}
		}
		  // use hasSourceUsage property if it exists
        if((listPr = model.getProperty(iwNs+"hasSourceUsage")) != null) {
            node = is.getPropertyValue(listPr);
            if(node != null && node.canAs(listClass)){
    		 RDFList plist = (RDFList)node.as(listClass);
    		 Iterator git = plist.iterator();
    		 while(git.hasNext()){
    		   RDFNode n = (RDFNode)git.next();
    	 	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
    	        ist.addSourceUsage(OWLSourceUsageImpl.toSourceUsage(ni,model));
    		 }
        }
        }
        // also add sources listed under the hasOntology property
        listPr = model.getProperty(iwNs+"hasOntology");
        if(listPr != null){
            node = is.getPropertyValue(listPr);
            if(node != null && node.canAs(listClass)){
                RDFList plist = (RDFList)node.as(listClass);
                Iterator git = plist.iterator();
                while(git.hasNext()){
                  RDFNode n = (RDFNode)git.next();
            	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
            	   IWSource map = (IWSource)IWBase.getModelElement(ni.getURI(),"OWL");
            	   if (map != null) {
            		   OWLSourceUsageImpl sourceUsage = new OWLSourceUsageImpl();
            		   sourceUsage.setSource(map);
            		   ist.addSourceUsage(sourceUsage);
            	   }
                }
            }
        }
        
		  // get query URIs
        listPr = model.getProperty(iwNs+"fromQuery");
        if(listPr != null){
            node = is.getPropertyValue(listPr);
            if(node != null && node.canAs(listClass)){
            	RDFList qlist = (RDFList)node.as(listClass);
            	Iterator git = qlist.iterator();
  	            while(git.hasNext()){
                    RDFNode n = (RDFNode)git.next();
        	        // Query entries are taken by URI; a blank node has no URI and adds null.
        	        Resource ni = (Resource)n.as(resourceClass);
        		    ist.addQuery(ni.getURI());
  	            }
            }
        }
	     
        listPr = model.getProperty(iwNs+"fromAnswer");
        if(listPr != null){
            node = is.getPropertyValue(listPr);
            if(node != null){
       	      // fromAnswer holds a single node, not a list.
       	      Resource ni = (Resource)node.as(resourceClass);
       		    ist.setAnswer(ni.getURI());
            }
        }
        
		  // get meta bindings
        listPr = model.getProperty(iwNs+"hasMetaBindings");
        if(listPr != null){
            node = is.getPropertyValue(listPr);
            if(node != null && node.canAs(listClass)){
				RDFList qlist = (RDFList)node.as(listClass);
				Iterator git = qlist.iterator();
				while(git.hasNext()){
					RDFNode n = (RDFNode)git.next();
					Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
					OWLMetaBinding mb = OWLMetaBindingImpl.toMetaBinding(ni,model);
					ist.addMetaBinding(mb);
				}
			}
        }
        
        
        return ist;		
	}
	
   /**
    * Converts an inference step instance based on values specified in the iw inference step
    * ontology to a corresponding inference step occurrence.  The routine is similar to
    * readInferenceStepInstance above.
    *
    *@param is is the Individual that represents the inference step.
    *@param infoFlag is the flag that denotes the loading status.
    *@param typeSource determines the type of source from which the inference step belongs.
    *@return a IWInferenceStepOccur object if loading is successful and null otherwise.
    */	
	public static IWInferenceStepOccur convertToInferenceStepOccurrence(Individual is, 
		int infoFlag, String typeSource)throws Exception{		
        if (!typeSource.equals("OWL")) {
			System.out.println("[IWInferenceStep] Unspecified or invalid typeSource while reading UNREG rule for an inference step.");
		    return null;
		}
		// Occurrence variant of readInferenceStepInstance. Each antecedent is recorded three ways:
		// as a URI, as a node and as a node set occurrence.
		IWInferenceStepOccur ist = new IWInferenceStepOccurImpl();
		IWInferenceRule unReg = null;
		IWInferenceStep ante = null;
		IWInferenceStep conc = null;
		IWInferenceEngine ie = null;
		Class listClass = Class.forName("com.hp.hpl.jena.rdf.model.RDFList");
		Class resourceClass = Class.forName("com.hp.hpl.jena.rdf.model.Resource");
		
		OntModel model = (OntModel)is.getModel();
		String iwNs = IWContext.iw_URI;
		String rluNs = null;
		Property rlPr = null;
		Property listPr = null;

		rlPr = model.getProperty(iwNs+"hasRule");
		if(is.getPropertyValue(rlPr) == null){
			ist.setInferenceRule((IWInferenceRule)IWBase.getModelElement(IWBase.getURI(15,"UNREG"),typeSource));
		}else{
			RDFNode node = is.getPropertyValue(rlPr);
			if(node != null){
        		IWInferenceRule rule = (IWInferenceRule)IWBase.getModelElement(node.toString(),typeSource);
                if(rule == null){
					rule = (IWInferenceRule)IWBase.getModelElement(IWBase.getURI(15,"UNREG"),typeSource);
                }
                ist.setInferenceRule(rule);
             }
		}
		
		listPr = model.getProperty(iwNs+"hasIndex");
		if(listPr != null){
	      	RDFNode node = is.getPropertyValue(listPr);
	      	if(node != null && (node instanceof Literal)){
					ist.setIndex(((Literal)node).getInt());
			}
		}
		
		
		RDFNode node = null;
		Property pr = model.getProperty(iwNs+"hasInferenceEngine");
		if (pr != null) {
			node = is.getPropertyValue(pr);
			if(node != null && node instanceof Resource){
	        		Resource res = (Resource)node.as(resourceClass);
          	            ist.setInferenceEngine((IWInferenceEngine)IWBase.getModelElement(res.getURI(),typeSource));
            }			
		}
		
		// load children only for full or antecedent loading
		if (infoFlag > IWNodeSetImpl.PARTIAL_LOADING) {
			listPr = model.getProperty(iwNs+"hasAntecedent");
			if(listPr != null){
	        	node = is.getPropertyValue(listPr);
	        	if(node != null && node.canAs(listClass)){
	            	 RDFList plist = (RDFList)node.as(listClass);
	            	 Iterator git = plist.iterator();
    				 IWNodeSetOccur ant = null;
	            	 while(git.hasNext()){
	            	   RDFNode n = (RDFNode)git.next();
	            	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
	            	   ant = null;
	            	   if(typeSource.equals("OWL"))
	            	      ant = OWLNodeSetImpl.loadNodeSetOccurrence(ni.getURI(),infoFlag-1);
	            	   ist.addAntecedent(ni.getNameSpace()+ni.getLocalName());
	            	   if(ant == null) {
	            		   // The antecedent keeps its URI but has no occurrence.
	            		   System.out.println("OWLInferenceStepImpl.loadInferenceStepOccurrence: loading antecedent "+ni.getNameSpace()+ni.getLocalName()+" failed");
	            		   continue;
	            	   }
	            	   ist.addAntecedentNode(ant);
	            	   ist.addAntecedentNodeSetOccurrence(ant);
	            	 }
	    		}
			}
		}
		
		listPr = model.getProperty(iwNs+"hasDischarge");
		if(listPr != null){
			node = is.getPropertyValue(listPr);
			if(node != null && node.canAs(listClass)){
            	 RDFList plist = (RDFList)node.as(listClass);
            	 Iterator git = plist.iterator();
            	 while(git.hasNext()){
            	   RDFNode n = (RDFNode)git.next();
            	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
            	   IWNodeSet ds = null;
            	   if(typeSource.equals("OWL"))
            	      ds = OWLNodeSetImpl.loadNodeSet(ni.getURI(),IWNodeSetImpl.PARTIAL_LOADING);
            	   ist.addDischarge(ni.getNameSpace()+ni.getLocalName());            	  
            	 }
    		}
		}
		
		listPr = model.getProperty(iwNs+"hasVariableMapping");
		if(listPr != null){
			node = is.getPropertyValue(listPr);
			if(node != null && node.canAs(listClass)){
			 RDFList plist = (RDFList)node.as(listClass);
			 Iterator git = plist.iterator();
			 while(git.hasNext()){
			   RDFNode n = (RDFNode)git.next();
         Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
	        ist.addVariableMapping(OWLVariableMappingImpl.toVariableMapping(ni,model));
			 }
    		}
		}
		  // use hasSourceUsage property if it exists
        if((listPr = model.getProperty(iwNs+"hasSourceUsage")) != null) {
            node = is.getPropertyValue(listPr);
            if(node != null && node.canAs(listClass)){
    		 RDFList plist = (RDFList)node.as(listClass);
    		 Iterator git = plist.iterator();
    		 while(git.hasNext()){
    		   RDFNode n = (RDFNode)git.next();
    	 	   Individual ni = (com.hp.hpl.jena.ontology.Individual)n.as(individualClass == null ? (individualClass = classForName("com.hp.hpl.jena.ontology.Individual")) : individualClass);
    	        ist.addSourceUsage(OWLSourceUsageImpl.toSourceUsage(ni,model));
    		 }
        }
        } 
        
		 // get query URIs
        listPr = model.getProperty(iwNs+"fromQuery");
        if(listPr != null){
            node = is.getPropertyValue(listPr);
            if(node != null && node.canAs(listClass)){
            	RDFList qlist = (RDFList)node.as(listClass);
            	Iterator git = qlist.iterator();
  	            while(git.hasNext()){
                    RDFNode n = (RDFNode)git.next();
        	        Resource ni = (Resource)n.as(resourceClass);
        		    ist.addQuery(ni.getURI());
  	            }
            }
        }
	     
        listPr = model.getProperty(iwNs+"fromAnswer");
        if(listPr != null){
            node = is.getPropertyValue(listPr);
            if(node != null){
       	      Resource ni = (Resource)node.as(resourceClass);
       		    ist.setAnswer(ni.getURI());
            }
        }
        
        // also add sources listed under the hasOntology property
        listPr = model.getProperty(iwNs+"hasOntology");
        node = is.getPropertyValue(listPr);
        if(node != null && node.canAs(listClass)){
            Iterator git = ((RDFList)node.as(listClass)).iterator();
            while(git.hasNext()){
                Individual ni = (Individual)((RDFNode)git.next()).as(Individual.class);
                IWSource map = (IWSource)IWBase.getModelElement(ni.getURI(),"OWL");
                if (map != null) {
                    OWLSourceUsageImpl sourceUsage = new OWLSourceUsageImpl();
                    sourceUsage.setSource(map);
                    ist.addSourceUsage(sourceUsage);
                }
            }
        }
        
        // get meta bindings
        listPr = model.getProperty(iwNs+"hasMetaBindings");
        node = is.getPropertyValue(listPr);
        if(node != null && node.canAs(listClass)){
            Iterator git = ((RDFList)node.as(listClass)).iterator();
            while(git.hasNext()){
                Individual ni = (Individual)((RDFNode)git.next()).as(Individual.class);
                ist.addMetaBinding(OWLMetaBindingImpl.toMetaBinding(ni,model));
            }
        }
	
        return ist;		
	}
		
	
	/**
	 * Class.forName wrapper which catches ClassNotFoundException
	 * and throws a NoClassDefFoundError instead.
	 *
	 * @param name   The class name of the class to load.
	 * @return       The class object corresponding to the
	 *               specified class name.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turning the checked exception into an error lets this run inside the inline caching
			// expressions in the list loops.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
		
}
