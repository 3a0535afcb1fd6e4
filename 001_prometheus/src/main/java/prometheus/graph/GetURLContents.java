/*
 * Fetches the body of a URL as one string, either by a plain request through exec or by sending a
 * query body through Post. Both read the response line by line. exec joins the lines with nothing
 * between them and passes errors on to the caller, while Post ends each line with a newline and
 * turns any failure into null.
 */
package prometheus.graph;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetURLContents {

    public static String exec(String url) 
	throws IOException, MalformedURLException {
	return exec (new URL(url));
    }

    public static String exec (URL url) 
	throws IOException {
	URLConnection conn = url.openConnection();
	Object o = conn.getContent();
	String encoding = conn.getContentType();
	InputStream is =
	    (InputStream)o;
	InputStreamReader ri = new InputStreamReader (is);
	LineNumberReader lri = new LineNumberReader (ri);
	StringBuffer sb = new StringBuffer();
	while (true) {
	    String l = lri.readLine();
	    if (l == null)
		break;
	    // Line terminators are dropped here, so a body of "a\nb" comes back as "ab".
	    sb.append(l);
	}
	return sb.toString();
    }

    public static String Post(String url, String query, 
			      String encoding) {
	try {
	    URLConnection conn =
		new URL(url).openConnection();
	    conn.setDoOutput(true);
	    // The length header counts the bytes made with the platform default charset, which can
	    // differ from the character count of query.
	    byte[] q = query.getBytes();
	    conn.setRequestProperty("Content-length",
				    Integer.toString(q.length));
	    conn.setRequestProperty("Content-type", encoding);
	    conn.getOutputStream().write(q);
	    Object o = conn.getContent();
	    encoding = conn.getContentType();
	    InputStream is =
		(InputStream)o;
	    InputStreamReader ri = new InputStreamReader (is);
	    LineNumberReader lri = new LineNumberReader (ri);
	    StringBuffer sb = new StringBuffer();
	    while (true) {
		String l = lri.readLine();
		if (l == null)
		    break;
		sb.append(l).append("\n");
	    }
	    return sb.toString();
	}
	catch (Exception e) {
	    // Malformed URLs, I/O errors and failed casts all end here, so callers must check for
	    // null.
	    return null;
	}
    }
}
