/*
 * Static string helpers: convertDate turns a space-separated timestamp (weekday, month
 * abbreviation, day, HH:MM:SS, zone, year) into a compact year, month, day, hour, minute, second
 * digit string, and toURI appends a fragment named after the last path segment without its
 * extension.
 */
package iw.model.dbutil;

import java.util.StringTokenizer;

/**
 * Date and URI conversion helpers.
 */
public class Convert {
	/**
	 * Matches case-sensitive three-letter English abbreviations, and any other input falls back to
	 * "01" instead of failing.
	 */
	protected static String convertMonth (String month) {
		if (month.equals("Jan")) return "01";
		if (month.equals("Feb")) return "02";
		if (month.equals("Mar")) return "03";
		if (month.equals("Apr")) return "04";
		if (month.equals("May")) return "05";
		if (month.equals("Jun")) return "06";
		if (month.equals("Jul")) return "07";
		if (month.equals("Aug")) return "08";
		if (month.equals("Sep")) return "09";
		if (month.equals("Oct")) return "10";
		if (month.equals("Nov")) return "11";
		if (month.equals("Dec")) return "12";
		return "01";
	}
	
	public static String convertDate (String d) {
		String dd = "";
		StringTokenizer st = new StringTokenizer (d);

		String day, month, year, time;
		
		try {
			//skip day
			st.nextToken();
			month = convertMonth(st.nextToken());
			day = st.nextToken();
			if (day.length() == 1) 
				day = "0" + day;
			time = st.nextToken();
			time = time.substring(0,2)+time.substring(3,5)+time.substring(6,8);
			//skip time zone
			st.nextToken();
			year =  st.nextToken();
			
			dd = year + month + day + time;
		}
		catch (Exception e) {
			return dd;
		}
		return dd;
	}
	
	public static String toURI (String s) {
		// For "a/b/foo.owl" file is "foo.owl", module "foo", result "a/b/foo.owl#foo"; a last
		// segment without '.' makes substring throw.
		String file = s.substring(s.lastIndexOf('/')+1);
		String module = file.substring(0,file.lastIndexOf('.'));
		
		return s + '#'+module;
	}
}
