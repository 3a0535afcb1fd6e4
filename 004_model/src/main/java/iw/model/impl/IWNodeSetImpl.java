package iw.model.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWConclusionFiller;
import iw.model.IWInferenceStep;
import iw.model.IWModel;
import iw.model.IWNodeSet;
import iw.model.owl.impl.OWLInferenceStepImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements a node set in Navigation PMO
 */
public class IWNodeSetImpl extends      IWProofElementImpl 
                           implements   IWNodeSet, Serializable {
                               
    public static int PARTIAL_LOADING = 0;
    public static int FULL_LOADING = 999;
    
    // loaded node sets; emptied by refreshNodeSets()
    protected static HashMap _loadedNodeSet = new HashMap();
    
    /** The conclusion of the node set */
    protected String _conclusion;
    /** The language of the node set */
    protected String _language;
    /** The OWL object containing the node set model element */
    protected Individual _obj;

    /** The list of inference steps obtaining the conclusion of this NodeSet */
    protected List _inferenceSteps;

    /** Specifies if this node set is loaded with antecedents or not */
    protected boolean _fullLoaded;
    /** Proof of the node set */
    protected String _proof;  
    
    public boolean _visible = true;
    
    public boolean _modified = false;
    
    public int _depth;
    
    private long _nodeID=0;
    /** list holding all conclusion fillers of the node set */
    protected List conclusionFillers_;

    public IWNodeSetImpl() {
        // The immutable empty list is replaced on the first addInferenceStep, which copies into a
        // new ArrayList.
        this._inferenceSteps = Collections.EMPTY_LIST;
        this._fullLoaded = false;
        this._proof = null;
        
        conclusionFillers_ = new ArrayList();
    }

    public IWNodeSetImpl(boolean fullLoading) {
        this();
        this._fullLoaded = fullLoading;
    }

    /** With a Model object, whose Jena model this node set uses */
    public IWNodeSetImpl(IWModel m) {
        this();
        this.setModel(m.getModel());
        
    }
    /** Checks if this {@link iw.model.IWNodeSet IWNodeSet} is axiomatic. */
    public boolean isAxiom() {
        boolean retval = true;
        
        // A node set with no inference steps counts as an axiom.
        if(this._inferenceSteps.size() == 0)  return retval; 
        
        Iterator i = this._inferenceSteps.iterator();
        while((i.hasNext()) && (retval == true)) {
            // any inference step with antecedents makes it non-axiomatic
            if(((IWInferenceStep) i.next()).getAntecedents().size() > 0) 
                retval = retval && false; 
        }
        return retval;            
    }
    public boolean isFullLoaded() {
        return this._fullLoaded;
    }
 
    public String getConclusion() {
        return this._conclusion;
    }

    public void setConclusion(String c) {
        this._conclusion = c;
    }

    public String getLanguage() {
        return this._language;
    }

    public void setLanguage(String l) {
        this._language = l;
    }

    public List getInferenceSteps() {
        return this._inferenceSteps;
    }

    public void setInferenceSteps(List inferenceSteps) {
        this._inferenceSteps = inferenceSteps;
    }
    
    public void addInferenceStep(IWInferenceStep i) {
        List tmp = new ArrayList(this._inferenceSteps.size()+1);
        
        Iterator it = this._inferenceSteps.iterator();
        while(it.hasNext()) {
            tmp.add(it.next());
        }
        tmp.add(i);
        this._inferenceSteps = tmp;
    }

    /** Returns the list of conclusion fillers of the node set */
    public List getConclusionFillers(){
        return this.conclusionFillers_;
    }
    
    /** Defines the list of conclusion fillers of the node set */
    public void setConclusionFillers(List cfs){
        this.conclusionFillers_ = cfs;    
    }

    /** Adds a conclusion filler to the node set */
    public void addConclusionFiller(IWConclusionFiller cd) {
        // Fillers are added in place, so after setConclusionFillers the caller's list is the one
        // that grows.
        this.conclusionFillers_.add(cd);
    }    

    public String getProof() {
        return _proof;
    }

    public void setProof(String p) {
        this._proof = p;
    }
   
   public static void refreshNodeSets() {
       _loadedNodeSet.clear();
   }
  
  public List getConclusionsInGraph(){
	
	  List llc=null;
	  llc=new ArrayList();
	  getConclusions(this,(ArrayList)llc,new HashSet());
	  
	  return llc;
      
	  
  }
  
  /**
   * A depth-first walk; a node reached along several paths is listed once.
   */
  private void getConclusions(iw.model.IWNodeSet inset,ArrayList Llc,Set visited) {
	    IWNodeSet is;
	    List ln;
	    ListIterator lnit,lit;
	    String c;

	    if (!visited.add(nodeKey(inset)))
	    	return;

	    c=inset.getConclusion();
	    if (c!=null)
	    	Llc.add(c);//add it to ret value (only conclusions) 
	    
	    c=null;
	    ln=null;
	    lnit=null;
	    is=null;
	
	    lit= inset.getInferenceSteps().listIterator();
	    
	    //	enter braches of tree
	    while( lit.hasNext() ){
	    	// Null entries among the antecedent nodes are skipped.
	    	ln=((iw.model.IWInferenceStep)lit.next()).getAntecedentNodes();
	    	lnit=ln.listIterator();
	    	while(lnit.hasNext()){
	    		is=(IWNodeSet)lnit.next();  
	    		if( is!=null)
	    			getConclusions(is,Llc,visited);
	    	}	    	
	    }
}
  
  public List getLeafConclusions(){
	  List leafc=null;
	  leafc=new ArrayList();
	  leafConclusions((IWNodeSet)this,(ArrayList)leafc,new HashSet());
	  
	  return leafc;
      
  }
  /**
   * A node with a step that has no antecedent nodes is a leaf, listed once however many such
   * steps or paths lead to it. A node with no inference steps adds nothing.
   */
  private void leafConclusions(IWNodeSet this_,ArrayList Llc,Set visited) {
	    List ln;
	    ListIterator lnit,lit;
	    String c;
	    IWNodeSet is;
	    boolean leaf = false;
	    
	    if (!visited.add(nodeKey(this_)))
	    	return;
	    c=null;
	    ln=null;
	    lnit=null;
	    is=null;
	    lit=null;
	
	    lit=this_.getInferenceSteps().listIterator();
	    while(lit.hasNext()){
	    	ln=((IWInferenceStep)lit.next()).getAntecedentNodes();
	    	if ( ln.size() ==0 ){
	    		leaf = true;
	    	}else{
	    		lnit=ln.listIterator();
	    		while( lnit.hasNext() ){
	    			is = (IWNodeSet)lnit.next();
	    			if( is!=null){
	    				leafConclusions(is,Llc,visited);
	    			}
	    		}
	    	}
	    }
	    c=this_.getConclusion();
	    if (leaf && c!=null) Llc.add(c);

}
  
  
  /** A node set is known by its URI, or by itself when it has none. */
  private static Object nodeKey(IWNodeSet ns) {
	  return ns.getURI() == null || ns.getURI().equals("") ? (Object) ns : ns.getURI();
  }

  /**
   * This writes this node set to dir/<short name>.owl and then recurses into the antecedent nodes
   * of every step. All files go into the same directory.
   */
  public String storeGraphLocal(String urins, String dir) {
	  OWLNodeSetImpl allns ;
	  String uri;
	  String dir2;
	  String NSfilename;
		
	  try{
		  allns = OWLNodeSetImpl.convertNodeSetToLocal((IWNodeSet)this, urins,dir);
		  
		  uri= IWBase.getShortNameFromURI(this.getURI());
		  dir2= dir.trim();
		  
		  // The separator is appended only when it is missing. For example, on a system using "/",
		  // "out" becomes "out/" and "out/" stays as it is.
		  if( !dir2.endsWith( System.getProperty("file.separator")) ){
		      dir2=dir2+System.getProperty("file.separator");
		  }
		  NSfilename = dir2+uri+".owl";
		  allns.storeNodeSet(NSfilename);		 
		  Iterator ine = this.getInferenceSteps().iterator();
		  while (ine.hasNext()) {
		    new OWLInferenceStepImpl();
		    IWInferenceStep is = (IWInferenceStep) ine.next();
		    Iterator ine2 = is.getAntecedentNodes().iterator();
		    while (ine2.hasNext()) {
		      IWNodeSetImpl ns2 = (IWNodeSetImpl) ine2.next();
		      if (ns2.storeGraphLocal(urins,dir2) == null)
		        throw new Exception("antecedent " + ns2.getURI() + " not stored");
		    }
		  }		  
	  }catch (Exception e){ 
		  // A failure is printed and null is returned; the URI is returned only when all files
		  // were written.
		  System.out.println("NodeSet "+this.getURI()+" can not be stored locally.");
		  e.printStackTrace();
		  return null;
	  }
	return this.getURI();
}
}
