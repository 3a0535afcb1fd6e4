// Stand-in for com.sri.oaa2.com.LibComTcpProtocol (the OAA agent library, served nowhere): the TCP
// transport to the facilitator. The stand-in has no facilitator to reach (see LibCom), so it only
// marks the transport chosen.
package com.sri.oaa2.com;

public class LibComTcpProtocol
{
  public LibComTcpProtocol()
  {
  }
}
