package iw.model;

import java.util.List;

/** Team. */

public interface IWTeam extends IWSource   {

	/** Returns all members of the team. */
        List getMembers();

     /** Returns all names of members of the team. */
    public String[] getMemberNames();

    /** Returns all URIs of the members of the team. */
    public List getMemberURIs();

    /**
     * Appends one person to the list that getMembers returns.
     */
    void addMember(IWPerson member);

    String getClassName();

}
