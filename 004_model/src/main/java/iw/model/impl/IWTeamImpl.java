package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWPerson;
import iw.model.IWTeam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Defines the content for accessing a team */
public class IWTeamImpl extends IWProvenanceElementImpl implements IWTeam, Serializable {

    /** the members of the team */
    protected List _members = Collections.EMPTY_LIST;

    public IWTeamImpl() {}

    /**
     * This list is immutable until the first addMember, and each add replaces it with a new one.
     */
    public List getMembers() { return this._members; }

    /** Returns a sorted array of the short names of the members */
    public String[] getMemberNames() {
        return shortNames(this._members);
    }

    public List getMemberURIs() {
        return uris(this._members);
    }

    /** Adds a member; copy-on-write as the initial list is immutable */
    public void addMember(IWPerson member) {
        // Copying keeps lists already handed out by getMembers unchanged and avoids adding to the
        // immutable empty list.
        List tmp = new ArrayList(this._members);
        tmp.add(member);
        this._members = tmp;
    }

    public String getClassName() {
        return IWContext.iw_URI + "Team";
    }
}
