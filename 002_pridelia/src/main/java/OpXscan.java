import java.io.StringReader;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Operator that reads path expressions from the regexprs queue, then scans each XML document on
 * xmldoc and emits one tuple per top-level record that holds text or tags on those paths.
 */
public class OpXscan extends Operator {

  /**
   * Per-operator state shared by all handlers; read and write it only between lockState and
   * unlockState.
   */
  private class State implements OperatorState {
    OutputArg out;
    Vector regexpbuf; // Array to buffer the Regular expressions TUPLE objects
    Vector docbuf;    // documents that arrive before the last path
    boolean regexprs_done;

    // Existing fields inside the Vector regexpbuf (as strings)
    // note: that whatever is in the <value> tags in the regular expression is being ignored
    // Returns: regexprs 	char 
    //       or, regexprs,regexprs2 char, char
  }

  public QueueDesc[] getInputs() {
    return new QueueDesc[] {
      // Add the specification of the input queues here
       new QueueDesc("regexprs", 1),
       new QueueDesc("xmldoc", 1)
    };
  }

  public QueueDesc[] getOutputs() {
    return new QueueDesc[] {
      // Add the specification of the output queues here
       new QueueDesc("boundvals", 1)
    };
  }

  public void on_init(Transaction xact, InputArgSet inargs, 
      OutputArgSet outargs) 
  throws OperatorException 
   {
    State state = new State();
    state.out = outargs.getArg("boundvals");
    state.regexpbuf = new Vector();
    state.docbuf = new Vector();
    // The state must be stored under the lock so that later handlers can fetch it with
    // getLockedState.
    Lock l = lockState(xact); setState(xact, l, state); unlockState(xact, l);
   }

  public void on_regexprs(Transaction xact, InputArg in) 
  throws OperatorException 
   {
    Tuple tup = (Tuple)in.getObject();

    Lock l = lockState(xact); 

    State state = (State)getLockedState(xact, l);

    // Paths are only buffered here. startDocument reads them once per document; documents wait
    // for the end of the paths.
    state.regexpbuf.add(tup);

    unlockState(xact, l);
   }

  public void on_regexprs_EOS(Transaction xact) 
  throws OperatorException 
   {
    Lock l = lockState(xact);
    State state = (State)getLockedState(xact, l);
    state.regexprs_done = true;
    Object[] docs = state.docbuf.toArray();
    state.docbuf.clear();
    unlockState(xact, l);

    for (int i = 0; i < docs.length; i++)
      scan(xact, state, (String)docs[i]);
   }

  public void on_xmldoc(Transaction xact, InputArg in) 
  throws OperatorException 
   {
    // The lock is taken only long enough to read the state and set up the handler. Parsing runs
    // after unlockState.
    String xml = in.getObject().toString();
 
    Lock l = lockState(xact);
    State state = (State)getLockedState(xact, l);
    boolean wait = !state.regexprs_done;
    if (wait) state.docbuf.add(xml);
    unlockState(xact, l);

    if (!wait) scan(xact, state, xml);
   }

  void scan(Transaction xact, State state, String xml)
   {
    Lock l = lockState(xact);

    StringReader xmlreader = new StringReader(xml);
    InputSource xmlinputsource = new InputSource(xmlreader);

    XscanHandler handler = new XscanHandler(this);
    handler.state = state;
    handler.transaction = xact;

    SAXParserFactory spf = SAXParserFactory.newInstance();

    unlockState(xact, l);

    try
    {
      // External entities and XInclude are turned off. resolveEntity below also returns empty
      // input, so no outside DTD or entity is fetched while validating.
      spf.setValidating(true);   // Set so validation will occur
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setXIncludeAware(false);
      SAXParser sp = spf.newSAXParser();
      sp.parse(xmlinputsource, handler);
    }
    catch(Throwable t)
    {
      // Any parse or setup error is printed and the document is dropped. No exception reaches the
      // caller, so later documents are still processed.
      System.out.println("Error creating parser");
      t.printStackTrace();
    }

      
   }

  public void on_xmldoc_EOS(Transaction xact) 
  throws OperatorException 
   {
      Lock l = lockState(xact);
      State state = (State)getLockedState(xact, l);

      

      unlockState(xact, l);

   }

  public void on_final(Transaction xact) 
  throws OperatorException 
   {
      Lock l = lockState(xact);
      State state = (State)getLockedState(xact, l);

      // Closes the single output queue when the operator ends.
      state.out.putEOS(xact);

      unlockState(xact, l);
   }

