/*
 * Holds back tuples from "in" until every confirm tag they carry has been confirmed by a
 * ConfirmTag arriving on "conf". Tuples without a tag list pass straight to "out". For a tagged
 * tuple, tags already in the confirmed set are stripped on arrival; a tuple left with no tags is
 * sent at once, otherwise it is buffered. Each confirmation removes tags with a matching id from
 * every buffered tuple, sends any tuple whose list becomes empty, and then joins the confirmed set
 * so that later tuples see it.
 */
import java.util.ArrayList;
import java.util.HashSet;

import pridelia.api.ConfirmTag;
import pridelia.api.ConfirmTagList;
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
import pridelia.api.VarInputArg;

public class OpConfirm extends Operator
{
    /**
     * Running counters kept on the operator itself rather than in State; of these, only yestimes
     * appears in log messages.
     */
    int ctimes = 0;
    int yestimes = 0;
	int notimes = 0;
	int tuples = 0;

	int ct_times = 0;
	int nct_times = 0;
	int listTimes = 0;




    /**
     * tupList holds tuples still waiting on tags; confirmed holds every tag received so far on
     * "conf".
     */
    private class State implements OperatorState {
        OutputArg out;
        ArrayList tupList;
        HashSet confirmed;
        boolean done;
        boolean allConfirmed;
    }

    public QueueDesc[] getInputs() {
        QueueDesc[] inQ = new QueueDesc[2];
        inQ[0] = new QueueDesc("in", 1);
        inQ[1] = new QueueDesc("conf", 2);
        return inQ;
    }


    public QueueDesc[] getOutputs() {
        QueueDesc[] outQ = new QueueDesc[1];
        outQ[0] = new QueueDesc("out", 1);
        return outQ;
    }

    public void on_init(Transaction t, InputArgSet inargs, OutputArgSet outargs) throws OperatorException 
    {
        Lock l = lockState(t);
        State s = new State();
        s.out = outargs.getArg("out");
        s.done = false;
        s.allConfirmed = false;
        s.tupList = new ArrayList();
        s.confirmed = new HashSet();

        setState(t,l,s);
        unlockState(t,l);
    }

    public void on_in(Transaction t, InputArg inarg) throws OperatorException 
    {
        Tuple tup = (Tuple) inarg.getObject();
        ConfirmTagList ctl = tup.getConfirmTagList();

	    Lock l = lockState(t);
	    State s = (State) getLockedState(t,l);
        tuples++;
        // TUPLE CARRIES CONFIRM TAGS
        if(ctl != null){
            ct_times++;

			// Remove the tags that are already in the confirmed SET
			int i=0;
			// i advances only when nothing was removed, so after a removal the tag that now sits
			// at i is checked too; the tuple's own list is edited, so it leaves with only the tags
			// that are still unconfirmed.
			while( i<ctl.size() ){
				if( s.confirmed.contains(ctl.get(i) ) )
					ctl.remove(i);
				else
					i++;
			}

			if( ctl.size()==0 ){          // COMPLETELY CONFIRMED
				log( -1, "Confirmed=" + yestimes);
				yestimes++;
				s.out.putObject(t, tup);
			}else{						// NOT COMPLETELY CONFIRMED -- add to list
				listTimes++;
				s.tupList.add(tup);
			}
        }else{ 
			// CONFIRM tag IS NULL
            nct_times++;
			notimes++;
            s.out.putObject( t, tup );
        }
        
        unlockState(t,l);
    }

    public void on_in_EOS(Transaction t) throws OperatorException {
    }

    public void on_conf(Transaction t, VarInputArg vinargs) throws OperatorException {
        InputArg inarg = vinargs.getArg();
        ConfirmTag ct = (ConfirmTag) inarg.getObject();

        Lock l = lockState(t);
        State s = (State) getLockedState(t,l);
		
		log( -1, "GOT CONF = " + ct.getId() );
		ctimes++;

		// SEE IF IN TUPLE LIST
		for( int i=0; i<s.tupList.size(); i++){
			Tuple tup = (Tuple)s.tupList.get(i);
			ConfirmTagList ctl = tup.getConfirmTagList();

			if( ctl != null ){
				// Remove CT from TupList
				for( int j=0; j<ctl.size();){
					// Tags match by id, and j stays put after a removal. A tuple is sent when its
					// last tag is removed, and only once, because an emptied list has nothing left
					// to match.
					if( ct.getId() == ctl.get(j).getId() ){
						ctl.remove(j);

						if( ctl.size()==0 ){
							yestimes++;
							log( -1, "Confirmed=" + yestimes);
							s.out.putObject(t, tup);
						}
					}else
						j++;
				}
			}
		}

		// Added after the scan, so tuples that arrive later drop this tag on entry instead of
		// waiting for it.
		s.confirmed.add( ct );		// PUT IN SET

        unlockState(t,l);

    }

    public void on_conf_EOS(Transaction t, VarInputArg vinarg) throws OperatorException {
        
    }

        
    public void on_final(Transaction t) throws OperatorException {
        // Only end-of-stream is sent here; tuples still in tupList are not flushed.
        State s = (State)getState(t);
        s.out.putEOS(t);
    }
}
