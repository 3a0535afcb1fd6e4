import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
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
 * Implemenation of OpXwrapper
 */

public class OpXwrapper extends Operator {
   /**
    * OpXwrapper's state definition.
    */
    private class State implements OperatorState {
        /**
         * Output queue "out_rel"; every produced tuple and the final EOS go here.
         */
        public OutputArg    outData;

        public boolean      done;

        /**
         * Set true by initState once bind map, attribute positions and output AttrList are built,
         * so later tuples skip that setup.
         */
        public boolean      initState;
        /**
         * Per bind-map entry: position of the bound attribute in the input tuple, or -1 when the
         * entry is a quoted constant.
         */
        public int[]        attr_pos;
        public AttrList     attr;
        public boolean      firstTuple;
        public int          tuplesProcessed;

        /**
         * URL read from the first tuple on "url_str"; a second tuple on that queue raises an
         * exception.
         */
        public String       url_str;
        /**
         * Right-hand sides of the bind map, parallel to wrp_attr; constants have their quotes
         * stripped in initState.
         */
        public String[]     rel_attr;
        public String[]     wrp_attr;
        /**
         * Holds "bind_rel" tuples that arrive before url_str, new_attr and bind_map are all known.
         */
        public ArrayList    buffer;

        public String       new_attr;
        public String       bind_map;

        /**
         * The three *_done flags gate processing; bind_rel_done is set but never read.
         */
        public boolean      url_str_done;
        public boolean      bind_map_done;
        public boolean      bind_rel_done;
        public boolean      new_attr_done;
    }

    /********************************************************************************
       * Timeout values for connecting to a wrapper or the actual response.
       ********************************************************************************/
      private static String CONNECT_TIMEOUT_REG_LABEL = "xwrapper/connect-timeout";
      /**
       * JVM-wide properties read by the built-in HTTP client, so the values affect every
       * connection it makes in this process.
       */
      private static String CONNECT_TIMEOUT_PROP_LABEL =  
                   "sun.net.client.defaultConnectTimeout";
      private static String CONNECT_TIMEOUT_DEFAULT = "10000";  // 10 seconds

      private static String READ_TIMEOUT_REG_LABEL = "xwrapper/read-timeout";
      private static String READ_TIMEOUT_PROP_LABEL = "sun.net.client.defaultReadTimeout";
      /**
       * Values are milliseconds: 10000 is 10 s, 900000 is 15 min.
       */
      private static String READ_TIMEOUT_DEFAULT = "900000";    // 15 minutes

    /**
     * Gets called exactly once during the lifetime of the operator (environment initialization).
     */
    public void on_creation( LoadedPlan plan ) throws OperatorException {
			String timeout = getRegistryValueAsString(CONNECT_TIMEOUT_REG_LABEL, CONNECT_TIMEOUT_DEFAULT);
			String rtimeout = getRegistryValueAsString(READ_TIMEOUT_REG_LABEL, READ_TIMEOUT_DEFAULT);

			// Written into the global system properties, not scoped to this operator.
			Properties p = System.getProperties();
			p.put(CONNECT_TIMEOUT_PROP_LABEL, timeout);
			p.put(READ_TIMEOUT_PROP_LABEL, rtimeout);

			log(0, "Wrapper connect timeout = " + timeout);
			log(0, "Wrapper read timeout = " + rtimeout);
    }

    /**
     * Gets called to return a list of declared input queues (name, type, binding method).
     */
    public QueueDesc [] getInputs() {
        return new QueueDesc[] {
                 new QueueDesc("url_str", 1),
                 new QueueDesc("bind_map", 1),
                 new QueueDesc("bind_rel", 5),
                 new QueueDesc("new_attr", 1)
        };
    }

    /**
     * Gets called to return a list of declared output queues (name, type, binding method).
     */
    public QueueDesc [] getOutputs() {
        return new QueueDesc[] {
                 new QueueDesc("out_rel", 1)
        };
    }

    /**
     * Gets called when a new transaction reaches the operator.
     */
    public void on_init(Transaction tx, InputArgSet args, OutputArgSet outs) throws OperatorException {
        // create state and associate it to the transaction
        State s = new State();
        s.outData = outs.getArg("out_rel");

        s.buffer = new ArrayList();

        s.done = false;
        s.url_str_done = false;
        s.bind_map_done = false;
        s.bind_rel_done = false;
        s.new_attr_done = false;

        s.firstTuple = true;
        s.initState = false;

        s.url_str = null;

        s.new_attr = null;

        s.rel_attr = null;

        s.bind_map = null;

        Lock lock = lockState(tx);
        setState(tx, lock, s);
        unlockState(tx, lock);
    }

