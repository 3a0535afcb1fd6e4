package us.quadenia.visualizer.remote;

import java.io.Serializable;

/**
 * Host and port where a remote listener receives its RemoteRequests.
 */
public class TCPAddress implements Serializable
{
   public String host;
   public int port;

   public TCPAddress(String host, int port)
   {
      this.host = host;
      this.port = port;
   }

   public String toString()
   {
      return host + ":" + port;
   }
}
