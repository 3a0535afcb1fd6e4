/*
 * Fetches a page with HTTP GET and returns the text between its first <pre> and </pre> tags. The
 * constructor parses the URL once. Each downloadPage call opens a new connection, reads the whole
 * body, closes the reader and disconnects. It keeps the connection and reader in fields so
 * disconnect can close the reader later. Failures opening the connection or reading from it are
 * printed and return an empty string instead of throwing.
 */
package prometheus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RegistryAccess
{
    URL                     m_url;
    URLConnection           m_ucon   = null;
    BufferedReader          m_input  = null;
    OutputStream            m_output = null;
    /**
     * Characters per read call. One slot is held back so the zero written at cbuf[i] stays in
     * bounds.
     */
    private static final int    BUFSZ   = 16384;
		
    public RegistryAccess(String url)
        throws MalformedURLException
    {
        m_url  = new URL(url);
    }
 
    public void disconnect()
    {
        // Without an opened connection there is no reader to close. The HTTP connection itself is
        // not disconnected here.
        if (m_ucon == null)
            return;

        if (m_input != null)
        {
	    System.out.println("close input stream");System.out.flush();
            try { m_input.close(); }
            catch (IOException ex) {System.out.println("after close = "+ex);}
        }
    }

    public synchronized String downloadPage()
        throws IOException, IndexOutOfBoundsException
    {
	try {
	    if (m_url != null) {
		m_ucon = m_url.openConnection();
		}
	    }
	catch (IOException ieo){
	    System.out.println(ieo);
	    System.out.println("Connection failed!");	
	    return new String();
	    }

	((HttpURLConnection)m_ucon).setRequestMethod("GET");
        char  cbuf[] = new char[BUFSZ];
        StringBuffer sb = new StringBuffer(BUFSZ);

	try{
	    m_input = new BufferedReader ( new InputStreamReader (m_ucon.getInputStream() ));
	}catch(Exception ex){System.out.println("RegistryAccess.Exception = "+ex);
	    return new String();
	}
        // m_input is non-null at this point, so the loop ends only at the break on end of input.
        for (int ii=1;m_input != null;ii++)
	    {

            int i = 0;
            // Returns -1 if you get to the end of input.
	    try{
	  	i = m_input.read (cbuf, 0, cbuf.length -1 );
	    }catch(IOException ix){
		System.out.println("IOEX = "+ix);
		System.out.println("disconnect ...");System.out.flush();
		((HttpURLConnection)m_ucon).disconnect();
		return new String();}

            if (i < 0 ) break;
            
		cbuf[i] = (char)0;
            sb.append ( cbuf, 0, i );
	    
        }
        m_input.close();
        if (m_ucon != null){
            ((HttpURLConnection)m_ucon).disconnect();
	}
	String data;
        data = sb.toString();
        int pos1, pos2;
        pos1 = data.indexOf("<pre>");
	pos2 = data.indexOf("</pre>");
        // Example: "x<pre>abc</pre>" gives pos1 1 and pos2 9, and substring(6, 9) returns "abc". A
        // body missing either tag yields "".
        if(pos1 >= 0  && pos2 >= 0 ){
            data = data.substring(pos1+5,pos2);
        }
        else {
            data = "";
        }
	return data;
    }
		
}
