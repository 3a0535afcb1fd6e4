/*
 * Represents one source call in a query graph. It keeps the call's output attributes together with
 * their names in the source, a bound or free flag for each, and their types. From these it builds
 * Pridelia text, per-source plan files, attribute provenance and size estimates. toPridelia writes
 * a plan file under Mediator.planLocation for the source type, then emits rename, project and
 * distinct steps on the input relation, then the source call, then a final rename back to the
 * query's names. Size estimation reads the source's statistics from Mediator.sizeEstimation and,
 * when a non-constant child feeds the call, combines them with the child's statistics as a join.
 */
package prometheus.graph;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.Mediator;
import prometheus.cost_estimation.AttributeStatistics;
import prometheus.cost_estimation.CostUtil;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Retrieve;
import prometheus.util.PipeMethod;

import pridelia.api.Relation;

/**
 * The DataAccess node corresponds to a source call
 */

public class DataAccessNode  extends BaseNode{
	/**
	 * The source can be of different types ( called sourceType)
	 * oaa
	 * wrapper
	 * database
	 * webservice
	 * fetch_webservice
	 * it is also associated with a sourceParent
	 * which is the module or url 
	 */
	
		public String attrList;
		public String outputrel;
		public String sourceName;
		/**
		 * Output attribute names as the query sees them; index i lines up with outputTypes[i] and
		 * with the pair at actualattrs[2*i] and actualattrs[2*i+1].
		 */
		public ArrayList outputattrs;
		/**
		 * Flat list of pairs, two entries per output attribute: the attribute's name in the source
		 * at even index 2*i and its qualifier "b" (bound) or "f" (free) at 2*i+1, so it must hold
		 * twice as many entries as outputattrs.
		 */
		public ArrayList actualattrs;
		/**
		 * Type name of each output attribute, in outputattrs order; a type ending in "number"
		 * makes the database plan leave its value unquoted.
		 */
		public ArrayList outputTypes;
		/**
		 * Name of the relation feeding the call; it starts as "notusedrel", the same name the
		 * relation from generateEmptyRelation gets.
		 */
		public String inputrel;
		public ArrayList inputs;
		public BaseNode childNode;
		public String sourceType="";
		public String sourceArgs="";
		public String sourceParent="";
		
		/**
		 * Source parents offered after the first one, filled by setSourceParent.
		 */
		public ArrayList alternativeSources = new ArrayList();
		public boolean isComplete=false;
		
		/**
		 * Replaced by addSourceTypeInfo when the matching entry has a fifth field.
		 */
		public String sourceProvider="UNKNOWN";
		
		/**
		 * Returns the provenance set for attrName. An attribute this node does not output just
		 * gets whatever set is already stored. Otherwise the source is recorded as the origin when
		 * there is no child. With a child, the child's answer is computed recursively the first
		 * time, and the child's stored set is read once the child has been visited. If the map
		 * still has no entry afterwards, the source is recorded as the origin.
		 */
		public HashSet setAttrComingFrom(String attrName){
			if (outputattrs.indexOf(attrName) < 0){
				return (HashSet) (super.attrComingFrom.get(attrName));
			}
			if (childNode == null)
				addAttrComingFrom(attrName,"S:source");
			else
				if (!childNode.visited)
					addAttrComingFrom(attrName,childNode.setAttrComingFrom(attrName));
				else
					addAttrComingFrom(attrName,(HashSet)(childNode.attrComingFrom.get(attrName)));		
			if ((HashSet) (super.attrComingFrom.get(attrName))==null)
				addAttrComingFrom(attrName,"S:source");
			
			visited = true;
		    return (HashSet) (super.attrComingFrom.get(attrName));	
		}
		// sourceName is the predicate name in the original query
		// e.g. m: house(...)@s; then sourceName=house
		// sourceParent is "", or "s"
		
		public DataAccessNode(int op){
			super(op);
			inputrel = "notusedrel";
			outputTypes = new ArrayList();
			inputs = new ArrayList();
			outputattrs = new ArrayList();
			actualattrs = new ArrayList();
		}
		
		/**
		 * Only the first non-empty parent becomes sourceParent; each later one is appended to
		 * alternativeSources. Example: calls with "s1" then "s2" leave sourceParent "s1" and
		 * alternativeSources ["s2"]; a first call with "" keeps sourceParent empty, so the next
		 * call still sets it.
		 */
		public void setSourceParent(String sp){
			if ( sourceParent.equals(""))
				sourceParent=sp;
			else
				alternativeSources.add(sp);
		}
		
		public void replaceChild(BaseNode oldnode, BaseNode newnode){			
		}		
		
		public void simpleReplaceChild(BaseNode oldnode, BaseNode newnode){			
		}
		
		/**
		 * Works on a copy, so inAttrs is left as is. For each output attribute, the slot at the
		 * position of its source name in updateList is overwritten with the output name; names not
		 * in updateList are skipped. Example: outputattrs [x], actualattrs [name, b], updateList
		 * [id, name] and inAttrs [a, c] give [a, x].
		 */
		public ArrayList getOutAttrs(ArrayList updateList,ArrayList inAttrs){
			/**
			 * input to the data access is the collection of 
			 * all attributes
			 * output from the data access is updated
			 * based on this node output
			 */
			ArrayList inattrs = new ArrayList(inAttrs);
			// update the output
			/**
			 * in this case it is easy
			 * just copy the output attributes
			 * to the input array at the specified position
			 */
			for (int i=0;i<outputattrs.size();i++){
				String oattr = (String)outputattrs.get(i);
				int pos = updateList.indexOf(this.getActualName(oattr));
				if (pos != -1)
					inattrs.set(pos,oattr);
			}						
			return inattrs;
		}
		