  // Replace a substring with another string
  String replaceSubstring(
    String source,    // Source string
    String sub,        // Substring to find
    String repl)    // Replacement string
  {
    int i, prev;

    int srclen = source.length();
    int sublen = sub.length();

    char [] buff = new char[srclen];

    StringBuffer sb = new StringBuffer(srclen);

    // Example: source "a.b.c", sub ".", repl "--" gives "a--b--c". Text after the last match is
    // copied by the two lines after the loop.
    for(i= 0, prev = 0; (i = source.indexOf(sub, prev)) >= 0; )
    {
      source.getChars(prev, i, buff, 0);
      sb.append(buff, 0, i - prev).append(repl);
      prev = i + sublen;
    }
    source.getChars(prev, srclen, buff, 0);
    sb.append(buff, 0, srclen - prev);

    return sb.toString();
  }

  /**
   * SAX handler for one document. It keeps a stack of open element names and one result string per
   * path, and emits a tuple whenever a direct child of the root closes.
   */
  static class XscanHandler extends DefaultHandler 
  {
    private final OpXscan outer;
    Writer out;
    State state;      
    Vector elements;  
    Transaction transaction;
    int startelements;
    Vector paths;
    Vector results;
    String attrlist;
    String strtree;
    String endelement;
    int numPaths;

    XscanHandler(OpXscan o)
    {
      outer = o; 
      // Starts at -1 so that the root element brings the count to 0 and its direct children to 1.
      startelements = -1;
      attrlist = "";
      strtree = "";
      endelement = "";
      numPaths = 0;
    }
    public void startDocument() throws SAXException {
     
     elements = new Vector();
     paths = new Vector();
     results = new Vector();

     // Pull out the appropriate columns from the tuples
     for(int i = 0; i < state.regexpbuf.size(); i++)
     {
        // "foo" marks a path that has collected nothing yet. Every later step tests for this exact
        // string.
        results.add("foo");  // add the foo place-holder for searching
        numPaths++;

        String colname = "";
        
        String fullpath = state.regexpbuf.elementAt(i).toString();
        paths.add(fullpath);
     
        StringTokenizer st = new StringTokenizer(fullpath, "/");
        
        while(st.hasMoreTokens())
        {
           String val = st.nextToken();
           
           // The column name is the last token that is not "Value". Example: "/doc/name/Value"
           // gives "name".
           if(!val.equals("Value"))
              colname = val;
           
        }

        // build the attrlist for the a fixed-schema tuple
        if(i == 0)
        {
             attrlist += colname + " char";
        }
        else
        {
             // Example: paths "/doc/name/Value" and "/doc/age" give attrlist "name char,age char".
             attrlist += "," + colname + " char";
        }

    }
  }

