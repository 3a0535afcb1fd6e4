/*
 * Static helpers for data wrappers: fetch a page by HTTP GET, optionally with URL-encoded query
 * parameters, or by form-encoded POST, and cut text out of HTML between marker strings. Both
 * fetches read the whole response as UTF-8 into one String and log start, completion or failure
 * through PrideliaUtil. On failure they log the exception and rethrow it. The extract methods take
 * lists of markers separated by SKIP_TOKEN and match them in order.
 */
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import pridelia.api.PrideliaUtil;
import pridelia.executor.pool.PCastUtil;
import pridelia.executor.pool.PErr;

/**
 * A few commonly used utility methods that are used as part of data wrappers.
 * 
 */
public class WrapperUtil {
  /**
   * Separates markers in the lists given to the extract methods. StringTokenizer treats it as a
   * delimiter, so an empty marker between two separators is dropped.
   */
  public static String SKIP_TOKEN = "!";
  /**
   * When set, it is sent as the Cookie header on every doPost request; because it is static, one
   * value applies to all callers.
   */
  public static String cookie = null;
  
  protected static int BUFSZ = 8192;
  
  /** Perform a HTTP GET request
   */ 
  public static String doGet(String url) throws Exception {
    try {
      PrideliaUtil.log(-1, "HTTP GET ["+url+"] STARTED");
    String page = "";
    // The response is decoded as UTF-8.
    InputStream is = new URL(url).openStream();
    
    Reader is1 = new InputStreamReader(new BufferedInputStream(is), "UTF-8");
    int ch = 0;
    int chNum = 0;
    char chBuf[] = new char[BUFSZ];
    // Fills the buffer one character at a time and appends each full or final partial buffer. The
    // loop ends only when read returns -1, so a response whose length is an exact multiple of
    // BUFSZ ends with one empty pass.
    do {
      int i = 0;
      // fill in buffer
      for (i = 0; i < BUFSZ; i++) {
        chNum = is1.read();
        if (chNum == -1) { break; }
        chBuf[i] = (char) chNum;
      }
      page += new String(chBuf, 0, i);
    } while (chNum != -1);
    is.close();
      PrideliaUtil.log(-1, "HTTP GET ["+url+"] COMPLETED");
    return page;
    } catch (Exception ex) {
      PrideliaUtil.log(-1, "HTTP GET ["+url+"] FAILED");
      PErr.logException(ex); 
      throw ex;
    }
  }
  
  /**
   * Names and values are paired by index, so values needs at least as many entries as names, and
   * only the values are URL-encoded. Names {q, n} with values {"a b", 3} give url?q=a+b&n=3; a
   * null names array leaves the URL unchanged.
   */
  public static String doGetValues(String url,
                                       Object[] names,
                                       Object[] values) throws Exception {
    String urlStr = url;
    if (names!=null) {
      String queryStr = "?";
      for (int i=0; i<names.length; i++) {
        queryStr += (i>0?"&":"")+names[i].toString()+"="+URLEncoder.encode(values[i].toString(),"UTF-8");
      }
      urlStr += queryStr;
    }
    return doGet(urlStr);
  }
 
  public static String doPost(String url,					// request url
                              Object[] names,				// input names
                              Object[] values) throws Exception {		// input values
    
    try {
      PrideliaUtil.log(-1, "HTTP POST ["+url+"] STARTED");
      String postStr = "";
	
      for (int i=0; i<names.length; i++) {
        postStr += (i>0?"&":"")+names[i].toString()+"=";
        // A null value sends the name with an empty value, such as name=.
        if (values[i]!=null) {
          postStr += URLEncoder.encode(values[i].toString(),"UTF-8");
        }
      }
	
      HttpURLConnection con = (HttpURLConnection)(new URL(url)).openConnection();
      		// Redirect following is turned off for this connection only.
      		con.setInstanceFollowRedirects(false);
	
		// Output mode and headers must be set before getOutputStream opens the request. Closing
		// the writer flushes the body before the response is read.
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		con.setRequestProperty("Content-Length",String.valueOf(postStr.length()));
		con.setRequestProperty("Accept-Language","en");
		con.setRequestProperty("Accept-Charset","iso-8859-1,*,utf-8");
		if (cookie!=null) {
      		    con.setRequestProperty("Cookie",cookie);
      		}
      		
		PrintWriter out = new PrintWriter(con.getOutputStream());
		out.print(postStr);
		out.close();

		
		  String page = "";
		  InputStream is = con.getInputStream();		
		  
		  Reader is1 = new InputStreamReader(new BufferedInputStream(is), "UTF-8");
		  int ch = 0;
		  int chNum = 0;
		  char chBuf[] = new char[BUFSZ];
		  do {
		    int i = 0;
		    // fill in buffer
		    for (i = 0; i < BUFSZ; i++) {
		      chNum = is1.read();
		      if (chNum == -1) { break; }
		      chBuf[i] = (char) chNum;
		    }
		    page += new String(chBuf, 0, i);
		  } while (chNum != -1);
		  is.close();
		  PrideliaUtil.log(-1, "HTTP POST ["+url+"] COMPLETED");
		return page;
    } catch (Exception ex) {
      PrideliaUtil.log(-1, "HTTP POST ["+url+"] FAILED");
      PErr.logException(ex); 
      throw ex;
    }
  }
 