		/**
		 * Text form of the node: the predicate, its parent and attributes, followed by the child
		 * part. For a ConstantRelNode child that part lists the constant relation's tuples
		 * separated by ", "; otherwise it is just "null" or "child".
		 */
		public String nodeToString(){
		    String out1 = "(DataAccessNode " + sourceName + " " + sourceParent + " " + this.getOnlyActualAttrs(actualattrs) + " ";
			String out2 = "";
			/**
			 * now take care of the content of the arguments
			 * depending on sourceType
			 */
			if (this.childNode instanceof ConstantRelNode){
				// The first relation the constant child yields is the one written out.
				Vector vrels = getInputRelation();
				Relation rel = (Relation)vrels.elementAt(0);
				// become relation
				// write the node
				// read child
				String anames = rel.getAttrList().namesToString();
				StringTokenizer atokens = new StringTokenizer(anames);
				String outconst="[input (";
				
				while(atokens.hasMoreTokens()){
					String attrname = getActualName(atokens.nextToken().trim());
				}
				outconst += ")(";
				// now read the tupleset
				if (rel.getTupleSet() != null){
					Object ta[] = rel.getTupleSet().toArray();
					for (int ii=0;ii<ta.length;ii++){
						outconst += ( ii >0 ? ", ":"" ) + ta[ii].toString();
					}
				}
				out2 = outconst + ")]";
			}
			else if (childNode == null)
				out2 +="null";
			else
				out2 +="child";

			return out1 + out2 + ")\n";
		}
		