    public void endDocument() throws SAXException {
    } 

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
      // Returns empty input for every external entity, so the parser never opens an outside
      // resource.
      return new InputSource(new StringReader(""));
    }
  
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {

     try
     {
        String eName = "";

        startelements++;
        eName = lName; // element name

       

        // Falls back to the qualified name when the parser supplies no local name.
        if ("".equals(eName)) eName = qName; // not namespace name

        // Search the paths for our target
        for(int i = 0; i < paths.size(); i++)
       { 
          String tempPath = paths.elementAt(i).toString();

          StringTokenizer st = new StringTokenizer(tempPath, "/");

          Vector currSearch = new Vector();

          // Tokenize the result into a list for searching
          while(st.hasMoreTokens())
          {
               String temp = st.nextToken();
               currSearch.add(temp);
          }

          // Search the list!
          int j = elements.size() - 1;

          boolean match = false;

          for (j = j; j >= 0; j--)
          {
              for(int k = currSearch.size() - 1; k >= 0; k--)
              {
                 if(currSearch.elementAt(k).toString().equals(elements.elementAt(j).toString()))
                 {
                     j--;
                     match = true;
                     if(k == 0)
                         j = 0;
                 }
                 else
                 {
	            k = 0;
                    match = false;
  		 }
                 
              }
          }

          // if we found our bad-a$$ node!
          if(match == true)
          {
              // The tag is added before eName is pushed, so the comparison runs against this
              // element's ancestors only.
              String dataToAdd = "<"+eName+">";

              // get existing data from results
              String dataToModify = (String)results.get(i);

              if (dataToModify.equals("foo"))
              {
                 results.set(i, dataToAdd);
              }
              else
              {
              	 dataToModify += dataToAdd;
                 results.set(i, dataToModify);
              }

           } // if (match == true)

        } // for (int i = 0; i < paths.size(); i++)

        // Pushed after the search. endElement pops this entry before its own search, so opening
        // and closing tags are compared against the same ancestors.
        elements.add(eName);
    }
    catch(Exception e)
    {
       System.out.println("Error in Start Element");
       e.printStackTrace();
    }

    } // startElement

    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {

    try
    {
       String eName = "";
       eName = sName; // element name

       if ("".equals(eName)) eName = qName; // not namespace name

       startelements--;

       // Assumes well-formed input, where every endElement pairs with an earlier startElement and
       // the stack is never empty here.
       elements.remove((elements.size() - 1));

     // Search the paths for our target
     for(int i = 0; i < paths.size(); i++)
     { 
          String tempPath = paths.elementAt(i).toString();

          StringTokenizer st = new StringTokenizer(tempPath, "/");

          Vector currSearch = new Vector();

          // Tokenize the result into a list for searching
          while(st.hasMoreTokens())
          {
               String temp = st.nextToken();
               currSearch.add(temp);
          }

          // Search the list!
          int j = elements.size() - 1;

          boolean match = false;

          for (j = j; j >= 0; j--)
          {
              for(int k = currSearch.size() - 1; k >= 0; k--)
              {
                 if(currSearch.elementAt(k).toString().equals(elements.elementAt(j).toString()))
                 {
                     j--;
                     match = true;
                     if(k == 0)
                         j = 0;
                 }
                 else
                 {
                    k = 0;
                    match = false;
                 }
                 
              }
          }

          // if we found our bad-a$$ node!
          if(match == true)
          {
              String dataToAdd = "</"+eName+">";

              // get existing data from results
              String dataToModify = (String)results.get(i);

              if (dataToModify.equals("foo"))
              {
                 results.set(i, dataToAdd);
              }
              else
              {
                 dataToModify += dataToAdd;
                 results.set(i, dataToModify);
              }

           } // if (match == true)

        } // for (int i = 0; i < paths.size(); i++)


       // Better output the tuple
       String newdata = "";
       boolean terminate = false;
       // A count of 0 means a direct child of the root has just closed, so one record is complete.
       if(startelements == 0)
       {

           // Columns are joined with "|". An empty column leaves nothing between the bars.
           // Example: results ["<a>x</a>","foo"] give "<a>x</a>|".
           for(int k = 0; k < results.size(); k++)
           {
          
                String data = results.elementAt(k).toString();
               
                if(k == 0)
                {
                   if(data.equals("foo"))
                       newdata = "";
                   else
                   {
                        terminate = true;
                       newdata = data;
                   }
                }
                else
                {
                   if(data.equals("foo"))
                       newdata += "|";
                   else
                   {
                        terminate = true; // at least one of the columns had a value
                       newdata += "|" + data;
                   }
               }

              // Every column is reset so the next record starts empty, even when no tuple is
              // emitted.
              results.set(k, "foo"); // clear out the old stuff
           
           }

           // A tuple is emitted only when at least one column collected data.
           if(terminate == true)
           {
	         // Now's a good time to create our tuple and spit that bad boy out!
                 Tuple tup = new Tuple(attrlist,newdata);
                 // Runs outside the operator lock, inside the parse call started by on_xmldoc.
                 state.out.putObject(transaction, tup);
           }
       } // if (startelement == 0)

    } 
    catch(Exception e)
    {
       System.out.println("Error in End Element");
       e.printStackTrace();
    }

    } // endElement

    public void characters(char buf [], int offset, int len) throws SAXException {

     String eName = "";
     // Search the paths for our target

     for(int i = 0; i < paths.size(); i++)
     { 
        String tempPath = paths.elementAt(i).toString();

        StringTokenizer st = new StringTokenizer(tempPath, "/");

        Vector currSearch = new Vector();

        // Tokenize the result into a list for searching
        while(st.hasMoreTokens())
        {
               String temp = st.nextToken();
               currSearch.add(temp);
        }
        
        // Search the list!
        int j = elements.size() - 1;

        boolean match = false;

        for (j = j; j >= 0; j--)
        {
           for(int k = currSearch.size() - 1; k >= 0; k--)
           {
              if(currSearch.elementAt(k).toString().equals(elements.elementAt(j).toString()))
              {
                 j--;
                 match = true;
                 if(k == 0)
                     j = 0;
              }
             else
             {
                  k = 0;
                  match = false;
             }
                 
          }
       }

       // if we found our bad-a$$ node!
       if(match == true)
       {
             // SAX may split one text node across several calls, so each chunk is appended rather
             // than replacing the value.
             String dataToAdd = new String(buf, offset, len);
             // get existing data from results
             String dataToModify = (String)results.get(i);

             if (dataToModify.equals("foo"))
             {
                 results.set(i, dataToAdd);
             }
             else
             {
                 dataToModify += dataToAdd;
                 results.set(i, dataToModify);
             }

        }
     } // for (int i = 0; i < paths.size(); i++)

   }

   } // XscanHandler

}