    /**
     * Tuple arrival callback.
     */
    // located here to get the attributes and create the output tuples
    public void on_bind_rel(Transaction tx, InputArg arg) throws OperatorException {

        /***********************************************************
            * Get the state and lock it.
            ***********************************************************/
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);

        Tuple tuple = (Tuple) arg.getObject();

        // Tuples can be processed directly only after all three parameters are known; otherwise
        // they wait in the buffer.
        if(s.url_str_done && s.new_attr_done && s.bind_map_done) {
            if(s.initState == false) {
                try {
                    initState(s, tuple);
                } catch (OperatorException oe) {
                    unlockState(tx, lock);
                    throw oe;
                }
            }
            // The state is unlocked before the wrapper call so a slow HTTP request does not hold
            // the lock.
            unlockState(tx,lock);
            Tuple obj = processTuple(tx, s, tuple);
            if(obj != null)
                s.outData.putObject(tx, obj);
        }
        else {
            // Buffered tuples are flushed by processBuffer once the last missing parameter
            // arrives.
            s.buffer.add(tuple);
            unlockState(tx, lock);
        }
    }

    /**
     * End of stream callback for queue 'bind_rel'.
     */
    public void on_bind_rel_EOS( Transaction tx ) throws OperatorException {
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);
        s.bind_rel_done = true;
        unlockState(tx, lock);
    }

    /**
     * Tuple arrival callback.
     */
    public void on_url_str(Transaction tx, InputArg arg) throws OperatorException {
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);

        if( s.url_str == null ) {
        	Tuple t = (Tuple) arg.getObject();
        	s.url_str = t.getValueAtPosition(0).toString();
            s.url_str_done = true;
        	// Unlike on_new_attr, this also runs when the buffer is empty; processBuffer then does
        	// nothing.
        	if (s.new_attr_done && s.bind_map_done)
        		try {
        			processBuffer(s, tx);
        		}
        		catch (OperatorException oe) {
        			unlockState(tx, lock);
        			throw oe;
        		}
        }
        else
        	throw new OperatorException("Multiple destination URLs - only one is allowed.");
        unlockState(tx, lock);
    }

    /**
     * End of stream callback for queue 'url_str'.
     */
    public void on_url_str_EOS( Transaction tx ) throws OperatorException {
    }

    /**
     * Tuple arrival callback.
     */
    public void on_new_attr(Transaction tx, InputArg arg) throws OperatorException {
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);

        if( s.new_attr == null ) {
        	Tuple t = (Tuple) arg.getObject();
        	s.new_attr = t.getValueAtPosition(0).toString();
            s.new_attr_done = true;
        	// Skipped when nothing is buffered; tuples arriving later are handled in on_bind_rel.
        	if (s.url_str_done && s.bind_map_done && s.buffer.size() > 0)
        		try {
        			processBuffer(s, tx);
        		} catch (OperatorException oe) {
        			unlockState(tx, lock);
        			throw oe;
        		}
        }
        else
        	throw new OperatorException("Multiple names for the new attribute - only one is allowed.");
        unlockState(tx, lock);
    }

    /**
     * End of stream callback for queue 'new_attr'.
     */
    public void on_new_attr_EOS( Transaction tx ) throws OperatorException {
    }

    /**
     * Tuple arrival callback.
     */
    public void on_bind_map(Transaction tx, InputArg arg) throws OperatorException {
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);

        if( s.bind_map == null ) {
            Tuple t = (Tuple) arg.getObject();
            s.bind_map = t.getValueAtPosition(0).toString();
            // Trimmed so initState's split on ',' and '=' is not thrown off by surrounding
            // whitespace.
            s.bind_map = s.bind_map.trim();
            s.bind_map_done = true;

            if( s.url_str_done && s.new_attr_done )
            {
                try {
                    processBuffer(s, tx);
                } catch (OperatorException oe) {
                    unlockState(tx, lock);
                    throw oe;
                }
            }
        }
        else
            throw new OperatorException("Multiple bind maps - only one is allowed.");
        unlockState(tx, lock);
    }

    /**
     * End of stream callback for queue 'bind_map'.
     */
    public void on_bind_map_EOS( Transaction tx ) throws OperatorException {
        /***********************************************************
         * Get the state and lock it.
         ***********************************************************/
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);

        // set the end of stream flag.
        if( s.bind_map_done  == false ) {
            s.bind_map_done = true;
            if( s.url_str_done && s.new_attr_done )
                try {
                    processBuffer(s, tx);
                } catch (OperatorException oe) {
                    unlockState(tx, lock);
                    throw oe;
                }
        }
        unlockState(tx, lock);
    }

