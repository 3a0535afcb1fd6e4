// Stand-in for com.sri.oaa2.lib.LibOaa (the OAA agent library, served nowhere): an agent's calls to
// the facilitator. The facilitator is not rebuilt (see com.sri.oaa2.com.LibCom): oaaSolve answers a
// goal from the facts file of the "parent" connection, adding to answers every fact whose name and
// arity match the goal and whose arguments unify with the goal's constants and variables.
package com.sri.oaa2.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.icl.IclInt;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclVar;

public class LibOaa
{
  private final LibCom comLib;

  public LibOaa(LibCom comLib)
  {
    this.comLib = comLib;
  }

  public LibCom getComLib()
  {
    return comLib;
  }

  /**
   * The stub only checks that the connection has a facts file and ignores the agent name,
   * solvables and params, whereas OAA's oaaRegister registers the agent and its solvables with the
   * facilitator.
   */
  public boolean oaaRegister(String connectionName, String agentName, IclList solvables, IclList params)
  {
    return comLib.getFacts(connectionName) != null;
  }

  /**
   * This does nothing in the stub and ignores showMessage, whereas in OAA this call tells the
   * facilitator that the agent is ready for requests.
   */
  public void oaaReady(boolean showMessage)
  {
  }

  public boolean oaaIsConnected(String connectionName)
  {
    return comLib.getFacts(connectionName) != null;
  }

  public void oaaDisconnect(IclList params)
  {
    comLib.disconnectAll();
  }

  /** Returns true when at least one fact answers the goal. */
  public boolean oaaSolve(IclTerm goal, IclList params, IclList answers)
  {
    File facts = comLib.getFacts("parent");
    if (facts == null || !(goal instanceof IclStruct)) {
      return false;
    }
    IclStruct request = (IclStruct)goal;
    boolean found = false;
    try (BufferedReader in = new BufferedReader(new FileReader(facts))) {
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty()) {
          continue;
        }
        IclTerm fact;
        try {
          fact = new FactReader(line).readTerm();
        } catch (IOException e) {
          System.err.println("LibOaa: " + facts + ": " + e.getMessage());
          continue;
        }
        if (fact instanceof IclStruct && unifies(request, (IclStruct)fact)) {
          answers.add(fact);
          found = true;
        }
      }
    } catch (IOException e) {
      System.err.println("LibOaa: cannot read " + facts + ": " + e);
    }
    return found;
  }

  private static boolean unifies(IclStruct goal, IclStruct fact)
  {
    if (!goal.getFunctor().equals(fact.getFunctor())
        || goal.getNumChildren() != fact.getNumChildren()) {
      return false;
    }
    Map<String, IclTerm> bindings = new HashMap<String, IclTerm>();
    Iterator goalArgs = goal.iterator();
    Iterator factArgs = fact.iterator();
    while (goalArgs.hasNext()) {
      IclTerm g = (IclTerm)goalArgs.next();
      IclTerm f = (IclTerm)factArgs.next();
      if (g instanceof IclVar) {
        IclTerm bound = bindings.putIfAbsent(g.toString(), f);
        if (bound != null && !bound.equals(f)) {
          return false;
        }
      } else if (!g.equals(f)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reads one ground goal: name(arg, ...) or name, where an argument is a "double" or 'single'
   * quoted string or a bare word (an IclStr), an integer (an IclInt), a list [a, ...] or a goal.
   */
  private static class FactReader
  {
    private final String text;
    private int pos;

    FactReader(String text)
    {
      this.text = text;
    }

    IclTerm readTerm() throws IOException
    {
      skipSpace();
      if (pos >= text.length()) {
        throw error("a term");
      }
      char c = text.charAt(pos);
      if (c == '"' || c == '\'') {
        return new IclStr(readQuoted(c));
      }
      if (c == '[') {
        pos++;
        IclList list = new IclList();
        skipSpace();
        if (peek(']')) {
          pos++;
          return list;
        }
        do {
          list.add(readTerm());
        } while (next(','));
        expect(']');
        return list;
      }
      int start = pos;
      if (c == '-') {
        pos++;
      }
      while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
        pos++;
      }
      if (pos > start && (pos - start > 1 || c != '-')) {
        return new IclInt(Integer.parseInt(text.substring(start, pos)));
      }
      pos = start;
      while (pos < text.length()
             && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
        pos++;
      }
      if (pos == start) {
        throw error("a term");
      }
      String word = text.substring(start, pos);
      skipSpace();
      if (!peek('(')) {
        return new IclStr(word);
      }
      pos++;
      IclStruct struct = new IclStruct(word);
      do {
        struct.add(readTerm());
      } while (next(','));
      expect(')');
      return struct;
    }

    private String readQuoted(char quote) throws IOException
    {
      StringBuilder sb = new StringBuilder();
      pos++;
      while (pos < text.length() && text.charAt(pos) != quote) {
        if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
          pos++;
        }
        sb.append(text.charAt(pos++));
      }
      expect(quote);
      return sb.toString();
    }

    private void skipSpace()
    {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }

    private boolean peek(char c)
    {
      return pos < text.length() && text.charAt(pos) == c;
    }

    private boolean next(char c)
    {
      skipSpace();
      if (peek(c)) {
        pos++;
        return true;
      }
      return false;
    }

    private void expect(char c) throws IOException
    {
      skipSpace();
      if (!peek(c)) {
        throw error("'" + c + "'");
      }
      pos++;
    }

    private IOException error(String wanted)
    {
      return new IOException("expected " + wanted + " at " + (pos + 1) + " in: " + text);
    }
  }
}
