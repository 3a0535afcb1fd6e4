package us.quadenia.visualizer.remote;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JFrame;

import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.VisualizerPanel;
import us.quadenia.visualizer.animation.Simulator;

/**
 * Server side of RemoteConnection: listens on 127.0.0.1, reads one RemoteRequest per connection,
 * calls the public method of that name on its target whose parameter types fit the arguments and
 * writes the result back (a one-way sender has already closed and ignores it). Connections are
 * served one after the other, so requests take effect in the order they were sent. The same class
 * serves a client's back-channel, with the client's listener as target.
 */
public class RelectiveTCPServer extends Thread
{
   /**
    * The classes a request may hold: this program's own, the java.lang and java.util values, colors,
    * vecmath points and the time zone of a calendar; any other class is refused.
    */
   private static final ObjectInputFilter REQUEST_CLASSES = ObjectInputFilter.Config.createFilter(
         "us.quadenia.**;java.lang.*;java.util.*;java.awt.Color;javax.vecmath.*;sun.util.calendar.ZoneInfo;!*");

   private final Object target;
   private final ServerSocket serverSocket;

   /**
    * Listens on the RemoteConnection port (quadenia.remote.port).
    */
   public RelectiveTCPServer(Object target) throws IOException
   {
      this(target, new RemoteConnection().port);
   }

   /**
    * @param port the port, or 0 for any free one (see getPort)
    */
   public RelectiveTCPServer(Object target, int port) throws IOException
   {
      super("RelectiveTCPServer");
      this.target = target;
      this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      setDaemon(true);
   }

   public int getPort()
   {
      return serverSocket.getLocalPort();
   }

   public TCPAddress getAddress()
   {
      return new TCPAddress(serverSocket.getInetAddress().getHostAddress(), getPort());
   }

   public void close() throws IOException
   {
      serverSocket.close();
   }

   public void run()
   {
      while (!serverSocket.isClosed())
      {
         try (Socket socket = serverSocket.accept())
         {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            in.setObjectInputFilter(REQUEST_CLASSES);
            RemoteRequest request = (RemoteRequest) in.readObject();
            Object result = invoke(request.methodName, request.parameters);
            try
            {
               ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
               out.writeObject(result);
               out.flush();
            }
            catch (IOException e)
            {
               // a one-way sender does not wait for the result
            }
         }
         catch (Exception e)
         {
            if (!serverSocket.isClosed())
               e.printStackTrace();
         }
      }
   }

   /**
    * Calls the most specific public method of the target named methodName that takes the
    * arguments: null fits any object type, a boxed value fits its primitive type.
    */
   public Object invoke(String methodName, Vector arguments) throws Exception
   {
      Object[] args = arguments == null ? new Object[0] : arguments.toArray();
      Method best = null;
      for (Method method : target.getClass().getMethods())
      {
         if (method.getName().equals(methodName) && fits(method.getParameterTypes(), args)
               && (best == null || moreSpecific(method.getParameterTypes(), best.getParameterTypes())))
         {
            best = method;
         }
      }
      if (best == null)
      {
         throw new NoSuchMethodException(target.getClass().getName() + "." + methodName + " for " + arguments);
      }
      return best.invoke(target, args);
   }

   private static boolean fits(Class<?>[] types, Object[] args)
   {
      if (types.length != args.length)
         return false;
      for (int i = 0; i < types.length; i++)
      {
         if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i]))
            return false;
      }
      return true;
   }

   private static boolean moreSpecific(Class<?>[] types, Class<?>[] than)
   {
      for (int i = 0; i < types.length; i++)
      {
         if (!box(than[i]).isAssignableFrom(box(types[i])))
            return false;
      }
      return true;
   }

   private static Class<?> box(Class<?> type)
   {
      if (!type.isPrimitive())
         return type;
      if (type == double.class) return Double.class;
      if (type == int.class) return Integer.class;
      if (type == long.class) return Long.class;
      if (type == float.class) return Float.class;
      if (type == boolean.class) return Boolean.class;
      if (type == short.class) return Short.class;
      if (type == byte.class) return Byte.class;
      if (type == char.class) return Character.class;
      return Void.class;
   }

   /**
    * Starts a simulation in a window and serves it.
    */
   public static void main(String[] args) throws IOException
   {
      Simulator simulator = new Simulator(true);
      VisualizerPanel panel = VisualizerFactory.getVisualizer(new VisualizerConfiguration(), simulator);
      panel.setPreferredSize(new Dimension(1024, 768));
      JFrame frame = new JFrame("Simulation Server");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(panel);
      frame.pack();
      frame.setVisible(true);
      RelectiveTCPServer server = new RelectiveTCPServer(simulator);
      System.out.println("Serving the simulation on " + server.getAddress());
      server.run();
   }
}
