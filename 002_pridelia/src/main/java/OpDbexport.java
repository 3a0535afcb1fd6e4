/*
 * Copies an input relation into a database table: tuples arrive on in_rel, while the connection
 * details and the target table name arrive on conn_str and relname, in any order. Until both a
 * connection and a table name are known, incoming tuples wait in the state's buffer. Once both are
 * present, processBuffer recreates the table from the first buffered tuple's schema, builds an
 * insert prefix and writes every buffered tuple. Later tuples go straight to processTuple.
 * Auto-commit is off, so rows are committed and the connection closed either at end of input or,
 * if input has already ended, at the end of processBuffer.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

import pridelia.api.Attr;
import pridelia.api.DOMWriter;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.PrideliaSystem;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpDbexport extends Operator
{  
  /**
   * Per-transaction state shared by all handlers; the handlers that change it hold the state lock
   * while doing so.
   */
  protected class State implements OperatorState
  {
    public int count;
    public int nr_attr;
    /**
     * Type codes from the first tuple's schema, indexed by column position; processTuple reads
     * them by the position of each value, so later tuples must keep the same column order.
     */
    public int[] attr_type;
    public boolean firstTuple;
    public ArrayList buffer;   
    /**
     * processBuff is set once the buffer has been flushed, closeConnect once processBuffer has
     * committed and closed the connection itself, and done once in_rel has ended.
     */
    public boolean processBuff, closeConnect, done;
    public String relname, username, password, connStr, insertQueryTemplate;          
    public Connection conn;
  }
  
  
  /**
   * Three inputs: the tuples to export, the connection string and the table name; getOutputs
   * declares none.
   */
  public QueueDesc[] getInputs()
  { return new QueueDesc[]
    { new QueueDesc("in_rel",1),
      new QueueDesc("conn_str",1),
      new QueueDesc("relname",1) }; }
  
  public QueueDesc[] getOutputs()
  { return null; }
  
  
  public void on_init(Transaction tr,
		      InputArgSet inputs,
		      OutputArgSet outputs) throws OperatorException
  {
    State s = new State();
    s.buffer = new ArrayList();
    s.firstTuple = true;
    s.processBuff = false;
    s.closeConnect = false;
    s.done = false;
    s.count=0;
    Lock lock = lockState(tr);
    setState(tr, lock, s);
    unlockState(tr,lock);
  }

  
  public void on_in_rel(Transaction tr,
			InputArg     in) throws OperatorException
  { 
    Lock lock = lockState(tr);
    State s = (State)getLockedState(tr, lock);
    Tuple t = (Tuple)in.getObject();
    // Without both a connection and a table name there is nowhere to write, so the tuple is held
    // for processBuffer.
    if(s.conn == null || s.relname == null)
    {
      s.buffer.add(t);
    }
    else
    {
      // firstTuple is cleared after every tuple, buffered or not. The table is therefore created
      // here only when no tuple arrived before the connection and the name; otherwise
      // processBuffer has already created it from the first buffered tuple.
      if(s.firstTuple)
      { 
	createTable(s, t);
	makeInsertRowTemplate(s, t);
      }      
      processTuple(s, t);
    }
    s.firstTuple = false;          
    unlockState(tr,lock);
  }
  
  
  public void on_in_rel_EOS(Transaction tr)
    throws OperatorException
  { 
    Lock lock = lockState(tr);
    State s = (State)getLockedState(tr, lock);
    
    try
    {
      // processBuff means buffered rows were written and still need a commit; if the buffer has
      // not been flushed yet, setting done below hands the commit to processBuffer instead.
      if(s.processBuff && !s.closeConnect)
      {
	s.conn.commit();
	s.conn.close();
      }
    }
    catch(Exception e)
    { throw new OperatorException(e.toString()); }

    // A later processBuffer, triggered by a late connection string or table name, checks this flag
    // to commit and close on its own.
    s.done = true;
    unlockState(tr,lock);
  }
  
  
  public void on_conn_str(Transaction tr,
			  InputArg    in) throws OperatorException
  {
    Lock lock = lockState(tr);
    State s = (State)getLockedState(tr, lock);
    
    if(s.connStr != null)
      throw new OperatorException(
	"Multiple connect strings recieved - only one is allowed per transaction.");
    Tuple t = (Tuple)in.getObject();
    // The first value must hold url, username and password joined by OConst.JDBC_DELIM.
    // StringTokenizer treats adjacent delimiters as one, so an empty field also leaves too few
    // tokens; nextToken then throws, and this is reported as a format error. Extra tokens are
    // ignored.
    String url_usr_pass = (t.getValueAtPosition(0)).toString();
    try 
    {//parse connection information
      StringTokenizer strtok = new StringTokenizer(url_usr_pass,OConst.JDBC_DELIM);
      s.connStr = strtok.nextToken();
      s.username = strtok.nextToken();
      s.password = strtok.nextToken();	
    }
    catch(Exception e)
    { 
      throw new OperatorException(
				"Format of connection string is incorrect.  Format should be [url"+
				OConst.JDBC_DELIM+"username"+OConst.JDBC_DELIM+"password]");
    }
    
    //attempt to connect to DB
    connect(s);
    
  
      
    // If the table name came first, the buffered tuples can be written now that a connection
    // exists.
    if(s.relname != null)//relname already received
    {     
      processBuffer(s, tr);
    }
    unlockState(tr,lock);
  }
  
  
  public void on_conn_str_EOS(Transaction tr)
  { return;  }
  
  
  public void on_relname(Transaction tr,
			 InputArg    in) throws OperatorException
  {
    Lock lock = lockState(tr);
    State s = (State)getLockedState(tr, lock);
    
    // Only the first table name is accepted; a second one raises an error.
    if(s.relname == null)
    {
      Tuple t = (Tuple)in.getObject();
      Object relname = t.getValueAtPosition(0);
      s.relname = relname.toString();
      //attempt to process any buffered inputs if we have connected already
      if(s.conn != null)
      { 
        processBuffer(s, tr);
      } 
      unlockState(tr,lock);
    }
    else
    { 
      throw new OperatorException("ERROR: OpDbAppend; multiple input for relname " + s.relname);
    }      
  }
  
  
  public void on_relname_EOS(Transaction tr)
  { return; }
  
  
  void connect(State s)
   throws OperatorException
  {
    try 
    { 
      PrideliaSystem.resolveDbDrivers();
      // The registry's database-path value, with an empty default, is passed along with the parsed
      // credentials.
      s.conn = OUtil.getConnection(s.connStr, 
				 s.username, 
				 s.password, 
				 getRegistryValueAsString("database-path",""));
      //auto commit off; changes are committed when input ends
      s.conn.setAutoCommit(false);
    }
    catch(Exception e)
    { throw new OperatorException(e.toString()); }
    
  }
  
  
  void processTuple(State s, Tuple t)
    throws OperatorException
  {    
    try
    {     
      // Completes the statement from the prefix: for a three-value tuple, "insert into R(a ,b ,c )
      // values (" gains "?,?,?)".
      String str = new String(s.insertQueryTemplate);
      String strvalue;
      Object[] vals = t.getValues();
      for(int i = 0; i < vals.length; i++)
      {
	if(i>0)
	  str += ",";
	str += "?";
      }
      str += ")";
      // A prepared statement is created and closed for each tuple, and the values are bound as
      // parameters rather than joined into the SQL text.
      PreparedStatement stmt = s.conn.prepareStatement(str);
      try
      {
        for(int i = 0; i < vals.length; i++)
        {
	  strvalue = vals[i].toString();
	  // These codes match those mapped by getDbType: 1 to DOUBLE, 2 to DATE, 0 and 4 to
	  // VARCHAR(255).
	  int attr_type = s.attr_type[i];	
	
	  //numeric values are bound as doubles
	  if (attr_type == 1)
	  {
	    // Whitespace is trimmed, so " 3.5 " binds 3.5. Non-numeric text makes parseDouble throw,
	    // and the outer catch turns that into an OperatorException.
	    stmt.setDouble(i+1, Double.parseDouble(strvalue.trim()));
	  }
	  else if(attr_type == 2)//date
          {
	    stmt.setString(i+1, strvalue);
	  }
	  else if(attr_type == 4)//xml
          {
	    // The value is bound as the serialised DOM node produced by DOMWriter, not as the result
	    // of its toString.
	    DOMWriter writer = new DOMWriter(false);
	    String str2 = writer.toString((Node)vals[i], 0);
	    stmt.setString(i+1, str2);
	  }
	  else if(attr_type == 0)//char
          {
	    stmt.setString(i+1, strvalue);
	  }
	  else
          {
	    throw new OperatorException("Cannot export unknown relation attribute type ["
				        +attr_type+"]");
	  }
        }
        stmt.executeUpdate();
      }
      finally
      {
        stmt.close();
      }
      
      // count lives in the state across calls, so progress is logged every OConst.BULK_LOG_EVERY
      // rows and on_final reports the total.
      s.count++;
      if((s.count%OConst.BULK_LOG_EVERY)==0)
	log(4, "Wrote ["+s.count+"] rows.");
    }    
    catch(Exception e)
    { throw new OperatorException(e.toString()); }
  }
  
  
  void processBuffer(State s, Transaction tr)
    throws OperatorException
  {
    // The first buffered tuple supplies the schema for the table and the insert template. An empty
    // buffer writes nothing, so table creation is left to on_in_rel.
    Object[] tuples = s.buffer.toArray();
    
    for(int i = 0; i < tuples.length; i++)
    {
      Tuple t = (Tuple)tuples[i];
      if(i == 0)
      {
	createTable(s, t);
	makeInsertRowTemplate(s, t);	
      }
      processTuple(s, t);
    }  
    //input has already ended, so commit and close here
    if(s.done)
    {
      try
      {
	s.conn.commit();
	s.conn.close(); 
      }
      catch(Exception e)
      { throw new OperatorException(e.toString()); }
      s.closeConnect = true;
    }
    // Tells on_in_rel_EOS that rows were written through this path and need committing.
    s.processBuff = true;
  }
  
  
  private void makeInsertRowTemplate(State s,
				     Tuple t)
  {
    s.insertQueryTemplate
      = new String("insert into "+s.relname+"(");
    
    Attr[] attrs = t.getAttrList().getAttrs();      
    s.nr_attr = attrs.length;
    s.attr_type = new int[attrs.length];      
    for(int i = 0; i < attrs.length; i++)
    {
      Attr a = attrs[i];
      String attrname = a.getName();
      s.attr_type[i] = a.getType();

      if(i>0)
	s.insertQueryTemplate += ",";

      s.insertQueryTemplate += attrname + " ";      
    }    
    // Each name carries a trailing space, e.g. "insert into R(a ,b ) values ("; processTuple
    // appends the placeholders and the closing parenthesis.
    s.insertQueryTemplate += ") values (";
  }
  

  protected void createTable(State s,
			     Tuple t)
    throws OperatorException
  {    
    try
    {          
      //drop the table first if it already exists
      DatabaseMetaData dmd = s.conn.getMetaData();
      // The table name is looked up in upper case; if a match exists the table is dropped, so the
      // export replaces its previous contents.
      ResultSet rs = dmd.getTables(null,null,s.relname.toUpperCase(),null);
      Statement stmt = s.conn.createStatement();
      if(rs.next())
      {
	stmt.executeUpdate("drop table "+s.relname);
      }
      
      stmt.executeUpdate(createTableQuery(s, t));
      stmt.close();
      rs.close();
    }
    catch(Exception e)
    { throw new OperatorException(e.toString()); }
    
  }
  
  
  protected String createTableQuery(State s,
				    Tuple t)
    throws OperatorException
  {
    // E.g. attributes name (type 0) and price (type 1) yield "create table R(name VARCHAR(255),
    // price DOUBLE)".
    String query = new String("create table "+s.relname+"(");
    
    Attr[] attrs = t.getAttrList().getAttrs();      
    for(int i = 0; i < attrs.length; i++)
    {
      Attr a = attrs[i];
      String attrname = a.getName();
      
      if(i>0)
	query += ", ";
      query += attrname + " " + getDbType(a.getType());    
    }    
    query += ")";
    return query;
  }
  
  
  /**
   * Any code other than 0, 1, 2 or 4 aborts table creation with an error.
   */
  private String getDbType(int attr_type) throws OperatorException
  {
    if(attr_type == 1)
    {
      return "DOUBLE";
    }
    else if(attr_type == 0 || attr_type == 4)
    {
      return "VARCHAR(255)";
    }
    else if(attr_type == 2)
    {
      return "DATE";
    }
    else
    {
      throw new OperatorException("Unknown relation attribute type ["+attr_type+"]");
    }
  }
  
  /**
   * Wraps str in single quotes and doubles each embedded quote, so it's becomes 'it''s'.
   */
  private String makeQuotedString(String str)
  { 
    StringBuffer strbuffer = new StringBuffer();  
    strbuffer.append('\'');
    //double each single quote
    int j;
    while((j=str.indexOf('\''))>=0){
      strbuffer.append(str.substring(0,j));
      strbuffer.append("''");
      str=str.substring(j+1);
    }
    strbuffer.append(str);
    strbuffer.append('\'');
    String ret=strbuffer.toString();
    return ret;
  }
  
  public void on_final(Transaction tr)
    throws OperatorException
  {
    // Read without taking the lock, only to report the final row count.
    State s = (State)getState(tr);
    log(4, "Finished adding ["+s.count+"] rows.");
  }
}
