/*
 * Static helpers that take strings and return their result wrapped in an ArrayList, usually with
 * one element, or null when a conversion fails. The date helpers parse and format with
 * SimpleDateFormat. convertAirportDate shifts a time by the whole-hour gap between two airports'
 * GMT offsets, which it reads over JDBC using connection settings from the PrideliaSystem
 * registry, with the static defaults as fallbacks. The two flight message builders call
 * convertAirportDate for each time, relative to LAX, and return null on the first failure. count,
 * add_flights, avg and my_max reduce a list of values.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pridelia.api.PrideliaSystem;
import pridelia.api.Registry;

public class Functions {

	/** The database settings are read from the registry under these keys, with the defaults below. */
	protected static String R_DRIVER_CLASSNAME = "/operators/jdbc/driver";
	protected static String R_CONN_STR = "/operators/jdbc/url";
	protected static String R_USERNAME = "/operators/jdbc/username";
	protected static String R_PASSWORD = "/operators/jdbc/password";

	protected static String DRIVER_CLASSNAME = "org.h2.Driver";
	protected static String CONN_STR = "jdbc:odbc:elves";
	/**
	 * Month/day/year with a 12-hour clock and an AM/PM marker. now, subtractdate and both message
	 * builders use it, so their input strings must match it.
	 */
	protected static String DATE_FMT_PICTURE = "MM/dd/yyyy hh:mm a";
	protected static String USERNAME = " ";
	protected static String PASSWORD = " ";

	public static ArrayList getYMDOrbitz(String d_string, String date_format) {
		ArrayList result = null;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(date_format);
			// The formatter built on the line above is replaced. d_string is parsed with
			// date_format and rewritten in this fixed-width form so fields can be cut out by
			// position: the year at 0-3 and, for three-letter month abbreviations, the month at
			// 5-7.
			sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
			String ymd = sdf.format(new SimpleDateFormat(date_format)
					.parse(d_string));
			String year = ymd.substring(0, 4);
			String month = ymd.substring(5, 8);
			String hour = ymd.substring(9, 11);
			result = new ArrayList();
			result.add(year);
			result.add(month);
			result.add(hour);
		} catch (Exception e) {
			System.err.println("Error calling changeTimeFormat(" + d_string
					+ ", " + date_format + ")");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reformats d_string from from_format to to_format and returns it as the only element. A parse
	 * failure gives null.
	 */
	public static ArrayList changeTimeFormat(String d_string,
			String from_format, String to_format) {
		ArrayList result = null;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(from_format);
			SimpleDateFormat sdf2 = new SimpleDateFormat(to_format);
			Date d = sdf.parse(d_string);
			result = new ArrayList();
			result.add(sdf2.format(d));
		} catch (Exception e) {
			System.err.println("Error calling changeTimeFormat(" + d_string
					+ ", " + from_format + ", " + to_format + ")");
			e.printStackTrace();
		}

		return result;
	}

	// convert_airport_date(patterns, date, airport, acode)
	public static ArrayList convertAirportDate(String date_format,
			String time_string, String cal_code, String acode) {
		ArrayList result = null;

		try {
			// Codes are compared without regard to case. When both sides name the same airport,
			// time_string is returned unchanged and the database is not touched.
			String code = cal_code.toUpperCase();
			String acode2 = acode.toUpperCase();
			if (code.equals(acode2)) {
				result = new ArrayList();
				result.add(time_string);
				return result;
			}
			// The rows come back sorted by code, so offset1 belongs to whichever code sorts first.
			// An unknown or non-United States airport yields fewer rows, and reading the missing
			// row throws, which ends in null.
			String sql = "select code, gmt_offset from airport where country = 'United States' and code in (?, ?) "
					+ "order by code";
			Registry reg = PrideliaSystem.getRegistry();
			// Every call loads the driver and opens a fresh connection. The finally block closes
			// the connection even when the query fails.
			Class.forName(reg.getValueAsString(R_DRIVER_CLASSNAME, DRIVER_CLASSNAME));
			Connection conn = DriverManager.getConnection(
					reg.getValueAsString(R_CONN_STR, CONN_STR),
					reg.getValueAsString(R_USERNAME, USERNAME),
					reg.getValueAsString(R_PASSWORD, PASSWORD));
			double offset1, offset2;
			try {
				PreparedStatement stmt = conn.prepareStatement(sql);
				stmt.setString(1, code);
				stmt.setString(2, acode2);
				ResultSet ret = stmt.executeQuery();
				ret.next();
				offset1 = Double.parseDouble(ret.getString(2));
				ret.next();
				offset2 = Double.parseDouble(ret.getString(2));
				ret.close();
				stmt.close();
			} finally {
				conn.close();
			}
			// Both branches work out to offset(cal_code) minus offset(acode), truncated to whole
			// hours. With LAX at -8 and JFK at -5, cal_code "LAX" and acode "JFK" give -3, so
			// 10:00 AM becomes 07:00 AM. An offset of -5.5 against -8 gives 2.5, which is cut to
			// 2.
			int hrdiff = (int) ((code.compareTo(acode2) < 0 ? offset1 : offset2) - (code
					.compareTo(acode2) < 0 ? offset2 : offset1));

			SimpleDateFormat sdf = new SimpleDateFormat(date_format);
			// Parsing with a ParsePosition returns null instead of throwing on bad input. setTime
			// then fails, and the catch returns null.
			Date d = sdf.parse(time_string, new ParsePosition(0));
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d);
			// Adding to HOUR_OF_DAY rolls the day, month and year over as needed.
			c1.add(Calendar.HOUR_OF_DAY, hrdiff);
			result = new ArrayList();
			result.add(sdf.format(c1.getTime()));
		} catch (Exception e) {
			System.err.println("Error calling convertAirportTime("
					+ time_string + ", " + cal_code + ", " + acode + ")");
			e.printStackTrace();
		}

		return result;
	}

	public static ArrayList upper(String s) {
		ArrayList result = new ArrayList();
		result.add(new String(s.toUpperCase()));
		return result;
	}

	/**
	 * Returns the current local time, formatted with DATE_FMT_PICTURE, as the only element.
	 */
	public static ArrayList now() {
		ArrayList result = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FMT_PICTURE);
		FieldPosition fp = new FieldPosition(0);
		result.add(sdf.format(new Date(), new StringBuffer(), fp).toString());
		return result;
	}

	/**
	 * Both strings are parsed as doubles and the larger is kept, with d1 winning a tie. A
	 * non-numeric argument throws NumberFormatException to the caller.
	 */
	public static ArrayList my_greater_than(String s1, String s2) {
		ArrayList result = new ArrayList();
		Double d1 = new Double(s1);
		Double d2 = new Double(s2);

		if (d1 >= d2) {
			result.add(d1);
		} else {
			result.add(d2);
		}
		return result;
	}

	/**
	 * Returns the minutes from start to end as a Double, which can be fractional and is negative
	 * when end is earlier. For example, 10:00 AM to 11:30 AM on the same day gives 5400000 ms /
	 * 60000 = 90.0.
	 */
	public static ArrayList subtractdate(String start, String end) {
		try {
			// An unparsable string makes parse return null, so getTime throws. The catch then
			// prints both inputs and returns null.
			long elapsed = new SimpleDateFormat(DATE_FMT_PICTURE).parse(end,
					new ParsePosition(0)).getTime()
					- new SimpleDateFormat(DATE_FMT_PICTURE).parse(start,
							new ParsePosition(0)).getTime();
			double x = elapsed / (1000 * 60 * 1.0);
			Double result = new Double(x);
			ArrayList al = new ArrayList();
			al.add(result);
			return al;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(start + " " + end);
			return null;
		}
	}

	/**
	 * startest is preferred as the start time. startex is used only when startest is null or
	 * empty.
	 */
	public static ArrayList subtractlegs(String startex, String startest,
			String end) {
		if (startest == null || startest.equals(""))
			return subtractdate(startex, end);
		else
			return subtractdate(startest, end);
	}

	/**
	 * Builds one HTML line per flight, with departure and arrival converted by convertAirportDate
	 * relative to LAX, and ends with a separator line.
	 */
	public static ArrayList get_early_flights_message(String f1,
			String orig1, String departure1, String dest1, String arrival1,
			String f2, String orig2, String departure2, String dest2,
			String arrival2) {
		ArrayList result = null;
		ArrayList res1 = convertAirportDate(DATE_FMT_PICTURE, departure1, "LAX",
				orig1);
		if (res1 == null) {
			System.err.println("Problem with converting time");
			return result;
		} else {
			departure1 = res1.get(0).toString();
		}

		ArrayList res2 = convertAirportDate(DATE_FMT_PICTURE, arrival1, "LAX",
				dest1);
		if (res2 == null) {
			System.err.println("Problem with converting time");
			return result;
		} else {
			arrival1 = res2.get(0).toString();
		}

		String str = "# " + f1 + " " + orig1 + " ( " + departure1 + " ) - "
				+ dest1 + " ( " + arrival1 + " ) <br/>";
		// The second flight is optional: a null or empty f2 skips both its conversions and its
		// line.
		if (f2 != null && !f2.equals("")) {
			res1 = convertAirportDate(DATE_FMT_PICTURE, departure2, "LAX",
					orig2);
			if (res1 == null) {
				System.err.println("Problem with converting time");
				return result;
			} else {
				departure2 = res1.get(0).toString();
			}

			res2 = convertAirportDate(DATE_FMT_PICTURE, arrival2, "LAX",
					dest2);
			if (res2 == null) {
				System.err.println("Problem with converting time");
				return result;
			} else {
				arrival2 = res2.get(0).toString();
			}

			str += "# " + f2 + " " + orig2 + " ( " + departure2 + " ) - "
					+ dest2 + " ( " + arrival2 + " ) <br/>";
		}
		str += "------<br/>";
		result = new ArrayList();
		result.add(str);
		return result;
	}

	/**
	 * Builds an HTML delay notice for the first flight after converting its original departure,
	 * new departure and new arrival relative to LAX. Any failed conversion returns null.
	 */
	public static ArrayList getFlightStatusMessage(String p, String airline,
			String f1, String orig1, String dest1, String departure1,
			String newdeparture1, String newarrival1, String code, String gate,
			String f2, String orig2, String dest2) {
		ArrayList result = null;
		ArrayList res1 = convertAirportDate(DATE_FMT_PICTURE, newdeparture1,
				"LAX", orig1);
		if (res1 == null) {
			System.err.println("Problem with converting time");
			return result;
		} else {
			newdeparture1 = res1.get(0).toString();
		}

		ArrayList res2 = convertAirportDate(DATE_FMT_PICTURE, newarrival1,
				"LAX", dest1);
		if (res2 == null) {
			System.err.println("Problem with converting time");
			return result;
		} else {
			newarrival1 = res2.get(0).toString();
		}

		ArrayList res3 = convertAirportDate(DATE_FMT_PICTURE, departure1,
				"LAX", orig1);
		if (res3 == null) {
			System.err.println("Problem with converting time");
			return result;
		} else {
			departure1 = res3.get(0).toString();
		}

		String str = "Dear " + p + ",<br/> Your " + airline + " flight " + f1
				+ " has been delayed. It was originally scheduled to depart at "
				+ departure1 + " and is now scheduled to depart at "
				+ newdeparture1 + ". The gate is " + gate
				+ " and the new arrival time is " + newarrival1
				+ ".<br/><br/> -- Your personal elf";
		result = new ArrayList();
		result.add(str);
		return result;
	}

	public static Integer count(ArrayList al) {
		return new Integer(al.size());
	}

	/**
	 * Concatenates each element's toString with no separator. An empty list gives "".
	 */
	public static String add_flights(ArrayList al) {
		String retstr = "";
		int ii = 0;
		int max = al.size();
		while (ii < max) {
			retstr += (al.get(ii)).toString();
			ii++;
		}
		return retstr;
	}

	public static Double avg(ArrayList al) {
		double sum = 0;
		int ii = 0;
		int max = al.size();
		while (ii < max) {
			try {
				// An element that is not a number is skipped silently, unlike in my_max.
				sum += Double.parseDouble((al.get(ii)).toString());
			} catch (Exception e) {
			}
			ii++;
		}
		// Unparsable items add nothing but still count toward max. An empty list gives 0.0, as
		// my_max does.
		double d = (max == 0) ? 0 : sum / max;
		return new Double(d);
	}

	/**
	 * The first element seeds max, so an all-negative list such as [-3, -1] gives -1.0. An empty
	 * list gives 0.0, and a non-numeric element throws NumberFormatException.
	 */
	public static Double my_max(ArrayList al) {
		int ii = 0;
		boolean empty = true;
		double max = 0;
		while (ii < al.size()) {
			double current = Double.parseDouble(((al.get(ii)).toString()));
			if (empty) {
				empty = false;
				max = current;
			} else if (max < current)
				max = current;
			ii++;
		}
		Double d = new Double(max);
		return d;
	}

}