/**
 * Incorporates all input tuples other than "bind_map".
 **/
        // at first use, initialize params required for constructing the output
        void initState( State s, Tuple tuple ) throws OperatorException {
            // No bind map means no wrapper parameters: both arrays end up with length 0.
            if( s.bind_map == null )
                s.bind_map = "";

            // Format is "wrp=rel,wrp2='const'", e.g. "id=album_id,kind='cd'" gives wrp_attr
            // {id,kind} and rel_attr {album_id,'cd'}.
            StringTokenizer st = new StringTokenizer(s.bind_map, ",");
            s.wrp_attr = new String[st.countTokens()];
            s.rel_attr = new String[st.countTokens()];

            // enumerate input attribute names (as a list)
            for (int i = 0; st.hasMoreTokens(); i++) {
                String attr = st.nextToken().trim();

                StringTokenizer st_tuple = new StringTokenizer(attr, "=");
                if(st_tuple.countTokens() == 1) {
                    // e.g. wrp_attr is album_id
                    s.wrp_attr[i] = st_tuple.nextToken().trim();
                    // A bare name binds to the attribute of the same name.
                    s.rel_attr[i] = s.wrp_attr[i];
                } else if(st_tuple.countTokens() == 2) {
                    // e.g. wrp_attr is album_id, rel_attr is album_id
                    s.wrp_attr[i] = st_tuple.nextToken().trim();
                    s.rel_attr[i] = st_tuple.nextToken().trim();
                } else {
                    // More than one '=' in an entry, or an empty entry, is rejected.
                    throw new OperatorException("Attribute ["+attr+"] is not correct.");
                }
            }

            Attr[] ins = null;             // input attributes as array
            Vector outs = new Vector();    // final attribute vector for creating output constructor list

            int pos = 0;
            int loc;
            s.attr_pos = new int[s.rel_attr.length];
            if (tuple != null) {
                AttrList inAttrList = tuple.getAttrList(); // attribute name/position lookup structure

                for (int i = 0; i < s.rel_attr.length; i++) {
                    // Quoted values are literals: position -1 and both surrounding quotes removed,
                    // so "'cd'" becomes "cd".
                    if(!s.rel_attr[i].startsWith("'")) {
                        loc = inAttrList.findPosition(s.rel_attr[i]);
                        if (loc == -1)
                            throw new OperatorException("The attribute " + s.rel_attr[i] + " does not exist!!!");
                        s.attr_pos[pos++] = loc;
                    } else {
                        // Assumes a closing quote; a single "'" has length 1, so substring(1, 0)
                        // would throw.
                        s.attr_pos[pos++] = -1;
                        s.rel_attr[i] = s.rel_attr[i].substring(1, s.rel_attr[i].length()-1);
                    }
                }

                // create output attribute list
                ins = inAttrList.getAttrs();
                // The output keeps every input attribute in order and appends new_attr last,
                // matching the value array built in processTuple.
                for (int i = 0; i < ins.length; i++)
                    outs.add(ins[i]);
            } else {
                // should be only constant in the bind map
                for (int i = 0; i < s.rel_attr.length; i++) {
                    String attr = s.rel_attr[i];
                    if(!attr.startsWith("'"))
                        throw new OperatorException("Bind map specifies attribute ["+attr+"], but the binding relation is NULL.");

                    s.attr_pos[pos++] = -1;
                    s.rel_attr[i] = s.rel_attr[i].substring(1, s.rel_attr[i].length()-1);
                }
            }

            // create the last attribute
            try {
            	// Appended as the last attribute; it holds the parsed DOM Document.
            	outs.add(new Attr(s.new_attr, 4));
            } catch (Exception e) {
                throw new OperatorException(e, "Could not create DOM attribute type.");
            }

            // Create its attribute list.
            try {
                s.attr = new AttrList(outs);
            } catch (Exception e) {
                throw new OperatorException(e, "Bad attribute list: "+outs);
            }
            s.initState = true;
        }

        // -- process a single tuple --
        Tuple processTuple( Transaction tx, State s, Tuple tuple ) throws OperatorException {
            // Each parameter is appended as "&name=value" to the URL; when the URL has no query
            // part, the first '&' becomes '?'.
            Tuple result_tuple = new Tuple(s.attr);
            String url_str = s.url_str;

            if (s.bind_map != null) {
                for (int i = 0; i < s.attr_pos.length; i++) {
                    if(s.attr_pos[i] == -1) {
                        url_str += ("&" + s.wrp_attr[i] + "=" + encode(s.rel_attr[i]));
                        continue;
                    }

                    Object obj = tuple.getValueAtPosition(s.attr_pos[i]);
                    // A null value or the text "null" in any letter case sends an empty value.
                    if(obj == null)
                        url_str += ("&" + s.wrp_attr[i] + "=");
                    else if (obj.toString().toLowerCase().equals("null"))
                        url_str += ("&" + s.wrp_attr[i] + "=");
                    else
                        url_str += ("&" + s.wrp_attr[i] + "=" + encode(obj.toString()));
                }
                if (s.url_str.indexOf('?') < 0 && url_str.length() > s.url_str.length())
                    url_str = s.url_str + "?" + url_str.substring(s.url_str.length() + 1);
            }

            String doc = null;

            try {
                log(4, "Calling wrapper at ["+url_str+"]");
                long before = System.currentTimeMillis();
                doc = WrapperUtil.doGet(url_str);
                long after = System.currentTimeMillis();
                log(4, "Wrapper returned ["+doc+"]");
                log(4, "Wrapper call took [" + (after - before) + "] ms");
            } catch (Exception e) {
                log(0, "OpXwrapper: Error trying to connect to ["+url_str+"]");
                return null;
            }

            try {
                // parse the wrapper response into a DOM Document
                StringReader sreader = new StringReader(doc);
                // External entity resolution is off, so the parser does not fetch anything named
                // in the response.
                DOMParser parser = new DOMParser();
                // do not resolve external entities in the response
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.parse(new InputSource(sreader));
                Document document = parser.getDocument();

                Object[] obj_array;

                // Output values are the input values plus the Document, e.g. 3 input values give 4
                // output values.
                if(tuple != null) {
                    Object[] vals  = tuple.getValues();
                    obj_array = new Object[vals.length+1];
                    int i = 0;
                    for (i = 0; i < vals.length; i++) {
                        obj_array[i] = vals[i];
                    }
                    obj_array[i] = document;
                } else {
                    obj_array = new Object[1];
                    obj_array[0] = document;
                }

                result_tuple.setValues(obj_array);
            } catch (Exception e) {
                throw new OperatorException("Error trying to parse data [" + doc + "] obtained from [" + url_str + "]");
            }

            s.tuplesProcessed++;

            return result_tuple;
        }

        // -- process tuple(s) in the state buffer --
        void processBuffer( State s, Transaction tx )
            throws OperatorException {

            // initState runs on the first buffered tuple because attribute positions come from
            // that tuple's AttrList.
            Object[] doc = s.buffer.toArray();
            for (int i = 0; i < doc.length; i++) {
                Tuple tuple = (Tuple)doc[i];
                if(i == 0)
                    initState(s, tuple);

                Tuple obj = processTuple(tx, s, tuple);
                if(obj != null)
                    s.outData.putObject(tx, obj);
            }
        }

        // Replace all instances of oldString in text with newString
        String replaceString(String text, String oldString, String newString) {
            // Input is trimmed even when nothing is replaced.
            String new_text = text.trim();
            int i = 0;
            int k;

            String result = "";

            if ( new_text.indexOf( oldString, i ) < 0 )
                return new_text;  // return original text if oldString not found

             // Scanning continues after each replacement, so text inside newString is never
             // matched again.
             while ((k = new_text.indexOf(oldString, i)) >= 0) {
                result = result.concat( new_text.substring(i, k) );
                result = result.concat( newString );
                i = k + oldString.length();
             }
             result = result.concat( new_text.substring(i) );

             return result;
        }

        // encode the input string
        private String encode( String str ) throws OperatorException {
            // the escaped text is not used; the original string is URL-encoded
            replaceString(replaceString(replaceString(replaceString(str, "<", "&lt;"), ">", "&gt;"), "\"", "&quot;"), "&", "&amp;");

            String enc;
            // get UTF-8, UTF/8 will be supported anyway
            try {
                // URL-encodes the untrimmed, unescaped input; the replaceString result above is
                // discarded.
                enc = URLEncoder.encode(str, "UTF-8");
            } catch (Exception e) {
                throw new OperatorException("Could not encode ["+str+"] with UTF-8");
            }

            return enc;
        }

    /**
     * Gets called when all input queues have reached EOS.
     */
    public void on_final( Transaction tx ) throws OperatorException {
        Lock lock = lockState(tx);
        State s = (State) getLockedState(tx, lock);
        // EOS is sent only after all inputs end, so tuples flushed late from the buffer still go
        // out first.
        s.outData.putEOS(tx);
        unlockState(tx, lock);
    }
}
