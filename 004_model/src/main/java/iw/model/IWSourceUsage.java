package iw.model;

/** Usage from a source, e.g. Ontology.
 * NODESET
 * SOURCE
 * SPAN
 * QUERYSTRING
 * STRINGFORMAT
 * TIME
 *
 */
public interface IWSourceUsage   {


    //NODESET /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>source</code> from which we retrieve the usage. */
	IWSource getSource();

	/** Sets the <code>source</code> from which we retrieve the usage. */
	void setSource(IWSource source);

	/** Returns the spanFromByte. from 1*/
	int getSpanFromByte();

	/**
	 * Byte positions count from 1, as the getter states.
	 */
	void setSpanFromByte(int spanFromByte);

	/** Returns the spanToByte. from 1*/
	int getSpanToByte();

	void setSpanToByte(int spanToByte);

	/** Returns the queryString. */
	String getQueryString();

	/** Sets the queryString used to retrieve the usage. */
	void setQueryString(String oldQueryString);

	/** Returns time that we use the usage. */
	String getTime();

	/**
	 * Time is held as a String, with no format fixed here.
	 */
	void setTime(String newTime);

	/** Returns stringFormat. */
	String getStringFormat();

	void setStringFormat(String newStringFormat);

	/**
	 * Two usages are equal when their source, span, query string, time and format are equal.
	 */
	boolean equals(Object usage);

}
