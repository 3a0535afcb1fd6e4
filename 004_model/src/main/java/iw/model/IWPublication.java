package iw.model;

import java.util.List;

/** Publication
 *
 */
public interface IWPublication extends IWSource {

    //////////////////////////////////////////////////////////////////////////////////
    //TODO: Explore how Jena document element value property
    //////////////////////////////////////////////////////////////////////////////////

	/** Returns all <code>article_authors</code> of <code>Publication</code>. */
	java.util.List getAuthors();

    /** Returns all <code>article_authors</code> Names corresponding to the element. */
    public String[] getAuthorNames();

    /** Returns all <code>article_authors</code> URIs corresponding to the element. */
    public List getAuthorURIs();

    /**
     * Appends one author; authors are IWPerson, not IWTeam.
     */
    void addAuthor(IWPerson author);

    /**
     * Year, month and day are three separate strings, not one date value.
     */
    String getYear();
    void setYear(String newYear);

    String getMonth();
    void setMonth(String newMonth);

    String getDay();
    void setDay(String newDay);

    String getClassName();

}
