package us.quadenia.visualizer.remote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Client side of the visualizer's TCP protocol. Every call opens a new connection and writes one
 * serialized object: SendObject closes right after, SendRequest reads one serialized reply first.
 * The default host and port are the system properties quadenia.remote.host (127.0.0.1) and
 * quadenia.remote.port (DEFAULT_PORT).
 */
public class RemoteConnection
{
   public static final String HOST_PROPERTY = "quadenia.remote.host";
   public static final String PORT_PROPERTY = "quadenia.remote.port";
   public static final int DEFAULT_PORT = 9753;

   protected String host;
   protected int port;

   public RemoteConnection()
   {
      // The property is read each time a connection object is made.
      this(System.getProperty(HOST_PROPERTY, "127.0.0.1"));
   }

   public RemoteConnection(String host)
   {
      // Integer.getInteger falls back to DEFAULT_PORT when the property is missing or not a
      // number.
      this(host, Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
   }

   public RemoteConnection(String host, int port)
   {
      this.host = host;
      this.port = port;
   }

   public void SendObject(Object object) throws IOException
   {
      try (Socket socket = new Socket(host, port))
      {
         ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
         out.writeObject(object);
         // The flush is needed because closing the socket does not flush the ObjectOutputStream,
         // and buffered bytes would be lost.
         out.flush();
      }
   }

   public Object SendRequest(Object object) throws IOException, ClassNotFoundException
   {
      try (Socket socket = new Socket(host, port))
      {
         ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
         out.writeObject(object);
         out.flush();
         // The input stream is opened only after the request is written, because its constructor
         // blocks until the server's reply header arrives.
         return new ObjectInputStream(socket.getInputStream()).readObject();
      }
   }
}
