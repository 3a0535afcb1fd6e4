package pridelia.api;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Tuple implements StreamableDataObject {
    // Delimiter between values in the string form of a tuple
  public static String DATA_VALUE_DELIM = "|";  
  public static Object NULL_VALUE = new Object();
  

  protected Object[] m_values;
  protected AttrList m_attrList;
  protected ConfirmTagList m_ctl = null;

  /**
   * Constructor.
   *
   * Sets the attribute list and initializes an array of values
   *
   * @param attrList  The attribute list
   */
  public Tuple(AttrList attrList) {
    setAttrList(attrList);
    initValues(attrList.size());      
  }

  /**
   * Constructor.
   *
   * Sets the attribute list and the values
   *
   * @param attrList  The attribute list
   */
  public Tuple(AttrList attrList, String values)
    throws InvalidTupleValuesException {
    setAttrList(attrList);
    setValues(values);
  }

  /**
   * Constructor
   *
   * Sets the attribute list and the values.
   *
   * @param attrList  The attribute list
   * @param values    The values
   */
  public Tuple(String attrList, String values)
    throws InvalidTupleValuesException {
    try {
        setAttrList(new AttrList(attrList));
    } catch (InvalidAttrListException e) {
        System.err.println("Attribute lst [" + attrList + "] is invalid.");
    }

    setValues(values);
  }


  /**
   * Constructor
   *      
   * Sets the attribute list and the values.
   *
   * @param attrList  The attribute list
   * @param values    The values
   */
  public Tuple(AttrList attrList, Object[] values) {
    setAttrList(attrList);
    setValues(values);
  }

  public boolean isSpeculative(){
    return getConfirmTagList()!=null;
  }


  public void setConfirmTagList(ConfirmTagList ctl){
    m_ctl = ctl;
  }

  public ConfirmTagList getConfirmTagList(){
    return m_ctl;
  }

  /**
   * Retrieves the attribute list.
   *
   * @return  The attribute list
   */
  public AttrList getAttrList() {
    return m_attrList;
  }

  /**
   * Initializes an array of values of a given size.
   *
   * @param size                    The size
   */
  private void initValues(int size) {
    m_values = new Object[size];

    for (int idx=0; idx < size; idx++) {
      m_values[idx] = null;
    }
  }

  /**
   * Sets the values for this Tuple.
   *
   * @param   valueList   The list of values
   */
  public void setValues(String valueList)
    throws InvalidTupleValuesException {
    ArrayList valuesVector = new ArrayList();
    StringTokenizer tokenizer = new StringTokenizer(valueList, DATA_VALUE_DELIM, true);
    String token = "";
    AttrList attrList = getAttrList();

    // n values are separated by n-1 delimiters, empty values included.
    int fields = valueList.split(java.util.regex.Pattern.quote(DATA_VALUE_DELIM), -1).length;
    if (fields != attrList.size()) {
      throw new InvalidTupleValuesException("The number of data elements [" +
    		  fields + 
        "] does not equal " +
        "the number of attributes in [" + attrList + "].");
    }

    for (int tokenNum = 0; tokenizer.hasMoreTokens(); tokenNum++) {
      token = tokenizer.nextToken();

      // Every other token is a delimiter, check to see if its
      // a DATA_VALUE_DELIM, otherwise a value to add
      if (tokenNum % 2 == 0) {
        // A delimiter in a value slot means an empty field. It is stored as a single space, and
        // the counter is bumped so the parity stays aligned.
        if (token.equals(DATA_VALUE_DELIM)) {
          valuesVector.add(" ");
          tokenNum++;
        } else {
          valuesVector.add(token);
        }
      }
    }

    // If last value was a DATA_VALUE_DELIM, a space must be added
    if (token.equals(DATA_VALUE_DELIM)) {
      valuesVector.add(" ");
    }

    setValues(valuesVector.toArray());
  }



  ////////////////////////////////////////////////////////////////////////////
  // Setters/getters

  /**
   * Sets the attribute list for this Tuple.
   *
   * @param   attrList   The list of attributes
   */
  public void setAttrList(AttrList attrList) {
    m_attrList = attrList;
  }

  /**
   * Sets the values for this Tuple.
   *
   * @param   values   The set of values
   */
  public void setValues(Object[] values) {
    m_values = values;
  }

  /**
   * Retrieves the value array for this Tuple.
   *
   * @return  The value array
   */
  public Object[] getValues() {
    return m_values;
  }

  /**
   * Retrieves the value at a position in the value array.
   *
   * @param pos The position
   * @return The value
   */
  public Object getValueAtPosition(int pos) {
    Object[] values = getValues();
    // Out-of-range positions yield null instead of throwing.
    return ((pos >= 0) && (pos < values.length))? values[pos] : null;
  }

  /**
   * Retrieves a value associated with the given attribute name.
   *
   * @param attrName    The attribute name
   * @return the value
   */
  public Object getValue(String attrName) {
    int pos = getAttrList().findPosition(attrName);
    return (pos >= 0)? getValueAtPosition(pos) : null;
  }

  /**
   * Sets a value in the value array.
   *
   * @param pos         The position in the value array
   * @param value       The value
   */
  public void setValueAtPosition(int pos, Object value) {
    Object[] values = getValues();

    // A position outside the values, such as that of an attribute that was not found, is ignored.
    if (pos >= 0 && pos < values.length) {
      values[pos] = value;
    }
  }

  /**
   * Sets a value associated with the given attribute name
   *
   * @param attrName    The attribute name
   * @param value       The value
   */
  public void setValue(String attrName, Object value) {
    int pos = getAttrList().findPosition(attrName);
    setValueAtPosition(pos, value);
  }

  ////////////////////////////////////////////////////////////////////////////
  // Miscellaneous utility functions

  /**
   * Compares two tuples.
   *
   * @param t                The Tuple to compare with
   * @return true if equal
   */
  public boolean equals(Tuple t) {
    AttrList attrList = this.getAttrList();
    AttrList attrList2 = t.getAttrList();

    if (attrList.size() != attrList2.size()) {
      return false;
    }

    boolean result = true;
    int attrType;

    // Values are compared by attribute name and type, so the other tuple may order its attributes
    // differently.
    for (int i = 0; result && i < attrList.size(); i++) {
      String attr = attrList.get(i).getName();
      Object attrVal1 = getValue(attr);
      attrType = attrList.get(i).getType();

      if (AttrType.compareValuesUsingType(attrVal1,t.getValue(attr),attrType) != 0) {
        result = false;
      }
    }

    return result;
  }

  /**
   * Tests whether two tuples differ in their primary key values.
   *
   * @param t                The Tuple to compare with
   * @param primaryKeyIndices  Indices of the primary key values
   * @return true if distinct
   */
  public boolean distinct(Tuple t, int[] primaryKeyIndices) {
    for (int i = 0; i < primaryKeyIndices.length; i++) {
      if (getValueAtPosition(primaryKeyIndices[i]) != null) {
        if (! getValueAtPosition(primaryKeyIndices[i]).
            equals(t.getValueAtPosition(primaryKeyIndices[i]))){ 
        		return true;
        }
      } else if (t.getValueAtPosition(primaryKeyIndices[i]) != null) {
        return true;
      }
    }  
    //check if they have  confirmation tag lists
    ConfirmTagList ctl_this = this.getConfirmTagList();
    ConfirmTagList ctl_other = t.getConfirmTagList();
    if (ctl_this == null && ctl_other != null || 
    	ctl_this != null && ctl_other == null ||
    	ctl_this != null && ctl_other != null &&
    	ctl_this.compareTo(ctl_other)!= 0){
    	return true;
    }
    return false;
  }

  public boolean distinct(Tuple t) {
	  Object[] tup1 = this.getValues();
	  Object[] tup2 = t.getValues();
   // Judge by values cannot by attr list
    for (int i = 0; i < tup1.length; i++) {
      if (tup1[i] != null) {
        if (! tup1[i].equals(tup2[i])){ 
        		return true;
        }
      } else if (tup2[i] != null) {
        return true;
      }
    }  
    return false;
  }

  /**
   * Tests whether a Tuple is a NULL Tuple.
   *
   * @return true if NULL
   */
  public boolean isNull() {
    Object[] values = getValues();
    int count = 0;
    
    // A tuple with zero values counts as null.
    while (count < values.length && m_values[count] == null) {
      count++;
    }
    
    return (count == values.length)? true : false;
  }

  private String valuesToString(){
	  String valueString = "";

	    Object value;

	    for (int i = 0; i < m_values.length; i++) {
	      // Make an xml string out of node attributes
	      if (m_values[i] instanceof Document || m_values[i] instanceof Element) {
	        try {
	          DOMWriter writer = new DOMWriter(false);
	          // Values are joined with a literal "|", the same as DATA_VALUE_DELIM by default. A DOM
	          // value that fails to serialize is left empty.
	          valueString += (i > 0)? "|" : "";
	          valueString += writer.toString( (Node) m_values[i],0);
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      } else {
	        value = (m_values[i] == null)? "null" : m_values[i].toString();
	        valueString +=  (i > 0)? "|" : "";
	        valueString += value;
	      }
	    }
	    return valueString;
  }
  public String toString() {
    return valuesToString();
  }
  
  /**
   * Returns a string representation of the attribute and its value
   */
  public String attrAndValuesToString() {
  
    return "(" + m_attrList.toString() + ") = " + toString();
  }

  public Object clone() {
  	Tuple tup;
  	Object[] values = null;
  	
    // Copy every (i.e., column) value
    values = new Object[m_values.length];
    
    for (int i = 0; i < m_values.length; i++) {
      if (m_values[i] != null) {
        if (m_values[i] instanceof Node) {
          values[i] = PrideliaUtil.stringToNode(PrideliaUtil.nodeToString((Node) m_values[i]));
        } else if (m_values[i] instanceof Relation){
		  values[i] = ((Relation) m_values[i]).clone();
		} else {
          // Other values (strings, numbers) are immutable and shared.
          values[i] = m_values[i];
        }
      } else {
        values[i] = null;
      }
    }
    tup = new Tuple( (AttrList) (m_attrList.clone()), values);
    //clone the confirm tag list
	if (this.isSpeculative()){
	   tup.setConfirmTagList((ConfirmTagList)getConfirmTagList().clone());
    }
    return (Object)(tup);
  }
  
  /**
   * Join the current tuple with the tuple parameter 
   * modifies the current tuple in place
   * @param tuple
   */
  public void join(Tuple tuple){
  	
  	//join attr list 
  	this.getAttrList().append(tuple.getAttrList());
		Object[] tupVal1 = this.getValues();
		Object[] tupVal2 = tuple.getValues();
		Object[] entireValArray = new Object[tupVal1.length+tupVal2.length];
		int entIndex = 0;
		for (int i=0;i<tupVal1.length;i++){
			entireValArray[entIndex++] = tupVal1[i];
		}
		for (int i=0;i<tupVal2.length;i++){
			entireValArray[entIndex++] = tupVal2[i];

		}
		this.setValues(entireValArray);
  }
  
  /**
   * Add an attribute and a value to the current tuple
   * modifies the current tuple in place
   * @param attr name of the attribute 
   * @param value value of the tuple
   */
  public void addAttrAndValue(String attr, Object value){
  	try{
  		this.getAttrList().append(new AttrList(attr));
  		Object[] tupVal = this.getValues();
  		Object[] newArray = new Object[tupVal.length+1];
  		//copy previous array
  		for (int i=0;i<tupVal.length;i++){
  			newArray[i] = tupVal[i];
  		}
  		newArray[newArray.length-1] = value;
  		this.setValues(newArray);
  	}catch(Exception e){
  		e.printStackTrace();
  	}
  }
  
   /**
    * Remove attr from attrlist and its value from value list
    * @param attr
    */
   public void removeAttr(String attr){
  	  	AttrList al = this.getAttrList();
  	  	int pos = al.removeAttr(attr);
  		// A missing attribute leaves the tuple unchanged.
  		if (pos < 0) {
  			return;
  		}
  		Object[] tupVal = this.getValues();
  		Object[] newArray = new Object[tupVal.length-1];
  		//copy previous array
  		int jindex =0;
  		for (int i=0;i<tupVal.length;i++){
  			if (i!=pos){
  				newArray[jindex++] = tupVal[i];
  			}
  		}
  		this.setAttrList(al);
  		this.setValues(newArray);
   }
   
   public void project(AttrList fieldList){
   	if (fieldList==null){
   		return;
   	}
   	// Names missing from this tuple become null values.
   	String[] neededAttr = fieldList.nameList();
	Object[] finalTuple = new Object[neededAttr.length];
	for (int i=0;i<neededAttr.length;i++){
		Object v = this.getValue(neededAttr[i]);
		finalTuple[i] = v;
	}
	this.setAttrList(fieldList);
	this.setValues(finalTuple);
   }
}