		/**
		 * Delegates to the child; with no child the answer is false.
		 */
		public boolean hasRecursiveNode(){
			if (childNode==null)
				return false;
			return childNode.hasRecursiveNode();
		}
		/**
		 * Copies the scalar fields into a new node with the same op, copies the lists with aClone
		 * and the child subtree with Clone, and re-points the cloned child's parent at the copy.
		 * The copy keeps the same parent and the same attrComingFrom map as this node. attrList,
		 * outputrel, sourceName, sourceType, sourceArgs, sourceParent, sourceProvider and inputrel
		 * must be non-null, since new String of null throws.
		 */
		public BaseNode Clone(){
			DataAccessNode ndan = new DataAccessNode(super.getOp());
			ndan.attrList = new String(attrList);
			ndan.outputrel = new String(outputrel);
			ndan.sourceName = new String(sourceName);
			ndan.sourceType = new String(sourceType);
			ndan.sourceArgs = new String(sourceArgs);
			ndan.sourceParent = new String(sourceParent);
			ndan.isComplete = isComplete;
			
			ndan.alternativeSources = this.aClone(alternativeSources);
			
			ndan.sourceProvider = new String(sourceProvider);
			ndan.outputattrs =  this.aClone(outputattrs);
			ndan.actualattrs =  this.aClone(actualattrs);
			
			ndan.inputrel = new String(inputrel);
			ndan.inputs = this.aClone(inputs);
			ndan.outputTypes =  this.aClone(outputTypes);
			
			if (childNode != null)
				ndan.childNode = childNode.Clone();
			ndan.parent = parent;
			if (ndan.childNode != null)
				ndan.childNode.parent = ndan;
			
			ndan.attrComingFrom = attrComingFrom;

			return ndan;
		}
		/**
		 * Needs a non-null parent, because its hashCode is printed; the child is appended through
		 * its own toString.
		 */
		public String toString(){
			return "Data Access "  + sourceName + 
			" " + this.hashCode() + 
			" parent " + parent.hashCode() + " \n" + this.childNode;
		}
		public void print(){
			printName();
			System.out.println("sourceName=" + sourceParent);
			System.out.println("predicateName=" + sourceName);
			System.out.println("inputrel=" + inputrel);
			System.out.println("outputrel=" + outputrel);
			System.out.println("outputattrs="+ outputattrs);
			System.out.println("-------------------------------------");						
		}
		public void printName(){
			System.out.println("----------- DataAccess------");
		}
		/**
		 * Strips the brackets from the list's toString, so [a, b] becomes "a, b" and an empty list
		 * gives "".
		 */
		public String getAttrs(){
			return outputattrs.toString().substring(1,outputattrs.toString().length()-1);
		}
		/**
		 * Same bracket stripping, applied to outputTypes.
		 */
		public String getAttrTypes(){
			return outputTypes.toString().substring(1,outputTypes.toString().length()-1);
		}
		public String getOutputRel(){
			return outputrel;
		}
		public void setOutputRel(String rname){
			outputrel = rname;
		}
		/**
		 * Reads the qualifier at odd index 2*i+1 for each output attribute, so the result lines up
		 * with outputattrs.
		 */
		public ArrayList getAttrBinding(){
			/**
			 * returns the binding qualifier ("b" or "f")
			 * of every output attribute of this operator
			 */
			ArrayList abind= new ArrayList();
			for (int i=0;i<outputattrs.size();i++)
				abind.add((String)actualattrs.get(i*2+1));
			return abind;		
		}
		public void getAllRetrievedAttr(HashSet rtoutattrs){
			for (int i=0;i<outputattrs.size();i++){
					rtoutattrs.add((String)outputattrs.get(i));
			}
		}
		/**
		 * Collects the query-side names of the bound attributes; the set is added to, not cleared,
		 * so several nodes can fill one set.
		 */
		public void getAllBoundAttr(HashSet boundAttr){
		for (int i=0;i<outputattrs.size();i++){
				String otattr = (String)outputattrs.get(i);
				String inattr = (String)actualattrs.get(2*i);
				String qualifier = (String)actualattrs.get(2*i+1);
				if (qualifier.equals("b")){
					boundAttr.add(otattr);
				}
			}
		}
		/**
		 * Returns true only when attrname is an output attribute flagged "f"; an unknown or bound
		 * attribute gives false.
		 */
		public boolean checkBoundAttrCondition(String attrname){
				for (int i=0;i<outputattrs.size();i++){
					String otattr = (String)outputattrs.get(i);
					String inattr = (String)actualattrs.get(2*i);
					String qualifier = (String)actualattrs.get(2*i+1);
					if ( otattr.equals(attrname) ){
						if (qualifier.equals("f")){
							return true;
						}
					}
				}
				return false;
		}
		/**
		 * what is generated before the actual "project" call
		 */
		String renameBefore(){
			// For each bound attribute whose output name differs from its source name, adds the
			// pair "output source" to a rename of inputrel into inputrel+"rename"+outputrel.
			// Example: inputrel R, outputrel O, outputattrs [x] and actualattrs [name, b] give
			// rename(R,"x name" :RrenameO). An empty string means nothing needs renaming, and
			// toPridelia relies on that to keep inputrel as the relation name.
			String out="";
			String lattrs_eq_oattrs="";
			String input=inputrel;
		for (int i=0;i<outputattrs.size();i++){
				String otattr = (String)outputattrs.get(i);
				String inattr = (String)actualattrs.get(2*i);
				String qualifier = (String)actualattrs.get(2*i+1);
				if (qualifier.equals("b")){
					if (!otattr.equals(inattr)){
						lattrs_eq_oattrs+= otattr + " " + inattr + ",";
					}
				}
			}
			if (!lattrs_eq_oattrs.equals("")){
				// Drops the trailing comma left by the loop.
				lattrs_eq_oattrs= lattrs_eq_oattrs.substring(0,lattrs_eq_oattrs.length()-1);
				out+= "\n\trename(" + input + ",\"" + lattrs_eq_oattrs + "\" :" + input+"rename"+outputrel +")";
			}
			
			return out;
		}
		/**
		 * Projects input onto the source names of the bound attributes and removes duplicates,
		 * naming both results with the current Mediator.relctr. The counter is not advanced here:
		 * toPridelia builds the distinct relation's name from the same value and only then
		 * increments it, so both texts agree. Example: input R, bound source name id and relctr 3
		 * give project(R,"id" :Rproject3) then distinct(Rproject3,"id" :Rdistinct3). With no bound
		 * attribute the result is "".
		 */
		String projectBefore(String input){
			String out="";
			String allBoundAttributes_equals="";			
			for (int i=0;i<outputattrs.size();i++){
				String otattr = (String)outputattrs.get(i);
				String inattr = (String)actualattrs.get(2*i);
				String qualifier = (String)actualattrs.get(2*i+1);
				if (qualifier.equals("b")){
						allBoundAttributes_equals+= inattr + ",";
				}
			}
			if (allBoundAttributes_equals.length()>0){
				allBoundAttributes_equals  = allBoundAttributes_equals.substring(0,allBoundAttributes_equals.length()-1);
				out+="\n\tproject("+ input + ",\"" + allBoundAttributes_equals + "\" :" + 
								input + "project" + Mediator.relctr + ")";
				out+="\n\tdistinct("+ input + "project" + Mediator.relctr + ",\"" + allBoundAttributes_equals + "\" :" + 
				input + "distinct" + Mediator.relctr + ")";
		
			}
			return out;
		}
		/**
		 * Maps every output attribute, bound or free, whose source name differs back to its output
		 * name, reading outputrel+"rename" and writing outputrel. toPridelia makes the source call
		 * write to outputrel+"rename" exactly when this text is non-empty, so the two names must
		 * keep matching.
		 */
		String renameAfter(){
			// return intermediate result_renamerel
			String out="";
			String oattrs_eq_lattrs="";
			for (int i=0;i<outputattrs.size();i++){
				String otattr = (String)outputattrs.get(i);
				String inattr = (String)actualattrs.get(2*i);
				if (!otattr.equals(inattr)){
					oattrs_eq_lattrs+= inattr + " " + otattr + ",";
				}
			}
			if (!oattrs_eq_lattrs.equals("")){
				oattrs_eq_lattrs= oattrs_eq_lattrs.substring(0,oattrs_eq_lattrs.length()-1); 
				out+= "\n\trename(" + outputrel + "rename" + ",\"" + oattrs_eq_lattrs + "\" :" + outputrel + ")";
			}
			return out;
		}
		/**
		 * Emits the Pridelia steps for the call in a fixed order: the plan file for the source
		 * type, the join of the child's inputs, the rename, project and distinct steps, the call,
		 * then the rename back. Example: inputrel R, outputrel O, sourceName house, outputattrs
		 * [x, y], actualattrs [id, b, price, f] and relctr 3 yield rename(R,"x id" :RrenameO),
		 * then project and distinct into RrenameOdistinct3, relctr becomes 4, then
		 * house(RrenameOdistinct3:Orename) and rename(Orename,"id x, price y" :O).
		 */
		public  String toPridelia(){
			visited = true;
			// The plan file is written as a side effect; a sourceType other than the five listed
			// writes none.
			if ( sourceType.equals("wrapper") ) {
				
					  generateWrapperSourcePlan();
				  }
				else if ( sourceType.equals("oaa") ){
						generateOaaSourcePlan();
					}
				else if ( sourceType.equals("database") ){
						generateDatabaseSourcePlan();
					}
					else if ( sourceType.equals("webservice") ){
							generateWebServiceSourcePlan();						
						}
						else if ( sourceType.equals("fetch_webservice") ){
								generateFetchWebServiceSourcePlan();						
							}
			String out = "";
			if ( this.childNode != null){
				// if the child is a join node with both children set,
				// generate the join first
				if ( this.childNode instanceof JoinNode){
					JoinNode jn = (JoinNode)this.childNode;
					if (jn.child1 != null && jn.child2 != null){
						out += "\n\tjoin("+ jn.child1.getOutputRel() + "," + 
								jn.child2.getOutputRel() + ", \"" + 
								jn.joinCondition.replace('"','\'') + "\" : "
								+ jn.getOutputRel() + ")";
					}
				}
			}
			// now add the renames
			String rb = renameBefore();
			
			// resultrel tracks the relation the call will read, advancing past each step that was
			// emitted.
			String resultrel = inputrel;
			if (!rb.equals("")) {
				out+=rb;
				resultrel = inputrel + "rename" + outputrel;
			}
			String pb = projectBefore(resultrel);
			if (!pb.equals("")) {
				out+=pb;
				// Uses relctr before the increment, matching the names projectBefore built.
				resultrel = resultrel+"distinct"+Mediator.relctr; 
				Mediator.relctr++;
			}
			// after the call
			String ra = renameAfter();
			// When renameAfter produced a step, the call writes to outputrel+"rename" so that step
			// can turn it into outputrel.
			String outputName=outputrel;
			if (!ra.equals("")) {
				outputName = outputrel+"rename";
			}
			// check first if existRecursive
			if (this.hasRecursiveNode()){
				// generate the recursive child inline
				this.childNode.toPridelia();
			}
			
			out += "\n\t" + sourceName + "(" + resultrel  + ":" + outputName  + ")";
			if (!ra.equals(""))
				out += ra;
			visited = true;
			return out;
		}
		
