/*
 * For each candidate tuple, opens the archive named by a registry value, inflates every zip entry
 * and prints each byte to standard output. Nothing is put on out_rel except the end-of-stream
 * marker from on_final, and State holds only that output handle. Errors while reading are printed
 * and do not stop the operator.
 */
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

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
 * OpScan_fec
 * 
 * Reads the FEC archive and prints its inflated bytes to standard output.
 * The archive's URL is the registry value scan_fec/url (default
 * ftp://ftp.fec.gov/FEC/indiv00.zip).
 * 
 */

public class OpScan_fec extends Operator 
{
    /**
     * Registry key passed to getRegistryValueAsString together with URL_DEFAULT as its fallback.
     */
    private static String URL_REG_LABEL = "scan_fec/url";
    private static String URL_DEFAULT = "ftp://ftp.fec.gov/FEC/indiv00.zip";

    public OpScan_fec() { }
    
    public QueueDesc[] getInputs() 
    {
		return new QueueDesc[] { new QueueDesc("cand", 1) };
    }

    public QueueDesc[] getOutputs() 
    {
		return new QueueDesc[] { new QueueDesc("out_rel", 1) };
    }

    public void on_init
	(Transaction t, InputArgSet in_args, OutputArgSet out_args)
	throws OperatorException 
	{
		State s = new State();
        s.outArg = out_args.getArg("out_rel");
		Lock os = lockState(t); 
		setState(t, os, s);
		unlockState(t, os);	
    }

public void on_cand(Transaction t, InputArg port) throws OperatorException 
{
	Lock os_lck = lockState(t);
	State s = (State)getLockedState(t, os_lck);
	Tuple in = (Tuple)port.getObject();
	String d_id = in.getValue("id").toString();
		
	try
	{
		
		// The input tuple's id is read but not used; every candidate reads the same archive.
		URL url = new URL(getRegistryValueAsString(URL_REG_LABEL, URL_DEFAULT));
		// A new stream is opened for every candidate tuple, and the whole archive is read each
		// time.
		InputStream ins = url.openStream();
		int cnt = 0;
		ZipInputStream inflator = 
		new ZipInputStream(ins);
		int b;

		// Every entry of the archive is read to its end.
		while(inflator.getNextEntry() != null)
		while((b = inflator.read()) != -1)
		{
			cnt = cnt + 1;
			// Bytes print as decimal integers with no separator; because cnt is not reset between
			// entries, a line break follows every 152nd byte across the whole archive.
			System.out.print(b);
			if (cnt % 152 == 0)
			{
				System.out.println();
			}
		}
		inflator.close();
	}catch(Exception e)
		{
			// The exception is printed and not rethrown, so the lock below is still released and
			// later tuples are still handled.
			e.printStackTrace();
			
		}
		unlockState(t, os_lck);	
	}	
    /**
     * Nothing happens at the end of the candidate stream; the state is fetched and released
     * unchanged.
     */
    public void on_cand_EOS(Transaction t) 
    {
		Lock os_lck = lockState(t);
		State s = (State)getLockedState(t, os_lck);
		unlockState(t, os_lck);	
	    }

    public void on_final(Transaction t) throws OperatorException 
    {
		Lock os_lck = lockState(t);
		State s = (State)getLockedState(t, os_lck);
		s.outArg.putEOS(t);
		unlockState(t, os_lck);
    }

    // ---------------------------------------------------------------
    // State

    private class State implements OperatorState 
    {
		public OutputArg outArg;
    }
	
		
}