  /**
   * Finds each open marker in turn, cutting the text after each match, then finds the close
   * markers in order, each searched from the end of the previous one. It returns null if any
   * marker is missing. For x in <b>x</b>y</p> with open <b> and close </b>!</p>, the text becomes
   * x</b>y</p>; </b> ends at 5 and </p> starts at 6, so the result is x</b>y.
   */
  public static String extractBetween(String input,           // HTML source  
                                      String openHTMLTokens,  // opening HTML tokens
                                      String closeHTMLTokens) { // closing HTML tokens
    // scan for open tokens
    int pos = 0;
    String page = input;
    StringTokenizer sta = new StringTokenizer(openHTMLTokens,SKIP_TOKEN);
    while (sta.hasMoreTokens()) {
      String el = sta.nextToken();
      pos = page.indexOf(el);
      if (pos<0)
        return null;
      page = page.substring(pos+el.length(),page.length());
    }
    if (closeHTMLTokens==null)
      return page;
    // scan for close tokens; the result ends where the last close token starts
    pos = 0;
    int newPos = 0;
    sta = new StringTokenizer(closeHTMLTokens, SKIP_TOKEN);
    while (sta.hasMoreTokens()) {
      String el = sta.nextToken();
      newPos = page.indexOf(el, pos);
      if (newPos<0)
        return null;
      pos = newPos+el.length();
    }
    return page.substring(0,newPos);
  }
  
  /**
   * Searches for and extracts all occurances of the text between two Strings
   */
  public static String[] extractAllOccurancesBetween(String input,    // HTML source  
                                                     String openHTMLTokens,  // opening HTML tokens
                                                     String closeHTMLTokens) { // closing HTML tokens

    // Repeats the extractBetween scan on the remaining text, restarting one character past where
    // the last close marker began, and stops when any marker is missing. With a null close list
    // only one pass runs, adding whatever remains after the opening scan. For [a][b] with open [
    // and close ], the results are a, then b.
    ArrayList results = new ArrayList(); 
    int pos = 0;
    int newPos = 0;
    String page = input;
    do { 
      // First find the opening
      boolean noMatch = false;
      pos = 0;
      StringTokenizer st = new StringTokenizer(openHTMLTokens, SKIP_TOKEN);
      while (st.hasMoreTokens()) {
        String el = st.nextToken();
        pos = page.indexOf(el);
        if (pos<0) {
          noMatch = true;
          break;
        } 
        page = page.substring(pos+el.length(),page.length());
      }
      if (closeHTMLTokens==null)
        results.add(page);
      if (!noMatch && closeHTMLTokens!=null) {
        // scan for close tokens
        pos = 0;
        st = new StringTokenizer(closeHTMLTokens, SKIP_TOKEN);
        while (st.hasMoreTokens()) {
          String el = st.nextToken();
          newPos = page.indexOf(el, pos);
          if (newPos<0) {
            noMatch = true;
            break;
          }
          pos = newPos+el.length();
        }
        if (noMatch)
          break;
        results.add(page.substring(0,newPos));
        page = page.substring(newPos+1,page.length());
      }
    } while (pos>=0&&closeHTMLTokens!=null);
    String[] fins = null;
    // Returns null rather than an empty array when nothing matched.
    if (results.size()>0)
      fins = PCastUtil.castStringArray(results.toArray());
    return fins;
  }
  
  
}
