/*
 * Downloads the text of one URL into a String, with a stop flag that lets another thread abort the
 * transfer. The constructor parses the URL and records its protocol as a hash code that can be
 * compared with the HTTP, HTTPS, FTP and FILE constants. downloadPage opens the connection, reads
 * chunks until end of stream and returns the text. disconnect sets the flag and closes the reader,
 * so a read in progress fails and downloadPage returns an empty string.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PageLoader {
   URL m_url;
   /**
    * A protocol is identified by the hash code of its lower-case name, so m_protocol can be
    * compared with these constants using ==.
    */
   public static final int HTTP = "http".hashCode();
   public static final int HTTPS = "https".hashCode();
   public static final int FTP = "ftp".hashCode();
   public static final int FILE = "file".hashCode();

   int m_protocol = HTTP;
   URLConnection m_ucon = null;
   BufferedReader m_input = null;
   OutputStream m_output = null;
   boolean stop_download = false;

   private static final int BUFSZ = 16384;

   public PageLoader(String url)
   throws MalformedURLException {
      m_url = new URL(url);          // create url
      m_protocol = m_url.getProtocol().toLowerCase().hashCode();
   }

   boolean getStopDownload() {
      return stop_download;
   }

   /**
    * This method is not synchronized, so it can run while downloadPage holds the lock. Once the
    * flag is set, every later downloadPage call skips opening a connection and returns an empty
    * string.
    */
   public void disconnect() {
      stop_download = true;
      if (m_ucon == null)
         return;

      if (m_input != null) {
         System.out.println("close input stream");
         System.out.flush();
         try {
            m_input.close();
         } catch (IOException m_e) {
            System.out.println("after close = "+m_e);
         }

      }
   }

   public synchronized String downloadPage()
   throws IOException, IndexOutOfBoundsException {
      StringBuffer buf = null;
      if (!stop_download) {
         try {
            if (m_url != null)
               m_ucon = m_url.openConnection();
         } catch (IOException m_e) {
            System.out.println(m_e);
            System.out.println("Connection failed!");
            return new String();
         }

         ((HttpURLConnection)m_ucon).setRequestMethod("GET");
      }

      char pageBuf[] = new char[BUFSZ];
      buf = new StringBuffer(BUFSZ);

      if (!stop_download) {
         try {
            m_input = new BufferedReader(new InputStreamReader(m_ucon.getInputStream()));
         } catch (Exception m_exc) {
            System.out.println("PageLoader.Exception = "+m_exc);
            return new String();
         }

         int ck = 1;
         while (m_input != null && !stop_download) {
            try {
               // At most BUFSZ-1 characters are read, so the terminator written at index ck stays
               // inside the buffer.
               ck = m_input.read(pageBuf, 0, BUFSZ-1);
            } catch (IOException m_e) {
               System.out.println("disconnect ...");
               System.out.flush();
               ((HttpURLConnection)m_ucon).disconnect();
               return new String();
            }

            if (ck < 0) break;
            pageBuf[ck] = '\0';
            buf.append(pageBuf, 0, ck);
         }
         m_input.close();
      }

      if (m_ucon != null)
         ((HttpURLConnection)m_ucon).disconnect();

      if (!stop_download)
         return buf.toString();
      else
         return new String();
   }
}