		/**
		 * Placeholder input relation used when no child supplies one.
		 */
		Relation generateEmptyRelation(){
					return PipeMethod.makeRel("notusedrel","name char",1,new String[]{"something"});
		}
		/**
		 * With no child, returns a one-element vector holding the placeholder; otherwise returns
		 * the child's relations, or an empty vector when the child returns null.
		 */
		public Vector getInputRelation(){
			Vector out = new Vector();
			if (childNode == null){
				out.add(generateEmptyRelation());
				return out;
			}
			else {
				if ( childNode.getInputRelation() != null)
					return childNode.getInputRelation();
				else return out;
			}
		}
		/**
		 * Adds this node only while visited is false, then sets the flag, so repeated calls add it
		 * once; the child is not searched.
		 */
		public void getDataAccessNodes(ArrayList accessNodes){
			if (!visited){
				accessNodes.add(this);
			}
			visited = true;
		}
		/**
		 * Looks up sourceName among the entries in the third argument of spinfo and copies the
		 * type, parent and arguments from a match. A fifth field, when present, becomes
		 * sourceProvider with its first and last characters removed. The loop does not stop at a
		 * match, so the last matching entry wins; with no match every field keeps its value.
		 */
		public void addSourceTypeInfo(Node spinfo){
			/* it is a structure
			 * (
			 * (spName spType spParent spArgs [spProvider])
			 * 
			 */
			ArrayList spinfos = ((Node)spinfo.getArgs().get(2)).getArgs();
			int found=1;
			for (int i=0;i<spinfos.size();i++){
				ArrayList sinfo = ((Node)spinfos.get(i)).getArgs();
				/**
					( ff->
				(( "ff" "database" "" "ff")
				( "firstdb" "database" "" "select * from ff")))
				 */
				if ( ((String)sinfo.get(0)).equals(sourceName)) {
					found = 0;
					sourceType = (String)sinfo.get(1);
					sourceParent = (String)sinfo.get(2);
					sourceArgs = (String)sinfo.get(3);
				    if (sinfo.size() > 4) {
				    	sourceProvider = (String)sinfo.get(4);
				    	sourceProvider = sourceProvider.substring(1,sourceProvider.length()-1);
				    }
				}				
			}
			if (found != 0) 
			{
				return;
			}
			
		}
		/**
		 * Returns the types of the bound attributes in schema order. generateDatabaseSourcePlan
		 * pairs entry k with the k-th name from getAllActualBoundAttr, which lines up while the
		 * bound source names are distinct.
		 */
		public ArrayList getTypeOfBoundAttr(){
			ArrayList ta = new ArrayList();
			for (int i=0;i<outputattrs.size();i++){
					String otattr = (String)actualattrs.get(2*i);
					String qualifier = (String)actualattrs.get(2*i+1);
					String attrType = (String)outputTypes.get(i);
					if (qualifier.equals("b")){
						ta.add(attrType);
					}
			}
			return ta;
		}
		/**
		 * Adds the source names of the bound attributes; with a LinkedHashSet the order follows
		 * outputattrs and repeated names collapse to one.
		 */
		public void getAllActualBoundAttr(HashSet boundAttr){
			for (int i=0;i<outputattrs.size();i++){
				String otattr = (String)outputattrs.get(i);
				String inattr = (String)actualattrs.get(2*i);
				String qualifier = (String)actualattrs.get(2*i+1);
				if (qualifier.equals("b")){
					boundAttr.add(inattr);
				}
			}
		}
		/**
		 * Adds the source names of the free attributes, in whatever order the given set keeps.
		 */
		public void getAllActualFreeAttr(HashSet freeAttr){
			for (int i=0;i<outputattrs.size();i++){
				String otattr = (String)outputattrs.get(i);
				String inattr = (String)actualattrs.get(2*i);
				String qualifier = (String)actualattrs.get(2*i+1);
				if (qualifier.equals("f")){
					freeAttr.add(inattr);
				}
			}
		}		
		/**
		 * Returns the source name paired with attrName, or the text "Name not found" when attrName
		 * is not an output attribute, so callers get a string rather than null.
		 */
		public String getActualName(String attrName){
			String aname = "Name not found";
			for(int i=0;i<outputattrs.size();i++){
				// find the ordinal
				if (((String)outputattrs.get(i)).equals(attrName)) {
					aname = (String)actualattrs.get(2*i);
					break;
				}
			}
			return aname;
		}
		/**
		 * Writes <planLocation>/<sourceName>.plan for a web-service source, replacing any file of
		 * that name. sourceArgs is split at its last colon, so in "a:b:m" the address part is
		 * "a:b" and the method is "m". With no colon, a message is printed and the method returns
		 * before the plan text is written. The bound source names are passed in schema order as
		 * the call's parameters. Any exception is printed rather than thrown.
		 */
		public void generateWebServiceSourcePlan(){

		try{
			String fname = Mediator.planLocation+"/"+sourceName+".plan";
			FileWriter fw = new FileWriter(fname);
			String planMeta = "PLAN " + sourceName  + "{\n\tINPUT: stream indata\n\tOUTPUT: stream outdata\n\tBODY{\n\t\t";
			String planBody="";
			int colonIndex = this.sourceArgs.lastIndexOf(":");
			if ( colonIndex < 0){
				System.out.println("Check the definitopn of " + sourceArgs + " for a webservice. It should be URL:methodNAme");
				return;
			}
			else {
				String url =  sourceArgs.substring(0,colonIndex);
				String method =  sourceArgs.substring(colonIndex+1);
				planBody = "webservice(" + url + "\" ,\"" + method + ",\"";
				HashSet hs = new LinkedHashSet();
				getAllActualBoundAttr(hs);
				// Bound attributes come in the order of the source's schema.
				Iterator itr = hs.iterator();
				boolean first = true;
				while(itr.hasNext()){
					if (first == false)
						planBody+=", " ;
					String ins = (String)itr.next();
					planBody+= ins;
					first = false;
				}
				planBody += "\", indata : outdata)";
			}	
			planMeta = planMeta+planBody+"\n}}";
			fw.write(planMeta, 0, planMeta.length()) ;
			fw.close();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
		
		
		/**
		 * Starts like the plain web-service plan. It then filters the response with an XQuery that
		 * keeps rows without a FailedRule element and builds one element per free attribute.
		 * Finally it drops the raw response column and turns the result rows back into outdata.
		 * Free attributes come from a HashSet, so their element order is not tied to the schema.
		 */
		public void generateFetchWebServiceSourcePlan(){

		try{
			String fname = Mediator.planLocation+"/"+sourceName+".plan";
			FileWriter fw = new FileWriter(fname);
			String planMeta = "PLAN " + sourceName  + "{\n\tINPUT: stream indata\n\tOUTPUT: stream outdata\n\tBODY{\n\t\t";
			String planBody="";
			int colonIndex = this.sourceArgs.lastIndexOf(":");
			if ( colonIndex < 0){
				System.out.println("Check the definitopn of " + sourceArgs + " for a webservice. It should be URL:methodNAme");
				return;
			}
			else {
				String url =  sourceArgs.substring(0,colonIndex);
				String method =  sourceArgs.substring(colonIndex+1);
				planBody = "webservice(" + url + "\" ,\"" + method + ",\"";
				HashSet hs = new LinkedHashSet();
				getAllActualBoundAttr(hs);
				Iterator itr = hs.iterator();
				boolean first = true;
				while(itr.hasNext()){
					if (first == false)
						planBody+=", " ;
					String ins = (String)itr.next();
					planBody+= ins;
					first = false;
				}
				planBody += " \", indata : output1)\n";
				planBody += "xquery(output1, \"executeagentreturnresponsedatareturn\", \"<results> { for $b in .//Data/Row where count($b//FailedRule)=0 return <result>"; 
				// now get all free attrs to project
				HashSet fs = new HashSet();
				getAllActualFreeAttr(fs);
				itr = fs.iterator();
				while(itr.hasNext()){
					String freeAttr=(String)itr.next();
					planBody += "<" + freeAttr + ">{$b/" + freeAttr + "/Value/text()}</" + freeAttr + ">";
				}
				planBody += " </result> } </results>\", \"answer\" : output2)\n\t" +
							"antiproject(output2,\"executeagentreturnresponsedatareturn\":output22)\n\t" +
							"xml2rel(output22, \"answer\", \"/results/result\", \"index\" : outdata)";
			}	
			planMeta = planMeta+planBody+"\n}}";
			fw.write(planMeta, 0, planMeta.length()) ;
			fw.close();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
		/**
		 * Builds a plan that calls the wrapper named by sourceArgs, passing each bound source name
		 * as name=name. It extracts one element per free attribute from the returned rows and
		 * converts them to a relation. A final step projects the source names of all output
		 * attributes in schema order, which fixes the column order whatever order the free
		 * attributes were iterated in.
		 */
		public void generateWrapperSourcePlan(){

		try{
			String fname = Mediator.planLocation+"/"+sourceName+".plan";
			FileWriter fw = new FileWriter(fname);
			String planMeta = "PLAN " + sourceName  + "{\n\tINPUT: stream indata\n\tOUTPUT: stream outdata\n\tBODY{\n\t\t";
			String planBody="";
			planBody = "xwrapper(" + this.sourceArgs + ",\"";
			HashSet hs = new LinkedHashSet();
			getAllActualBoundAttr(hs);
			Iterator itr = hs.iterator();
			boolean first = true;
			while(itr.hasNext()){
				if (first == false)
					planBody+=", " ;
				String ins = (String)itr.next();
				planBody+= ins+"="+ins;
				first = false;
			}
			planBody += "\", indata, \"wrapper_data\" : output1)\n\t\t";
			planBody += "xquery(output1, \"wrapper_data\", \"<results> { for $b in .//Data/Row return <result>"; 
			// now get all free attrs to project
			HashSet fs = new HashSet();
			getAllActualFreeAttr(fs);
			itr = fs.iterator();
			while(itr.hasNext()){
				String freeAttr=(String)itr.next();
				planBody += "<" + freeAttr + ">{$b/" + freeAttr + "/Value/text()}</" + freeAttr + ">";
			}
			planBody += " </result> } </results>\", \"answer\" : output2)\n\t" +
						"antiproject(output2,\"wrapper_data\":output22)\n\t" +
						"xml2rel(output22, \"answer\", \"/results/result\", \"index\" : output3)\n\t" +
						"project(output3, \"";
			// now project the actual names of all output attributes
			
			for (int i=0;i<this.outputattrs.size();i++){
				String ot = (String)this.actualattrs.get(2*i);
				planBody+=ot;
				if (i+1<outputattrs.size()) 
					planBody+=", ";				
			}
			planBody+="\" : outdata)";
			planMeta = planMeta+planBody+"\n}}";
			fw.write(planMeta, 0, planMeta.length()) ;
			fw.close();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
		/**
		 * Projects the incoming stream onto the source names of all output attributes, in schema
		 * order, and passes that to oaacall with sourceArgs.
		 */
		public void generateOaaSourcePlan(){
			try{
				String fname = Mediator.planLocation+"/"+sourceName+".plan";
				FileWriter fw = new FileWriter(fname);
				String planMeta = "PLAN " + sourceName  + "{\n\tINPUT: stream indata\n\tOUTPUT: stream outdata\n\tBODY{\n\t\t";
				String planBody="";
				planBody = "project(indata,\"";
				for (int i=0;i<this.outputattrs.size();i++){
					String ot = (String)this.actualattrs.get(2*i);
					planBody+=ot;
					if (i+1<outputattrs.size()) 
						planBody+=", ";				
				}
				planBody+= "\": result)\n\t\t";
				planBody += "oaacall(" + this.sourceArgs + " ,result : outdata)";
				planMeta = planMeta+planBody+"\n}}";
				fw.write(planMeta, 0, planMeta.length()) ;
				fw.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Builds a query template and its argument list, runs it with dbquerymulti against
		 * sourceArgs and projects the source names of the output attributes; the table name is
		 * sourceName. Example: actualattrs [id, b, name, f] with types [number, char] and
		 * sourceName T give "select id, name from T where id=%s" with an argument list naming id.
		 * A bound char attribute would get '%s' instead. With no bound attribute, the where clause
		 * and argument list are empty.
		 */
		public void generateDatabaseSourcePlan(){
		try{
			String fname = Mediator.planLocation+"/"+sourceName+".plan";
			FileWriter fw = new FileWriter(fname);
			String planMeta = "PLAN " + sourceName  + "{\n\tINPUT: stream indata\n\tOUTPUT: stream outdata\n\tBODY{\n\t";
			String planBody="";
			planBody = "format(indata, \"select ";
			for (int i=0;i<this.outputattrs.size();i++){
				String ot = (String)this.actualattrs.get(2*i);
				planBody+=ot;
				if (i+1<outputattrs.size()) 
					planBody+=", ";				
			}
			planBody+= " from " + sourceName ;
			HashSet hs = new LinkedHashSet();
			getAllActualBoundAttr(hs);
			if (hs.size() > 0 ){
				planBody += " where ";				
				Iterator aitr = hs.iterator();
				boolean first = true;
				ArrayList ats = getTypeOfBoundAttr();
				int cc = 0;
				
				while(aitr.hasNext()){
					if (first == false)
						planBody+=" and " ;
					String boundAttr = (String)aitr.next();
					planBody+= boundAttr + "=";
					// cc walks getTypeOfBoundAttr in step with the set's iteration order.
					if ( ((String)ats.get(cc++)).endsWith("number")) 
						planBody+="%s";
					else
						planBody+="'%s'";
					first=false;
				}
			}
			planBody +="\", \" ";
			Iterator aitr = hs.iterator();
			boolean first = true;
			while(aitr.hasNext()){
				if (first == false)
					planBody+=", " ;
				String ins = (String)aitr.next();
				planBody+= ins;
				first = false;
			}
			planBody += "\", \"query\" : result)\n\t";
			planBody += "project(result, \"query\" : query_rel)\n\t";
			planBody += "dbquerymulti(query_rel, " + sourceArgs + " : querydata)\n\t";
			planBody += "project(querydata,\"";
			// here should be the project attributes
			for (int i=0;i<this.outputattrs.size();i++){
				String ot = (String)this.actualattrs.get(2*i);
				planBody+=ot;
				if (i+1<outputattrs.size()) 
					planBody+=", ";				
			}
			planBody+="\": outdata)";
			planMeta = planMeta+planBody+"\n}}";
			fw.write(planMeta, 0, planMeta.length()) ;
			fw.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
		/**
		 * Removes the plan file only for database, oaa and wrapper sources.
		 */
		public void  deleteSourcePlans(){
			if (sourceType.equals("database") || sourceType.equals("oaa") ||
				sourceType.equals("wrapper")){
				
			File fp = new File(Mediator.planLocation, sourceName+".plan");
			fp.delete();
			}
	}
	public BaseNode getChild(){
		return childNode;
	}
	/**
	 * A data access node has at most one sub node, its child.
	 */
	public ArrayList getSubNodes(){
		
		ArrayList subnodes = new ArrayList(); 
		if (this.childNode != null)
			subnodes.add(this.childNode);
		
		return subnodes;
	}
	/**
	 * Size estimate for the call. Source statistics come from Mediator.sizeEstimation under
	 * sourceName, which must hold an entry, since the statistics are printed before use. With no
	 * child or a constant child, the source statistics alone decide. Otherwise the child's stored
	 * statistics, or a fresh estimate of the child, are combined with them. The result is stored
	 * in stats.
	 */
	public StatisticsInfo evaluateSizeCost(){
		
		// Source statistics are keyed by the source's name in Mediator.sizeEstimation.
		String statsKey = sourceName;
		System.out.println("Data Source::SizeStat..............".concat(statsKey));
		StatisticsInfo out= new StatisticsInfo();
		StatisticsInfo substat = getSourceStats(statsKey);
		System.out.println("SUBSTATS..............");
		substat.print();
		if ((childNode instanceof ConstantRelNode) || childNode==null){
			out = evaluateSizeCost(substat);	
		}
		else {
			if (childNode.getStats() == null)
				out = this.evaluateSizeCost(substat, childNode.evaluateSizeCost());
			else {
				out = this.evaluateSizeCost(substat,childNode.getStats());
			}
		}
		stats = out;
		System.out.println("NEW STATS Data Access..............");
		out.print();
		System.out.println("*********************************");
		return out;
	}
	/**
	 * Copies the statistics of each output attribute under its source name and caps the tuple
	 * count at the largest distinct count among them. Example: distinct counts 10 and 40 over a
	 * 100-tuple source give nrTuples 40; over a 30-tuple source it stays 30. Every source name
	 * must have statistics, as their distinct field is read.
	 */
	public StatisticsInfo evaluateSizeCost( StatisticsInfo subStat){
		StatisticsInfo out = new StatisticsInfo();
		int max=0;
		
		if (outputattrs  == null)
		{
		return out;
		}
		
		for(int i=0;i<outputattrs.size();i++){
			// in the source method, attribute names are unique
			String aname = (String)outputattrs.get(i);	
			AttributeStatistics as = subStat.getStats(getActualName(aname));
			out.putStats(getActualName(aname),as);
			if ( max < as.distinct) 
				max = as.distinct;
		}
		if (max < subStat.nrTuples) 
			out.nrTuples = max;
		else out.nrTuples = subStat.nrTuples;
		return out;
	}
	/**
	 * Returns null when the map has no entry for the name.
	 */
	StatisticsInfo getSourceStats(String sourceName){
		return ((StatisticsInfo)(Mediator.sizeEstimation.get(sourceName)));
	}

	/**
	 * Estimates the result of joining the source with the child's output on the bound attributes.
	 * An empty input on either side gives zero tuples at once.
	 */
	public StatisticsInfo evaluateSizeCost( StatisticsInfo subStat1,StatisticsInfo subStat2){
			
		//-----------------------------------------------------------------------
		System.out.println("SUBSTATS-A..............");
		subStat1.print();
		System.out.println("SUBSTATS-B..............");
		subStat2.print();
		//-----------------------------------------------------------------------
				
		StatisticsInfo out= new StatisticsInfo();
		if  ( (subStat1.nrTuples == 0) ||
			   (subStat2.nrTuples == 0))
		{
			out.nrTuples = 0;
			return out;
		}
		
		int sz[] = new int[2];
		int prevsz[] = new int[2];
		sz[0] = subStat1.nrTuples;
		sz[1] = subStat2.nrTuples;
		prevsz[0] = subStat1.nrTuples;
		prevsz[1] = subStat2.nrTuples;
		
		// Works on deep clones, so the distinct counts rewritten below do not touch the inputs'
		// statistics.
		StatisticsInfo oldSubStats[] = new StatisticsInfo[2];
		oldSubStats[0] = subStat1.deepClone();
		oldSubStats[1] = subStat2.deepClone();
		
		HashSet hs = new LinkedHashSet();
		int sub=0;
		AttrAndDistinctValsList aadvl = new AttrAndDistinctValsList();
		getAllBoundAttr(hs);
		Iterator itr = hs.iterator();
		//---------------------------------------------------------------------------
		while (itr.hasNext()){
			
			// For each bound attribute, phi gives its distinct count at each side's current size,
			// and each side's size is divided by that count, with a floor of 1. Example: if phi
			// gives 50 and 20 for sizes 1000 and 200, the sizes become 20 and 10; with one group
			// whose smallest count is 20, the estimate is 20*10*20 = 4000.
			String attrname = (String)itr.next();
			// careful here, attributes will have IDs 
			String attrName0 = getActualName(attrname);
			// The child is asked for its own source name of the attribute, as the two sides may
			// name it differently.
			String attrName1 = childNode.getActualName(attrname);
			AttributeStatistics stats0 = oldSubStats[0].getStats(attrName0);
			AttributeStatistics stats1 = oldSubStats[1].getStats(attrName1);
			
			int dval0= CostUtil.phi(prevsz[0],sz[0],stats0.distinct);
			int dval1= CostUtil.phi(prevsz[1],sz[1],stats1.distinct);
			
			int newsz0 = sz[0]/dval0;
			int newsz1 = sz[1]/dval1;
			
			newsz0 = (newsz0 == 0 ? 1:newsz0);
			newsz1 = (newsz1 == 0 ? 1:newsz1);
			stats0.distinct = dval0;
			stats1.distinct = dval1;
			// now update
			prevsz[0] = sz[0];
			sz[0] = newsz0;
			
			prevsz[1] = sz[1];
			sz[1] = newsz1;
		
			// Records the pair in a group of attributes joined as equal.
			aadvl.add(attrName0,dval0,attrName1,dval1);
		}
			// Multiplies the reduced sizes by the product of the smallest distinct count of each
			// group.
			int jointSize =  (int)(sz[0]*sz[1]*aadvl.getValue());
			// estimated join size
			out.nrTuples = jointSize;
			
			//------------------------------------------------------------------------------------------
			if (outputattrs  == null)
			{
			return out;
			}
			// Each output attribute takes its statistics from the source side when present, else
			// from the child side, along with that side's old tuple count. For bound attributes
			// these are the distinct counts already reduced in the loop above.
			for(int i=0;i<outputattrs.size();i++){
				// in the source method, attribute names are unique
				String aName = ((String)outputattrs.get(i)).trim();
				/**
				 * find the attribute in the stats
				 */
				AttributeStatistics stats = oldSubStats[0].getStats(getActualName(aName));
				int oldDistNum = oldSubStats[0].nrTuples;
				if (stats == null) {
					stats = oldSubStats[1].getStats(getActualName(aName));
					oldDistNum = oldSubStats[1].nrTuples;
				}
				// find the number of distinct values for this attribute
				// this is a procedure to find the number of distinct values
				// of an attribute in a dataset of 'oldDistNum' tuple and where the attribute has 'dv' number
				// of distinct values when sampling 'newDistNum' tuples 
				int phivalue = CostUtil.phi(oldDistNum, jointSize, stats.distinct);
				// create an attribute statistics object
				AttributeStatistics acs = new AttributeStatistics();
				acs.distinct = phivalue;
				
				// For numeric attributes, min and max are kept when the distinct count is
				// unchanged; otherwise CostUtil narrows them to the new count.
				if (stats.isNumeric) {
					if ( stats.distinct == phivalue){
						acs.max = stats.max;						
						acs.min = stats.min;
					}
					else {
						/**
						 * min and max computed for the reduced range
						 */
						acs.max = CostUtil.computeNewMax(stats.min, stats.max, phivalue);
						acs.min = CostUtil.computeNewMin(stats.min, stats.max, phivalue);						
					}
				}
				out.putStats(getActualName(aName),acs);
			}
		stats = out;
		System.out.println("NEW STATS Join..............");
		out.print();
		System.out.println("*********************************");
		return out;
	}
	/**
	 * Groups of attributes joined as equal, each with its distinct counts, used to scale the join
	 * size.
	 */
	class AttrAndDistinctValsList{
		
		Vector collections=new Vector();
		int div2=0;
		/**
		 * Multiplies the smallest count of each group and, when div2 is non-zero, also divides by
		 * 2*div2. With no group the result is 1.0.
		 */
		double getValue(){
			double out=1.0;
			for (int i=0;i<collections.size();i++){
				AttrAndDistinctVals aadv = (AttrAndDistinctVals)collections.elementAt(i);
				out*=aadv.getMin();
			}
			if (div2 !=0) out/=2*div2;
			return out;
		}
		
		/**
		 * A pair joins the first group holding either name, adding only the other name; a pair
		 * sharing no name with any group starts a new one.
		 */
		void add(String ln0,int dn0,String ln1,int dn1){
			for (int i=0;i<collections.size();i++){
				AttrAndDistinctVals col = (AttrAndDistinctVals)collections.elementAt(i);
				if (col.isIn(ln0)){
					col.add(ln1,dn1);
					return;
				}
				else if (col.isIn(ln1)){
					col.add(ln0,dn0);
					return;
				}
			}
			// not found any equivalent
			AttrAndDistinctVals elem = new AttrAndDistinctVals();
			elem.add(ln0,dn0);
			elem.add(ln1,dn1);
			collections.add(elem);
		}
		void increaseDiv2(){
			div2++;
		}
	}
	/**
	 * One group; attrs and distinct are parallel vectors.
	 */
	class AttrAndDistinctVals{
		
		Vector attrs= new Vector();
		Vector distinct= new Vector();
		boolean isIn(String s){
			if (attrs.contains(s))
					return true;
			return false;
		}
		void add(String ln,int dn){
			attrs.add(ln);
			distinct.add(new Integer(dn));
		}
		/**
		 * Returns -1 for an empty group; groups built by AttrAndDistinctValsList.add start with
		 * two entries.
		 */
		int getMin(){
			if (distinct.isEmpty())
				return -1;
			int out=((Integer)distinct.elementAt(0)).intValue();
			for (int i=0;i<distinct.size();i++){
				int dntt = (((Integer)distinct.elementAt(i))).intValue();
				if (dntt < out)
					out = dntt;
			}
			return out;
		}
	}
	/**
	 * This node adds none itself; the list comes only from the child.
	 */
	public ArrayList getRecursiveNodes(){
		ArrayList recursiveNodes = new ArrayList();
		if (childNode != null)
			recursiveNodes.addAll(childNode.getRecursiveNodes());
		return recursiveNodes;
	}
	public ArrayList getActualAttrs(){
		return actualattrs;		
	}

	/**
	 * Marks the node as being transformed and returns a Retrieve plan node built from it, also
	 * kept in planNode.
	 */
	@Override
	public PlanNode transformNode() {
		inTransform =true;
		Retrieve retrieveNode = new Retrieve(this);
		this.planNode = retrieveNode;
		
		return retrieveNode;
	}
}
