package iw.model;

import java.util.List;

/** Provenance Element
 *
 * NODESET
 * URL
 * URI
 * FILE_NAME
 * SHORT_NAME
 * FULL_NAME
 * SUBMITTER
 * ENGLISH_DESCRIPTION
 * ENGLISH_EXAMPLE
 * SOURCES
 *
 */
public interface IWProvenanceElement extends IWModelElement {

    //////////////////////////////////////////////////////////////////////////////////
    //TODO: Explore how Jena document element value property
    //////////////////////////////////////////////////////////////////////////////////

	/** Returns the <code>URL</code> of the <code>proof_element</code>.
	 *  Any <code>proof_element</code> can have a <code>URL</code> to provide detailed information for its provenance.
	 */
	String getURL();

	/** Sets the <code>URL</code> of the <code>proof_element</code>.
	 *  Any <code>proof_element</code> can have a <code>URL</code> to provide detailed information for its provenance.
	 */
	void setURL(String url);

	/** Returns the <code>fileName</code> of the <code>proof_element</code>. */
	String getFileName();
	/** Sets the <code>fileName</code> of the <code>proof_element</code>.
	 *  the <code>fileName</code> should not contain any directory information.
	 */

	void setFileName(String fileName);
	/** Returns the <code>shortName</code> of the <code>Node</code>. */
	String getShortName();
	/** Sets the <code>shortName</code> of this <code>Node</code>. */
	void setShortName(String shortName);

        /** Returns the long name of the proof element
         */
        String getFullName();

        /** Sets the long name of the proof element
         */
        void setFullName(String fullName);
	/** Returns all <code>sources</code>s of the <code>proof_element</code>. */
	List getSources();

	/** Sets all <code>sources</code>s of the <code>proof_element</code>. */
	void setSources(java.util.List sources);

    /** Returns all <code>source</code>s Names corresponding to the element. */
    public String[] getSourceNames();

    /** Returns all <code>source</code>s URIs corresponding to the element. */
    public List getSourceURIs();

    /**
     * Appends one source to the list that getSources returns. getSourceNames and getSourceURIs
     * describe the same sources, by name and by URI, so an added source belongs in both views.
     */
    void addSource(IWSource source);
	/** Returns the <code>submitter</code> of this <code>proof_element</code>. */
	IWTeam getSubmitter();

        /**
         * Returns only the submitter's name as a String, while getSubmitter returns the IWTeam
         * object itself. A submitter is always an IWTeam, never a single IWPerson.
         */
        String getSubmitterName();
	/** Sets the <code>submitter</code> of this <code>proof_element</code>. */
	void setSubmitter(IWTeam submitter);

	/** Returns the <code>englishDescription</code> of the <code>proof_element</code>.
	 *  An <code>englishDescription</code> is a short description similar to <i>title</i>.
	 */
	String getEnglishDescription();
	/** Sets the <code>englishDescription</code> of the <code>proof_element</code>.
	 *  An <code>englishDescription</code> is a short, concise, descriptive name, not more.
	 */
	void setEnglishDescription(String description);

	/** Returns the <code>englishExample</code> of the <code>proof_element</code>.
	 *  An <code>englishExample</code> is a short English example of the application of the rule or proof.
	 */
	String getEnglishExample();
	/** Sets the <code>englishExample</code> of the <code>proof_element</code>.
	 *  An <code>englishExample</code> is a short English example of the application of the rule or proof.
	 */
	void setEnglishExample(String example);

}
