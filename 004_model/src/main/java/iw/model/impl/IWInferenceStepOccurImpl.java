package iw.model.impl;

import iw.model.IWInferenceStepOccur;
import iw.model.IWNodeSetOccur;
import iw.model.owl.impl.OWLInferenceStepImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Defines the additional fields and methods to implement
 * an occurrence of some inference step.
 */
public class IWInferenceStepOccurImpl extends    
                                    OWLInferenceStepImpl 
                                   implements 
                                    IWInferenceStepOccur, 
                                    Serializable {
                                        
    /** the antecedents occurrences of the inference step occurrence */
    protected List antecedentNodeSetOccur = Collections.EMPTY_LIST;    
    
    public IWInferenceStepOccurImpl() {
    } 
    
    /** With 2 params, creates InferenceStep Occurrence form InferenceStep  
     * 
     */
    public IWInferenceStepOccurImpl(IWInferenceStepImpl is, int num) {
    	
	 	// The fields are taken from the given step through its getters before any antecedent
	 	// occurrence is looked up, because the lookup below walks the _antecedents set here.
	 	this._answer = is.getAnswer();
	 	this._antecedentNodes = is.getAntecedentNodes();	 	 	
	 	this._antecedents = is.getAntecedents();
	 	this._discharges = is.getDischarges();
	 	this._inferenceEngine = is.getInferenceEngine();
	 	this._inferenceRule = is.getInferenceRule();
	 	this._sourcesUsed = is.getSourceUsages();
	 	this._queries = is.getQueries();
	 	this._shortName =  is.getShortName();
	 	this._variableMappings = is.getVariableMappings();
	 	this.setMetaBindings(is.getMetaBindings());
	 	
	 	Iterator ant = this._antecedents.iterator();
	 	String nodeURI = null;
	 	while (ant.hasNext()){
	 		try {
	 			nodeURI = (String)ant.next();	 				 			
	 			// Any failed lookup is printed and skipped, so the occurrence list can end up
	 			// shorter than _antecedents.
	 			IWNodeSetOccur nodeSetOccur = OWLNodeSetImpl.getNodeSetOccurrence(nodeURI,num); 	  			
	 			addAntecedentNodeSetOccurrence(nodeSetOccur);
	 		} catch (Exception e){
	 			System.out.println("Error getting antecedent " +nodeURI+" for an inference step.");	 				
	 		}
	 	}	 		 	
      }
        
    /** 
     * Returns the conclusion of the inference step.
     * The single node set occurrence antecedent 
     * of an ad-hoc node set occurrence contains 
     * the conclusion of this inference step.
     * @return a node set occurrence being the conclusion.
     */
 
    public IWNodeSetOccur getConsequence(){
    	// Only the first antecedent occurrence is consulted. The result is null when there are no
    	// antecedent occurrences.
    	IWNodeSetOccur retval=null;
    	
    	ListIterator nsoet = getAntecedentNodeSetOccurrences().listIterator();
    	
    	
    	if( nsoet.hasNext() )
    		retval= ( (IWNodeSetOccur) nsoet.next()).getConsequence(); 
  
    	return retval;
	}
    
    public void setConsequence(iw.model.IWNodeSetOccur nso ){
    	
    	IWNodeSetOccur retval=null;
    	
    	ListIterator nsoet = getAntecedentNodeSetOccurrences().listIterator();
    	
    	
    	// The consequence is set on every antecedent occurrence. With no antecedents nothing
    	// changes.
    	while( nsoet.hasNext() ){
    		retval= ( (IWNodeSetOccur) nsoet.next());
    		retval.setConsequence(nso); 
    	}
  
    	return; 
    }
    
     
    public void setAntecedentsNodeId(long[] id) {
    	IWNodeSetOccur retval=null;
    	
    	ListIterator nsoet = getAntecedentNodeSetOccurrences().listIterator();
	    	
    	int i=0;
    	// The same counter goes to every antecedent; each takes the next id from id[0] and
    	// advances it, so all nodes get distinct ids.
    	while( nsoet.hasNext() ){
    		retval= ( (IWNodeSetOccur) nsoet.next());
    		retval.setNodeSetID(id, true); 
    		i++;
    	}
    	return;
    	
	}
    /** 
     * Returns the list of all antecedent node set occurrences.
     * @return list containing all antecedent node set occurrences.
     */
    public List getAntecedentNodeSetOccurrences() {
        return this.antecedentNodeSetOccur;
    }

     /** 
     * Overrides the list of all antecedent node set occurrences.
     */
    public void setAntecedentNodeSetOccurrences(List list) {
        this.antecedentNodeSetOccur=list;
    }
    

    

    /** 
     * Returns the occurrence of the node set defined by its URI.
     * @parm uri the URI of the node set contained in the occurrence.
     * @return the requested occurrence of the node set.
     */ 
    public IWNodeSetOccur getAntecedentNodeSetOccurrence(String uri) {
        IWNodeSetOccur retval = null;
        IWNodeSetOccur nsoc = null;
        
        Iterator it = this.antecedentNodeSetOccur.iterator();
        // The scan does not stop at a match, so the last occurrence with the URI is returned. The
        // result is null when none matches.
        while(it.hasNext()) {
            nsoc = (IWNodeSetOccur) it.next();
            if(nsoc.getURI().equals(uri))
                retval = nsoc;
        }
        return retval;
    }
    
    
    public void setAntecedentNodeSetOccurrenceVisible(String uri,boolean b) {
        
        IWNodeSetOccur nsoc = null;
        
        Iterator it = this.antecedentNodeSetOccur.iterator();
        // Every occurrence with the URI is changed, not just the first.
        while(it.hasNext()) {
            nsoc = (IWNodeSetOccur) it.next();
            if(nsoc.getURI().equals(uri))
                nsoc.setVisible(b);
        }
        return;
    }
    
    
    /** 
     * Adds an antecedent node set occurrence to this inference step occurrence.
     * Simply adds a node set occurrence to the given list of antecedent 
     * node set occurrences of this inference step occurrence.
     * @parm nso the node set occurrence to add.
     */ 
    public void addAntecedentNodeSetOccurrence(IWNodeSetOccur nso) {
        
        Iterator it;
        // A new list is built instead of adding in place, because the initial list is the
        // immutable Collections.EMPTY_LIST and lists handed out earlier stay unchanged.
        List tmp = new ArrayList(this.antecedentNodeSetOccur.size()+1);
        
        it = this.antecedentNodeSetOccur.iterator();        
        while(it.hasNext()) {
            tmp.add(it.next());
        }
        tmp.add(nso);

        this.antecedentNodeSetOccur = tmp;
    }

    /** 
     * Removes an antecedent node set occurrence to this inference step occurrence.
     * Simply removes a node set occurrence from the given list of antecedent 
     * node set occurrences of this inference step occurrence, then removes
     * the corresponding antecedent node set and antecedent URI.
     * @parm id the id of the node set occurrence to remove.
     */ 
    public void deleteAntecedentNodeSetOccurrence(long id) {
        
        Iterator it;
        IWNodeSetOccur nso = null;
        String uri=null;
        
        List lnso2 = new ArrayList(this.antecedentNodeSetOccur.size());
        

        it = this.antecedentNodeSetOccur.iterator(); 
        while(it.hasNext()) {
            nso=(IWNodeSetOccur)it.next();
            if(nso.getNodeSetID()!=id){
               lnso2.add(nso);
            } else {
               // All occurrences with the id are dropped, but only the last one's URI is kept.
               // With no match, uri stays null.
               uri=nso.getURI();
            }
        }
        
        this.antecedentNodeSetOccur = lnso2;
        // The node set and URI lists are pruned by the same URI so all three antecedent lists stay
        // in step.
        this.deleteAntecedentNodeSet(uri);
    }
    /** 
     * Removes an antecedent node set from the inference step.
     * @parm uri: the URI of the antecedent node set to remove.
     */ 
    private void deleteAntecedentNodeSet(String uri)
    {
       IWNodeSetImpl nodeSetImpl = null;
       Iterator it;
       List tmp = new ArrayList();
       
       it = this._antecedentNodes.iterator();
       while(it.hasNext())
       {
           // Every element of _antecedentNodes must be an IWNodeSetImpl, or this cast throws
           // ClassCastException.
           nodeSetImpl = (IWNodeSetImpl)it.next();
           if(!nodeSetImpl.getURI().equals(uri))
               tmp.add(nodeSetImpl);
       }
       this._antecedentNodes = tmp;
       
       this.deleteAntecedent(uri);
           
    }
  
    /** 
     * Removes an antecedent from the inference step.
     * @parm uri: the URI of the antecedent to remove.
     */
     private void deleteAntecedent(String uri)
     {
         Iterator it;
         String antecedent = null;
         List tmp = new ArrayList();
         
         it = this._antecedents.iterator();
         while(it.hasNext())
         {
             antecedent = (String)it.next();
             if(!antecedent.equals(uri))
                 tmp.add(antecedent);
         }
         this._antecedents = tmp;
         
     }    
     /** 
      * Removes an antecedent node set occurrence to this inference step occurrence.
      * Simply removes a node set occurrence from the given list of antecedent 
      * node set occurrences of this inference step occurrence and replaces it
      * with the antecedents of its own inference step occurrences; the lists
      * are updated accordingly.
      * @parm id the id of the node set occurrence to remove.
      */
      public void removeAntecedentNodeSetOccurrence(long id) {
          
        Iterator it,it2,it3;
        IWNodeSetOccur nso = null, nso2 = null;
        IWInferenceStepOccur iso = null;
        List lnso2 = new ArrayList();
        List listNsoImpl = new ArrayList();
        List uris = new ArrayList();
        String uri="";
        

        // The occurrence with the id is replaced in place by the antecedents of all its inference
        // step occurrences, in order. The other occurrences keep their positions.
        it = this.antecedentNodeSetOccur.iterator(); 
        while(it.hasNext()) {
            nso = (IWNodeSetOccur) it.next();
            if(nso.getNodeSetID()!=id) {
               lnso2.add(nso);
               listNsoImpl.add(nso);
               uri = nso.getURI();
               uris.add(uri);
            }else{
                it3 = nso.getInferenceStepOccurrences().listIterator();
                while(it3.hasNext()) {
                    iso = (IWInferenceStepOccur) it3.next();
                    List lis=iso.getAntecedentNodeSetOccurrences();
                    it2 = lis.listIterator(); 
                    while(it2.hasNext()) {
                        nso2 = (IWNodeSetOccur) it2.next();
                        lnso2.add(nso2);
                        listNsoImpl.add(nso2);
                        uris.add(nso2.getURI());
                    }
                }
            }
        }
        // The three lists are rebuilt together and replaced at once, so they keep the same length
        // and order.
        this.antecedentNodeSetOccur = lnso2;
        this._antecedentNodes=listNsoImpl;
        this._antecedents=uris;
    }
}
