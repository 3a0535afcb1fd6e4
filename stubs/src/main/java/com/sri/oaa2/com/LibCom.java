// Stand-in for com.sri.oaa2.com.LibCom (the OAA agent library, served nowhere): an agent's
// connections. The OAA facilitator and the agents behind it are a server that commands other
// programs and is not rebuilt: here the facilitator is a facts file, one ground ICL goal a line,
// named by the system property oaa.facts. A connection opens when that file exists; the address
// given to comConnect is not used.
package com.sri.oaa2.com;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;

public class LibCom
{
  public static final String FACTS_PROPERTY = "oaa.facts";

  private final Map<String, File> connections = new HashMap<String, File>();

  public LibCom(LibComTcpProtocol protocol, String[] args)
  {
  }

  public synchronized boolean comConnect(String connectionName, IclTerm address, IclList params)
  {
    String name = System.getProperty(FACTS_PROPERTY);
    if (name == null || !new File(name).isFile()) {
      return false;
    }
    connections.put(connectionName, new File(name));
    return true;
  }

  /** The facts file behind an open connection, null when it is not open. */
  public synchronized File getFacts(String connectionName)
  {
    return connections.get(connectionName);
  }

  public synchronized void disconnectAll()
  {
    connections.clear();
  }
}
