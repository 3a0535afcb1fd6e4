/*
 * Collects every input tuple and sends them as one plain-text mail. The body is a prologue, one
 * line per tuple rendered from a template, and an epilogue. The seven setting queues (from, to,
 * mailhost, subject, prologue, template, epilogue) each accept one value and reject a second. The
 * mail goes out once in_rel has ended and all seven settings are present, triggered by whichever
 * of those comes last, and the done flag records that in_rel ended. All handlers work on the
 * shared State under the state lock, and no mail is sent when no tuples arrived.
 */
import java.util.ArrayList;
import java.util.Vector;

import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpEmail extends Operator{
  private class State implements OperatorState {
    public String to;
    public String from;
    public String subject;
    public String mailhost;
    public String prologue;
    public String template;
    public String epilogue;
    /**
     * Tuples from in_rel in arrival order, which is also the order of their lines in the body.
     */
    public ArrayList buffer;
    /**
     * Set by on_in_rel_EOS; the setting handlers send only when it is true, so a mail is never
     * built from a partial relation.
     */
    public boolean done;
  }

  public QueueDesc[] getInputs() {
    return new QueueDesc[] {
      new QueueDesc("in_rel", 1),
      new QueueDesc("from",  1),
      new QueueDesc("to",  1),
      new QueueDesc("mailhost", 1),
      new QueueDesc("subject", 1),
      new QueueDesc("prologue", 1),
      new QueueDesc("template", 1),
      new QueueDesc("epilogue", 1)
    };
  }

  public QueueDesc[] getOutputs() {
    //EMAIL is a writer operator - it does not have an output queue.
    return null;
  }

  public void on_init(Transaction xtn, InputArgSet iargs, OutputArgSet oargs) throws OperatorException {
    State st = new State();
    st.buffer = new ArrayList();
    st.done = false;
    Lock lock = lockState(xtn);
    setState(xtn, lock, st);
    unlockState(xtn, lock);
  }

  public void on_in_rel(Transaction xtn, InputArg x) {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    Tuple tup = (Tuple)x.getObject();
    st.buffer.add(tup);

    unlockState(xtn, lock);
  }

  public void on_in_rel_EOS(Transaction xtn) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    // If we have all the input tuples and all the other input, then process the buffer...
    // in any case, set the 'done' flag so late input can process it later.
    if (st.to != null && st.mailhost != null && st.prologue != null && 
        st.from != null && st.template != null && st.epilogue != null && st.subject != null) {
      // All settings have already arrived, so nothing else will trigger the send; this is the only
      // call that runs while done is still false.
      processBuffer(st, xtn, lock);
    }
    st.done = true;

    unlockState(xtn, lock);
  }

  /**
   * Stores the first column of the tuple as the recipient. If the relation has ended and every
   * other setting is present, this was the last missing input and the mail is sent now; the six
   * sibling handlers below follow the same pattern for their own field.
   */
  public void on_to(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.to == null) {
      Tuple tup = (Tuple)x.getObject();
      st.to = tup.getValueAtPosition(0).toString();
      if (st.mailhost != null && st.prologue != null && 
          st.subject != null && st.template != null && st.epilogue != null && st.from != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      // The lock is released before throwing, since the throw sits outside any finally.
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for on_to " + st.to);
    }
  }

  public void on_to_EOS(Transaction xtn) {
  }

  public void on_from(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.from == null) {
      Tuple tup = (Tuple)x.getObject();
      st.from = tup.getValueAtPosition(0).toString();
      if (st.mailhost != null && st.prologue != null && 
          st.subject != null && st.template != null && st.epilogue != null && st.to != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for on_from " + st.from);
    }
  }

  public void on_from_EOS(Transaction xtn) {
  }

  public void on_subject(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.subject == null) {
      Tuple tup = (Tuple)x.getObject();
      st.subject = tup.getValueAtPosition(0).toString();
      if (st.mailhost != null && st.prologue != null && 
          st.from != null && st.template != null && st.epilogue != null && st.to != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for on_subject " + st.subject);
    }
  }

  public void on_subject_EOS(Transaction xtn) {
  }

  public void on_mailhost(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.mailhost == null) {
      Tuple tup = (Tuple) x.getObject();
      st.mailhost = tup.getValueAtPosition(0).toString();
      if (st.to != null && st.prologue != null && 
          st.subject != null && st.template != null && st.epilogue != null && st.from != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for mailhost " + st.mailhost);
    }
  }

  public void on_mailhost_EOS(Transaction xtn) {
  }

  public void on_prologue(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.prologue == null) {
      Tuple tup = (Tuple)x.getObject();
      st.prologue = tup.getValueAtPosition(0).toString();
      if (st.to != null && st.mailhost != null && st.subject != null && st.template != null && st.epilogue != null && st.from != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for prologue " + st.prologue);
    }
  }

  public void on_prologue_EOS(Transaction xtn) {
  }

  public void on_template(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.template == null) {
      Tuple tup = (Tuple)x.getObject();
      st.template = tup.getValueAtPosition(0).toString();
      if (st.to != null && st.prologue != null && 
          st.subject != null && st.from != null && st.mailhost != null && st.epilogue != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for template " + st.template);
    }
  }

  public void on_template_EOS(Transaction xtn) {
  }

  public void on_epilogue(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    if (st.epilogue == null) {
      Tuple tup = (Tuple)x.getObject();
      st.epilogue = tup.getValueAtPosition(0).toString();
      if (st.to != null && st.prologue != null && 
          st.subject != null && st.from != null && st.template != null && st.mailhost != null && st.done) {
        processBuffer(st, xtn, lock);
      }
      unlockState(xtn, lock);
    } else {
      unlockState(xtn, lock);
      throw new OperatorException("Multiple input for epilogue " + st.epilogue);
    }
  }

  public void on_epilogue_EOS(Transaction xtn) {
  }

  /** Sends the mail; if that fails, the caller's lock is released before the error leaves. */
  void processBuffer(State st, Transaction xtn, Lock lock) throws OperatorException {
    // On success the lock stays held, and the calling handler releases it after this returns.
    try {
      processBuffer(st, xtn);
    } catch (OperatorException e) {
      unlockState(xtn, lock);
      throw e;
    }
  }

  /**
   * Builds the message text from buffer and the settings and hands it to Mailer. Requires
   * prologue, template and epilogue to be non-null; with an empty buffer the template is never
   * parsed and nothing is sent.
   */
  public void processBuffer(State st, Transaction xtn) throws OperatorException {
    Object[] tuples = st.buffer.toArray();
    Vector parse = new Vector();
    // The template contains $attr$ constructs that get replaced with their values,
    // e.g. "this is $name$ class". An escaped \$ is kept as a literal '$'.
    // The parsed template alternates literal strings and attribute positions.

    if (tuples.length != 0) {
      // Attribute positions are resolved against the first tuple's AttrList and reused for every
      // tuple.
      Tuple tup = (Tuple)tuples[0];
      AttrList al = tup.getAttrList();
      // Turns each two-character backslash-n sequence in the template into a real newline before
      // scanning for the dollar sign.
      String t = replaceString(st.template,"\\n","\n");
      String s;
      int  pos;
      // Example: with attributes (id, name) and template Name: $name$ costs \$5, the first dollar
      // follows a space, so Name: and position 1 are added and t becomes costs \$5. The next
      // dollar follows a backslash, so costs $ is added and t becomes 5, which the add after the
      // loop appends last.
      while ((pos=t.indexOf('$')) != -1) {
        if (pos==0 || t.charAt(pos-1)!='\\') {
          parse.add(t.substring(0,pos));
          // pos2 is searched from pos+1, so it is either -1 or greater than pos, and the check
          // below rejects only an unclosed name.
          int pos2 = t.indexOf('$',pos+1);
          s = "";
          if (pos2 > 0) {
            s = t.substring(pos+1,pos2);
            t = t.substring(pos2+1);
            int j = al.findPosition(s);
            if (j == -1) throw new OperatorException("The attribute " + s + " does not exist!!!");
            parse.add(new Integer(j));
          } else {
            throw new OperatorException("Every attribute name must start and end with '$': " + st.template);
          }
        } else {
          // The backslash is dropped and the dollar sign kept as literal text.
          parse.add(t.substring(0,pos-1)+'$');
          t = t.substring(pos+1);
        }
      }
      parse.add(t);
    }

    // Body layout: trimmed prologue, one template line per tuple, a blank line, then the trimmed
    // epilogue.
    String str = replaceString(st.prologue,"\\n","\n") + "\n";

    for (int i=0; i<tuples.length; i++) {
      Tuple tup = (Tuple)tuples[i];
      for (int j=0; j<parse.size(); j++) {
        Object o = parse.elementAt(j);
        if (o instanceof Integer) {
          str = str + tup.getValueAtPosition(((Integer)o).intValue()).toString();
        } else {
          str = str + ((String)o);
        }
      }
      str = str + "\n";
    }
    
    str = str + "\n" + replaceString(st.epilogue,"\\n","\n");

    // Any mail failure is rethrown as an OperatorException, which the three-argument overload
    // catches to release the lock.
    try {
      if (tuples.length > 0) {
        Mailer.sendMail(st.mailhost, st.from, st.to, st.subject, str);
      }
    } catch (Exception e) {
      throw new OperatorException(e.toString());
    }
  }

  // Just replaces one string with another one...

  String replaceString(String s, String a, String b) {
    // Trims s, then copies it left to right, replacing each non-overlapping occurrence of a with
    // b. For example, the text x, backslash, n, y with surrounding spaces becomes x, a newline, y.
    String w, t;
    int pos;
    int last = 0;

    t = "";
    s = s.trim();
    while ((pos = s.indexOf(a,last)) >= 0) {
      w = s.substring(last,pos);
      last = pos + a.length();
      t = t + w + b;
    }
    t = t + s.substring(last);

    return(t); 
  }

  /**
   * Nothing to finish here, because the mail is sent from the EOS or setting handlers.
   */
  public void on_final(Transaction xtn) throws OperatorException {
  }

  /**
   * Returns true, in line with the operator's effect being the mail it sends rather than any
   * output queue.
   */
  public boolean affectsExternalWorld() {
    return true;
  }
}
