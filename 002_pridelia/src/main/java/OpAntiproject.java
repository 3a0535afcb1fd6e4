import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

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
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
	Operator to antiproject attributes.

	Outputs tuples with specified attributes removed.

	Parameters:
	- attributes.
*/
public class OpAntiproject extends Operator {

    private class State implements OperatorState {
	public OutputArg outData;
	public String attrs;
	public AttrList attr;
	public int[] attr_pos;
	public int putCount;
	public ArrayList buffer;
	public boolean done;
	public boolean attrsDone;
    }

    /**
	Create the operator state.
    */
    public void on_init(Transaction tr, InputArgSet iargs, OutputArgSet oargs)
	throws OperatorException {
	State s = new State();
	s.outData = oargs.getArg("out_rel");
	// This is our own buffer
        s.buffer = new ArrayList();
	s.attrsDone = false;
	s.attr_pos = null;
	s.putCount = 0;
	Lock l = lockState(tr);
	setState(tr, l, s);
	unlockState(tr, l);
    }

    /**
	Describes the input queues.
    */
    public QueueDesc[] getInputs() {
	QueueDesc[] qd = new QueueDesc[2];
        qd[0] = new QueueDesc("rel", 1);
        qd[1] = new QueueDesc("attrs", 1);
        return qd;
    }

    /**
	Describes the output queues.
    */
    public QueueDesc[] getOutputs() {
	QueueDesc[] qd = new QueueDesc[1];
        qd[0] = new QueueDesc("out_rel", 1);
    	return qd;
    }

    /**
	Process available Tuple from input queue.
    */
    public void on_rel(Transaction tr, InputArg data)
	throws OperatorException {
	Tuple ts = (Tuple) data.getObject();

	Lock l = lockState(tr);
	State s = (State) getLockedState(tr, l);

	// Don't buffer data once the attributes are known or none will come
	if (s.attrsDone || (s.attrs != null)) {
	    processTuple(tr,s,ts);
	} else {
	    // This is our own buffer so we put it in the state
	    s.buffer.add(ts);
	}
	unlockState(tr, l);
    }


    /**
     * Does nothing beyond taking and releasing the lock; EOS is forwarded only from on_final.
     */
    public void on_rel_EOS(Transaction tr) {
	Lock l=lockState(tr);
	State s = (State) getLockedState(tr,l);
	unlockState(tr,l);
    }

    public void on_attrs(Transaction tr, InputArg data)
	throws OperatorException {
	Lock l = lockState(tr);
	State s = (State) getLockedState(tr, l);
        if (s.attrs == null) {
	    Tuple ts = (Tuple) data.getObject();
	    // The arguments -- should just be one of type CHAR
	    Object o = ts.getValueAtPosition(0);
	    // Store the attributes to remove
	    s.attrs = o.toString();
	    // Process whatever is in the buffer
	    processBuffer(tr,s);
	} else {
	    throw new OperatorException("Multiple PROJECT attrs");
	}
	unlockState(tr, l);
    }

    public void on_attrs_EOS(Transaction tr) throws OperatorException {
	Lock l = lockState(tr);
	State s = (State) getLockedState(tr, l);
	// Declare this as a barrier -- there should be no more buffered tuples
	s.attrsDone = true;
	// No attribute list ever came, so the buffered tuples are passed through unchanged.
	if (s.attrs == null) {
	    // There was no transformation
	    this.processBuffer(tr,s);
	}
	unlockState(tr, l);
    }

    /**
     * Runs on the first tuple that is output (putCount == 0). It turns the list of names to remove
     * into the list to keep, compared without regard to case. For example, removing "B" from a, b,
     * c keeps "a, b, c" minus b, which is "a, c".
     */
    void initState(State s, Tuple tin) throws OperatorException {

        // Nothing to remove when no attributes were given
        if(s.attrs == null) {
           // attr stays null, so processTuple forwards every tuple as it is.
           return;
        }

	AttrList atin = tin.getAttrList();
        StringTokenizer st = new StringTokenizer(s.attrs, ",");
        String[] allcol = atin.nameList();
        while(st.hasMoreTokens()) {
           String value = st.nextToken().toLowerCase().trim();
           for(int f=0; f < allcol.length; f++) {
              if(allcol[f] != null) {
                 if(allcol[f].toLowerCase().equals(value)) {
                    allcol[f] = null;
                 }
              }
           }
        }

        s.attrs = "";
        for(int f=0; f < allcol.length; f++) {
           if(allcol[f] != null) {
              s.attrs += (s.attrs.length() > 0 ? ", ":"")+allcol[f];
           }
        }

        // Removing every column is rejected, since an empty attribute list cannot be built.
        if(s.attrs.length() < 1) {
           throw new OperatorException("Not projecting any columns; antiproject must retain at least one.");
        }

        st = new StringTokenizer(s.attrs, ",");

        // Allocate for the positions of the retained attributes
        s.attr_pos = new int[st.countTokens()];

        Vector va = new Vector();

        int p, position = 0;
        while (st.hasMoreTokens()) {

            String new_attr_name = st.nextToken().trim();
            Attr leftAttr = atin.findAttr(new_attr_name);
            // The retained names come from atin itself, so this fallback only runs if findAttr
            // misses a name that nameList returned.
            if (leftAttr == null) {
                try {
                    leftAttr = new Attr(new_attr_name, 0);
                } catch (Exception e) {
		    throw new OperatorException("Could not create CHAR attribute type.");
                }
            }

            va.add(leftAttr);

            p = atin.findPosition(new_attr_name);
            // attr_pos[n] is the source position of output column n, in the original order.
            s.attr_pos[position++] = p;
        }
        try {
            s.attr = new AttrList(va);
        } catch (Exception e) {
	    throw new OperatorException("Bad attribute list "+va);
        }
    }

    private void processTuple(Transaction tr, State s, Tuple tp) throws OperatorException {
        if (s.putCount == 0) {
            initState(s,tp);
        }

	Tuple reqt = tp;

	if (s.attr != null) {
	    // We're not processing all of the attributes
	    reqt = new Tuple(s.attr);
	    // Update the tuples
	    for (int n=0; n < s.attr_pos.length; n++) {
		reqt.setValueAtPosition(n,tp.getValueAtPosition(s.attr_pos[n]));
	    }
	}
        s.outData.putObject(tr,reqt);
        s.putCount++;
    }

    private void processBuffer(Transaction tr, State s) throws OperatorException {
	// Push every buffered tuple through, then empty the buffer
	Tuple tp;
        Object[] values = s.buffer.toArray();

	for (int i=0; i < values.length; i++) {
	    tp = (Tuple) values[i];
	    processTuple(tr,s,tp);
	}
        // Clearing the buffer prevents a later flush from emitting the same tuples again.
        s.buffer.clear();
    }

    public void on_final(Transaction tr)
	throws OperatorException {
	Lock l = lockState(tr);
	State s = (State) getLockedState(tr, l);
	// EOS is sent only here, after all the input has been handled.
	s.outData.putEOS(tr);
	unlockState (tr, l);
    }

}
