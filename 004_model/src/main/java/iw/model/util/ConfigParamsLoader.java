/*
 * Locates the configuration home and parses conf/iw.xml beneath it into a DOM, then answers
 * lookups against that tree. The home comes from a JNDI entry when one exists, and otherwise from
 * the IW_HOME environment variable, read from a spawned shell. The parsed root element sits in a
 * static field that the private constructor fills through getInstance, and every instance query
 * reads that field. When loading fails the field stays null, and the queries return empty maps,
 * empty lists or null. Each config-param pairs the text of its first param-name child with that of
 * its first param-value child, and apps are picked out by their appType and appURI params.
 */
package iw.model.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ConfigParamsLoader {
	/**
	 * Cached instance returned by getInstance; it is created on the first call and reused
	 * afterwards.
	 */
	private static ConfigParamsLoader instance = null;
	/**
	 * Root element of the parsed iw.xml, shared by every instance; it is null until the first
	 * construction and also when loading failed.
	 */
	private static Element confParams = null;

	private ConfigParamsLoader() {
		// Loads only while the static root is still null; since getInstance keeps returning the
		// first instance, a failed load is not retried through it.
		if (confParams == null) {
			confParams = loadConfParams();
		}
	}

	public static ConfigParamsLoader getInstance() {
		if (instance == null) {
			instance = new ConfigParamsLoader();
		}
		return instance;
	}
	
	/**
	 * Treats the platform as Windows when the lower-cased os.name contains "windows 9", "nt",
	 * "windows 2000" or "windows xp"; any other name gives false. For example "Windows XP" lowers
	 * to "windows xp" and gives true.
	 */
	public static boolean isOSWindows() {
		boolean isWindows = false;
		Runtime runtime = Runtime.getRuntime();
		String OSNAME = System.getProperty("os.name").toLowerCase();
		if (OSNAME.indexOf("windows 9") > -1) {
			isWindows = true;
		} else if  ((OSNAME.indexOf("nt") > -1)
					|| (OSNAME.indexOf("windows 2000") > -1)
					|| (OSNAME.indexOf("windows xp") > -1)){
			isWindows = true;
		}
		else{
			isWindows = false;
		}
		return isWindows;
	}

   public  static String getLocalIWHomePath(){
	   /* gets the path of IW_HOME from the system environment variables
	    * by running the platform's environment listing command.
	    */
	 	BufferedReader envOutput;
	 	String IW_HOME = null;
	 	Process process;
	 	Properties sysProperties = new Properties();
		Runtime runtime = Runtime.getRuntime();
		String OSNAME = System.getProperty("os.name").toLowerCase();
		try {
			// Uses the same three os.name cases as isOSWindows: command.com for "windows 9",
			// cmd.exe for the NT family, and env elsewhere. Each command prints one NAME=value
			// line per variable.
			if (OSNAME.indexOf("windows 9") > -1) {
				process = runtime.exec("command.com /c set");
			} else if  ((OSNAME.indexOf("nt") > -1)
					|| (OSNAME.indexOf("windows 2000") > -1)
					|| (OSNAME.indexOf("windows xp") > -1)){
				process =runtime.exec("cmd.exe /c set");
			}
			else{
				process =runtime.exec("env");
			}
			envOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String envVar = null;
			while((envVar = envOutput.readLine()) != null){
				// A line without '=' (a continued multi-line value) is skipped. A value containing
				// '=' keeps everything after the first one, e.g. "A=b=c" gives key "A" and value "b=c".
				int idx = envVar.indexOf('=');
				if (idx < 0)
					continue;
				sysProperties.setProperty(envVar.substring( 0, idx), envVar.substring(idx+1) );
				// IW_HOME is re-read after every line, so it ends as the last value stored under
				// that key, and stays null if no line names IW_HOME.
				IW_HOME = sysProperties.getProperty("IW_HOME");
			}
		}catch (IOException e) {
			// On an IOException from starting the command or reading its output, the trace is
			// printed and whatever IW_HOME held so far is returned, possibly null.
			e.printStackTrace();
		}
		return IW_HOME;
	} 

    /**
     * Returns the home directory, preferring the iwhome JNDI entry under java:comp/env and falling
     * back to the environment; the result is null when neither yields a value.
     */
    static String getIWHomePath(){
    	String IW_HOME = null;
    	String IWHomePathFromEnvVariableAsFile;
    	try{
	    	InitialContext ctx = new InitialContext(); 
	    	IW_HOME = (String) ctx.lookup("java:comp/env/iwhome"); // get IW_HOME
	        
     	}catch(Exception iwenve){
	    	// no JNDI entry available; the environment is used below
     	}finally{
	     	// The fallback sits in finally, so it runs whether the lookup threw or simply returned
	     	// null.
	     	if(IW_HOME == null){
	    		// fall back to the IW_HOME system environment variable
	    		IWHomePathFromEnvVariableAsFile = getLocalIWHomePath();
	    		if (IWHomePathFromEnvVariableAsFile != null) {
		    		File IWHomePathFromEnvVariable = new File(IWHomePathFromEnvVariableAsFile);
		    		try {
		    			// The environment value is made canonical; if that throws, the absolute
		    			// path is used instead. For example "iw/../iw" with working directory
		    			// "/srv" becomes "/srv/iw", where the absolute form would be
		    			// "/srv/iw/../iw".
		    			IW_HOME = IWHomePathFromEnvVariable.getCanonicalPath();
		    		}catch(Exception pve){
		     			IW_HOME = IWHomePathFromEnvVariable.getAbsolutePath();
		    		}
	    		}
	    	}
    	}
    	return IW_HOME;
    }
   
   
   /**
    * Builds home + separator + "conf" + separator + "iw.xml". For example home "/opt/iw" on a
    * Unix-like host gives "/opt/iw/conf/iw.xml". Throws when no home is found.
    */
   public static String getIWConfFileName() throws Exception{
		String separator = System.getProperty("file.separator");
        String IW_HOME = getIWHomePath();
		if(IW_HOME == null){
			throw new Exception("IW_HOME environment variable not defined.");
		}
		StringBuffer IwConfFile = new StringBuffer();
		IwConfFile.append(IW_HOME);
		IwConfFile.append(separator);
		IwConfFile.append("conf");
		IwConfFile.append(separator);
		IwConfFile.append("iw.xml");
		return IwConfFile.toString();
   }

	/**
	 * Resolves the configuration path and throws the same message when the file is missing or
	 * unreadable, so callers get either a readable File or an exception.
	 */
	public static File getConfFile() throws Exception{
		String iwFileName;
		File iwFile = null;
		iwFileName = getIWConfFileName();
		if(iwFileName == null){
			throw new Exception("IW configuration file not available.");
		}
		iwFile = new File(iwFileName);
		if(!iwFile.exists() || !iwFile.canRead()){
			throw new Exception("IW configuration file not available.");
		}
		return iwFile;
	}

	public  Element getConfigParamsRootElement() {
		return confParams;
	}

	 /**
	  * Reads the document's root element. On any failure, including a null document from
	  * getConfigDocument, the trace is printed and null is returned, which leaves the shared root
	  * unset.
	  */
	 static Element loadConfParams() {
		Element confParamsElement = null;
		try {
			Document confDoc = getConfigDocument();
			confParamsElement = confDoc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return confParamsElement;
	}


	/**
	 * Parses the configuration file with Xerces from its path string. Errors from locating or
	 * parsing the file are printed and give null rather than an exception.
	 */
	public  static Document getConfigDocument() {
        Document doc = null;
        try {
            DOMParser parser = new DOMParser();
            parser.parse(getIWConfFileName());
            doc=parser.getDocument();
        }catch (Exception e) {
           e.printStackTrace();
        }
        return doc;
	}

	/**
	 * Builds a name-to-list map from every config-param at any depth below the first site-config
	 * element, and each list holds exactly one value. Params lacking a name or a non-empty value
	 * are dropped, and a later param with the same name replaces the earlier one. Returns an empty
	 * map when nothing is loaded or site-config is absent.
	 */
	public  Map getSiteParameters() {
		Map<String,ArrayList<String>> siteParams = new HashMap<String,ArrayList<String>>();
		NodeList sites = null;
		Element siteConfig = null;
		Element confParamElem = null;
		Element confParamNameElement = null;
		Element confParamValueElement = null;
		Text confParamNameNode = null;
		Text confParamValueNode = null;
		String confParamName = null;
		String confParamValue = null;
		int j;
		ArrayList<String> vals = null;
		if (confParams != null) {
			siteConfig = (Element)confParams.getElementsByTagName("site-config").item(0);
			if (siteConfig == null)
				return siteParams;
			sites = siteConfig.getElementsByTagName("config-param");
			int s = sites.getLength();
			for (j = 0; j < s; j++) {
				// Name and value are reset for each param, so a param missing either one cannot
				// reuse the previous param's.
				confParamName = null;
				confParamValue = null;
				confParamElem = (Element)sites.item(j);

				confParamNameElement = (Element)confParamElem.getElementsByTagName("param-name").item(0);
				if (confParamNameElement != null) {
					confParamNameNode = (Text)confParamNameElement.getFirstChild();
					if (confParamNameNode != null) {
						confParamName = confParamNameNode.getNodeValue();
						confParamValueElement =(Element)confParamElem.getElementsByTagName("param-value").item(0);
						if (confParamValueElement != null) {
							confParamValueNode = (Text)confParamValueElement.getFirstChild();
							if (confParamValueNode != null) {
								confParamValue = confParamValueNode.getNodeValue();
							}
						}
					}
				}
				
				if ((confParamName != null) && (!confParamName.equals(""))) {
					if((confParamValue != null && (!confParamValue.equals("")))){
						vals = new ArrayList<String>();
						vals.add(confParamValue);
						siteParams.put(confParamName,vals);
					}
				}
					
			}
		}
		return siteParams;
	}

	/**
	 * Returns originalNodeRegistryURI-to-tempNodeRegistryURI pairs from each registry-mapping
	 * below site-config. A mapping counts only when its status param, compared ignoring case, is
	 * enabled, enable, yes or true. A mapping lacking either URI or an accepted status adds
	 * nothing, and a later mapping with the same original URI replaces the earlier one.
	 */
	public  Map getNodeRegistryMappings() {
		Map nodeRegistryMap = new HashMap();
		Element siteConfig = null;
		NodeList sites = null;
		NodeList confParamsList = null;
		Element nodeRegistryMapping = null;
		Element confParam = null;
		Element paramNameElement = null;
		Element paramValueElement = null;
		Text paramNameNode = null;
		Text paramValueNode = null;
		String paramName = null;
		String paramValue = null;
		String originalRegistryUri = null;
		String tempRegistryUri = null;
		String status = null;
		int j;
		if (confParams == null)
			return nodeRegistryMap;
		siteConfig = (Element)confParams.getElementsByTagName("site-config").item(0);
		if (siteConfig == null)
			return nodeRegistryMap;
		sites = siteConfig.getElementsByTagName("registry-mapping");
		if (sites == null)
			return nodeRegistryMap;
		int s = sites.getLength();
		for (j = 0; j < s; j++) {
			//for all registry mapping elements in the Conf
			originalRegistryUri = null;
			tempRegistryUri = null;
			status = null;
			nodeRegistryMapping = (Element)sites.item(j);
			confParamsList = nodeRegistryMapping.getElementsByTagName("config-param");
			int t = confParamsList.getLength();
			for (int k = 0; k < t; k++) {
				// for all parameter's of the current registry mapping
				confParam = (Element)confParamsList.item(k);
				paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
				if (paramNameElement != null) {
					paramNameNode = (Text)paramNameElement.getFirstChild();
					if (paramNameNode != null) {
						paramName = paramNameNode.getNodeValue();
						paramValueElement =(Element)confParam.getElementsByTagName("param-value").item(0);
						if (paramValueElement != null) {
							paramValueNode = (Text)paramValueElement.getFirstChild();
							if (paramValueNode != null) {
								paramValue = paramValueNode.getNodeValue();
							}
						}
					}
				}
				
				if ((paramName != null) && (!paramName.equals(""))) {
					if((paramValue != null && (!paramValue.equals("")))){
						// Param names are matched ignoring case, so "STATUS" counts as status; any
						// other name is ignored.
						if (paramName.equalsIgnoreCase("originalNodeRegistryURI")){
							originalRegistryUri= paramValue;
						}
						if (paramName.equalsIgnoreCase("tempNodeRegistryURI")){
							tempRegistryUri= paramValue;
						}
						if (paramName.equalsIgnoreCase("status")){
							status= paramValue;
						}
					}
				}
			}
			
			if(status != null && (
				(status.equalsIgnoreCase("enabled")) ||
				(status.equalsIgnoreCase("enable")) ||
				(status.equalsIgnoreCase("yes")) ||
				(status.equalsIgnoreCase("true")))){
				if ((originalRegistryUri != null) && (tempRegistryUri != null))
					nodeRegistryMap.put(originalRegistryUri, tempRegistryUri);
			}
		}

		return nodeRegistryMap;
	}

	/**
	 * Collects, in document order, the trimmed non-empty values of every config-param at any depth
	 * below the element whose trimmed name equals the trimmed requested name. For example two
	 * params named "host" with values " a " and "b" give ["a", "b"]; no match gives an empty list,
	 * not null.
	 */
	private  List getParamValues(Element element, String providedParamName) {
		List paramValues = new ArrayList();
		String paramName = null;
		String paramValue = null;
		
		Element confParams = null;
		Element confParam = null;
		Element paramNameElement = null;
		Text paramNameNode = null;
		Element paramValueElement = null;
		Text paramValueNode = null;
		
		if (element != null) {
			confParams = element;
			NodeList confParamsList = confParams.getElementsByTagName("config-param");
			int s = confParamsList.getLength();
			for (int j = 0; j < s; j++) {
				confParam = (Element)confParamsList.item(j);
				if (confParam == null)
					continue;
				paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
				if (paramNameElement == null)
					continue;
				paramNameNode = (Text)paramNameElement.getFirstChild();
				if (paramNameNode == null)
					continue;
				paramName = paramNameNode.getNodeValue();
				// Both sides are trimmed, so " appType " matches "appType", but the comparison is
				// case-sensitive.
				if (paramName.trim().equals(providedParamName.trim())) {
					paramValueElement =(Element)confParam.getElementsByTagName("param-value").item(0);
					if (paramValueElement == null)
						continue;
					paramValueNode = (Text)paramValueElement.getFirstChild();
					if (paramValueNode == null)
						continue;
					paramValue = paramValueNode.getNodeValue();
					if ((paramValue != null) && (!paramValue.equals(""))) {
						paramValues.add(paramValue.trim());
					}
				}
			}
		}
		return paramValues;
	}
	
	/**
	 * Finds the app through getAppParametersElement and flattens it with
	 * getAppParameters(Element); an unloaded configuration or no matching app gives an empty map.
	 */
	public  Map getAppParameters(String appType, String providedAppURI) {
		Map params = new HashMap();
		Element appParameters = null;
		if (confParams != null) {
			appParameters = getAppParametersElement(appType, providedAppURI);
			if (appParameters != null) {
				params = getAppParameters(appParameters);
			}
		}
		return params;
	}

	/**
	 * Maps each trimmed param name below the element to the list of all its values, gathered by
	 * getParamValues. A name with no usable value maps to a list holding one empty string.
	 * Repeated names rebuild the same list, so the map has one entry per distinct trimmed name.
	 */
	public  Map getAppParameters(Element appElement) {
		Element confParam;
		Element paramNameElement;
		Text paramNameNode;
		String paramName;
		List vals;
		
		Map params = new HashMap();
		if (appElement != null) {
			NodeList confParamsList = appElement.getElementsByTagName("config-param");
			int s = confParamsList.getLength();
			for (int j = 0; j < s; j++) {
				confParam = (Element)confParamsList.item(j);
				if (confParam == null) {
					continue;
				}

				paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
				if (paramNameElement == null) {
					continue;
				}

				paramNameNode = (Text)paramNameElement.getFirstChild();
				if (paramNameNode == null) {
					continue;
				}

				paramName = paramNameNode.getNodeValue();
				if (paramName == null || paramName.equals("")) {
					continue;
				}

				vals = getParamValues(appElement, paramName);
				if ((vals != null) && (vals.size() > 0)) {
					params.put(paramName.trim(), vals);
				} else {
					vals = new ArrayList();
					vals.add("");
					params.put(paramName.trim(), vals);
				}
			}
		}
		// Added after the loop, so this entry replaces any param named associatedSites. The entry
		// is left out when the element is null or has no associated-site descendants.
		Map associatedSiteParams = getAssociationParameters(appElement);
		if (associatedSiteParams != null) {
		 params.put("associatedSites",associatedSiteParams);
		}	
		return params;
	}

	/**
	 * Returns null when the element is null or has no associated-site descendants; otherwise
	 * returns a map from each trimmed appURI text to its trimmed serviceURL text. Entries missing
	 * either text are skipped, and a repeated appURI keeps the last serviceURL.
	 */
	public  Map getAssociationParameters(Element appElement) {
		Element confParam;
		Element appURIElement;
		Element brokerURIElement;
		Text appURINode;
		Text brokerURINode;
		String appURI = null;
		String brokerURI = null;

		Map params = null;

		if (appElement != null) {
			NodeList confParamsList = appElement.getElementsByTagName("associated-site");
			int s = confParamsList.getLength();
			if (s > 0) {
				params = new HashMap();
				for (int j = 0; j < s; j++) {
					confParam = (Element)confParamsList.item(j);
					if (confParam == null) {
						continue;
					}
					
					appURI = null;
					brokerURI = null;
					appURIElement = (Element)confParam.getElementsByTagName("appURI").item(0);
					if (appURIElement == null) {
						continue;
					}

					appURINode = (Text)appURIElement.getFirstChild();
					if (appURINode != null) {
						appURI = appURINode.getNodeValue();
						brokerURIElement = (Element)confParam.getElementsByTagName("serviceURL").item(0);
						if (brokerURIElement != null) {
							brokerURINode = (Text)brokerURIElement.getFirstChild();
							if (brokerURINode != null) {
								brokerURI = brokerURINode.getNodeValue();
							}
						}
					}

					if (appURI != null && !appURI.equals("") && brokerURI != null && !brokerURI.equals("")) {
						params.put(appURI.trim(), brokerURI.trim());
					}
				}
			}
		}
		return params;
	}

	/**
	 * Returns the first association-config element at any depth below the given element, or null
	 * when there is none or the argument is null.
	 */
	public  Element getAssociationElement(Element siteConfigElement) {
		Element association = null;
		NodeList temp = null;
		if (siteConfigElement != null) {
			temp = siteConfigElement.getElementsByTagName("association-config");
			if (temp.getLength() > 0) {
				association = (Element)temp.item(0);
			}
		}
		return association;
	}

	/**
	 * Lists, in document order, the flattened parameter maps of every app whose first appType
	 * value equals the given type ignoring case; apps without appType are skipped.
	 */
	public  List getAppParameters(String appType) {
		List allApps = new ArrayList();
		Element app = null;
		List vals = null;
		if (confParams != null) {
			NodeList apps = confParams.getElementsByTagName("app");
			int s = apps.getLength();
			for (int j = 0; j < s; j++) {
				app = (Element)apps.item(j);
				vals = getParamValues(app, "appType");
				if ((vals.size() > 0) && 
					(((String)vals.get(0)).equalsIgnoreCase(appType))) {
					allApps.add(getAppParameters(app));
				}
			}
		}
		return allApps;
	}

	/**
	 * Returns null when nothing is loaded, no app matches, or no param carries the requested
	 * trimmed name. Otherwise returns all values of the first matching name, which can be an empty
	 * list when none is usable.
	 */
	public  List getAppParameter(String appType, String appURI, String paramName) {
		List vals = null;
		Element appParameters = null;
		Element confParam = null;
		Element paramNameElement = null;
		Text paramNameNode = null;
		String tempParamName = null;
		if (confParams != null) {
			appParameters = getAppParametersElement(appType, appURI);
			if (appParameters == null) {
				return vals;
			}
			NodeList confParamsList = appParameters.getElementsByTagName("config-param");
			int s = confParamsList.getLength();
			for (int j = 0; j < s; j++) {
				confParam = (Element)confParamsList.item(j);
				if (confParam == null)
					continue;
				paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
				if (paramNameElement == null)
					continue;
				paramNameNode = (Text)paramNameElement.getFirstChild();
				if (paramNameNode == null)
					continue;
				tempParamName = paramNameNode.getNodeValue();
				if (tempParamName.trim().equals(paramName.trim())) {
					vals = getParamValues(appParameters, tempParamName);
					break;
				}
			}
		}

		return vals;
	}

	/**
	 * Flattens the first app in document order whose first currentApp value is true or yes
	 * ignoring case; later apps are not checked, and if none qualifies the map is empty.
	 */
	public  Map getCurrentAppParameters() {
		Map currApp = new HashMap();
		Element currElem = null;
		Element appElem = null;
		List vals = null;
		if (confParams != null) {
			NodeList apps = confParams.getElementsByTagName("app");
			for (int i = 0, s = apps.getLength(); i < s; i++) {
				appElem = (Element)apps.item(i);
				vals = getParamValues(appElem, "currentApp");
				if (vals.size() > 0) {
					String temp = (String)vals.get(0);
					if ((temp.equalsIgnoreCase("true")) || 
						(temp.equalsIgnoreCase("yes"))) {
						// first found. break from this block.
						currElem = appElem;
						break;
					}
				}
			}
			if (currElem != null)
				currApp = getAppParameters(currElem);
		}
		return currApp;
	}

	/**
	 * With an appURI, an app matches only when its first appType and first appURI values equal the
	 * arguments exactly, case included, and apps with no appURI are passed over. With a null
	 * appURI, the first app whose appType equals the argument ignoring case is returned. For
	 * example type "web" matches appType "WEB" only when appURI is null.
	 */
	public  Element getAppParametersElement(String appType, String appURI) {
		Map appParams = new HashMap();
		Element appParamsElem = null;
		List vals = null;
		if (confParams != null) {
			NodeList apps = confParams.getElementsByTagName("app");
			int l = apps.getLength();
			for (int i = 0; i < l; i++) {
				appParamsElem = (Element)apps.item(i);
				vals = getParamValues(appParamsElem, "appType");
				if (vals.size() > 0) {
					String temp = (String)vals.get(0);
					if (appURI != null) {
						vals = getParamValues(appParamsElem, "appURI");
						if (vals.size() > 0) {
							String uriPattern = (String)vals.get(0);
							if (temp.equals(appType) && uriPattern.equals(appURI)) {
								return appParamsElem;
							}
							else {
								// matching app not found..
								appParamsElem = null;
							}
						}
					}
					else if (temp.equalsIgnoreCase(appType)) {
						// first found. break from this block.
						return appParamsElem;
					}
				}
			}
		}
		// no matching app
		return null;
	}

	/**
	 * Returns one single-entry map per app that has an appType, from that type to its first appURI
	 * value, or to null when the app has no appURI; apps without appType are left out.
	 */
	public  List getAllAppTypeAndURI() {
		List allTyeAndURI = new ArrayList();
		Element currElem = null;
		Map curr = null;
		List vals = null;
		if (confParams != null) {
			NodeList apps = confParams.getElementsByTagName("app");
			int l = apps.getLength();
			for (int i = 0;  i < l; i++) {
				currElem = (Element)apps.item(i);
				vals = getParamValues(currElem, "appType");
				if (vals.size() > 0) {
					String appType = (String)vals.get(0);
					vals = getParamValues(currElem, "appURI");
					String appURI = null;
					if (vals.size() > 0) {
						appURI = (String)vals.get(0);
						curr = new HashMap();
						curr.put(appType, appURI);
					} else {
						curr = new HashMap();
						curr.put(appType, appURI);
					}
					allTyeAndURI.add(curr);
				}
			}
		}
		return allTyeAndURI;
	}

/* retrieves params within the db-config of the app with the given type and URI.
 * it returns a map, or null if there is no such db-config.
*/
	public  Map getDBConfigParams(String appType, String appURI) {
		Element appParametersElem = null;
		Element dbConfigElement = null;
		NodeList dbConfigNode = null;
		Map params = null;
		if (confParams != null) {
			appParametersElem =
					this.getAppParametersElement(appType, appURI);
			if (appParametersElem != null) {
				dbConfigNode =
						appParametersElem.getElementsByTagName("db-config");
				if ((dbConfigNode != null) && (dbConfigNode.getLength() > 0)) {
					dbConfigElement = (Element)dbConfigNode.item(0);
					// The db-config element is flattened like an app, so its params map to value
					// lists, and an associatedSites entry appears if it holds associated-site
					// elements.
					params = this.getAppParameters(dbConfigElement);
				}
			}
		}
		return params;
	}

	/**
	 * Unlike getAppParameters, looks only at direct children named config-param, ignoring case in
	 * the name. Each trimmed name maps to a single string: the first usable value of that param,
	 * or an empty string. A repeated name keeps the last param's value.
	 */
	public  Map getConfigParameters(Element configParamsElem) {
		Node childNode;
		Element confParam;
		Element paramNameElement;
		Text paramNameNode;
		String paramName;
		List vals;
		
		Map params = new HashMap();
		if (configParamsElem != null) {
			NodeList confParamsList = configParamsElem.getChildNodes();
			int s = confParamsList.getLength();
			for (int j = 0; j < s; j++) {
				childNode = confParamsList.item(j);
				// getChildNodes also yields text and comment nodes, so non-elements are skipped
				// before the cast to Element.
				if (childNode.getNodeType() != Node.ELEMENT_NODE || !childNode.getNodeName().equalsIgnoreCase("config-param")) {
					continue;
				}
				confParam = (Element)childNode;

				paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
				if (paramNameElement == null) {
					continue;
				}

				paramNameNode = (Text)paramNameElement.getFirstChild();
				if (paramNameNode == null) {
					continue;
				}

				paramName = paramNameNode.getNodeValue();
				if (paramName == null || paramName.equals("")) {
					continue;
				}

				vals = getConfigParamValues(confParam, paramName);
				if ((vals != null) && (vals.size() > 0)) {
					params.put(paramName.trim(), vals.get(0));
				} else {
					params.put(paramName.trim(), "");
				}
			}
		}
		return params;
	}

/* retrieves all params within the config-param elements of the site-config element.
 */
	public  Map getGlobalParameters() {
		// Flat name-to-value map of site-level params; empty when there is no site-config.
		Map globalParams = new HashMap();
		Element confParam;
		Element paramNameElement;
		Element paramValueElement;
		Text paramNameNode,paramValueNode;
		String paramName = null, paramValue = null;
		
		
		if (confParams != null) {
			Element siteConfigParams = (Element)confParams.getElementsByTagName("site-config").item(0);
			if (siteConfigParams == null)
				return globalParams;
			NodeList confParamList = siteConfigParams.getElementsByTagName("config-param");
			int paramCount = confParamList.getLength();
			for (int i = 0; i < paramCount; i++) {
				confParam = (Element)confParamList.item(i);
				paramName = null;
				paramValue = null;
				paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
				if (paramNameElement != null) {
					paramNameNode = (Text)paramNameElement.getFirstChild();
					if (paramNameNode != null) {
						paramName = paramNameNode.getNodeValue();
						paramValueElement = (Element)confParam.getElementsByTagName("param-value").item(0);
						if(paramValueElement != null){
							paramValueNode = (Text)paramValueElement.getFirstChild();
							if (paramValueNode != null) {
								paramValue = paramValueNode.getNodeValue();
							}			
						}
					}				
				}
				// Only pairs with both a non-empty name and a non-empty value are kept, untrimmed.
				// A repeated name keeps the later value, and config-params nested at any depth
				// under site-config count as well.
				if ((paramName != null) && (! paramName.equals("")) && (paramValue != null) && (! paramValue.equals(""))) {
					globalParams.put(paramName, paramValue);
				}		
			}
		}

		return globalParams;
	}

	/**
	 * Examines only the given config-param, so the list holds at most one trimmed value. It is
	 * empty when the names differ or the value is missing or empty.
	 */
	private  List getConfigParamValues(Element configParamElem, String providedParamName) {
		List paramValues = new ArrayList();
		String paramName = null;
		String paramValue = null;
		
		Element confParam = null;
		Element paramNameElement = null;
		Text paramNameNode = null;
		Element paramValueElement = null;
		Text paramValueNode = null;
		
		if (configParamElem != null) {
			confParam = configParamElem;
			paramNameElement = (Element)confParam.getElementsByTagName("param-name").item(0);
			if (paramNameElement == null)
				return paramValues;
			paramNameNode = (Text)paramNameElement.getFirstChild();
			if (paramNameNode == null)
				return paramValues;
			paramName = paramNameNode.getNodeValue();
			if (paramName.trim().equals(providedParamName.trim())) {
				paramValueElement =(Element)confParam.getElementsByTagName("param-value").item(0);
				if (paramValueElement == null)
					return paramValues;
				paramValueNode = (Text)paramValueElement.getFirstChild();
				if (paramValueNode == null)
					return paramValues;
				paramValue = paramValueNode.getNodeValue();
				if ((paramValue != null) && (! paramValue.equals(""))) {
					paramValues.add(paramValue.trim());
				}
			}
		}
		return paramValues;
	}

}
