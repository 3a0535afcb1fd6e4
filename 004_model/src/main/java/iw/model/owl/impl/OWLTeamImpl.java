package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWPerson;
import iw.model.IWTeam;
import iw.model.impl.IWTeamImpl;

import java.util.Iterator;

/** OWL implementation of the IWTeam interface. */
public class OWLTeamImpl extends IWTeamImpl {

    /** Stores the team, with the URIs of its members, in its registry file */
    public void storeTeam() throws Exception {
        // The individual must exist before members are added. Members are written as a list of
        // references typed Person. The whole model then goes to the file named from the team URI.
        Individual ind = OWLProvenanceElementImpl.write(this, getClassName());
        OWLProvenanceElementImpl.addList(ind, "member", getMembers(), "Person");
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    /**
     * Each member is cast to IWPerson, so a member resolving to another element type throws
     * ClassCastException.
     */
    public static IWTeam loadTeam(Individual individual) throws Exception {
        OWLTeamImpl team = new OWLTeamImpl();
        OWLProvenanceElementImpl.toProvenanceElement(team, individual);
        for (Iterator it = OWLProvenanceElementImpl.getElements(individual, "member").iterator(); it.hasNext();)
            team.addMember((IWPerson) it.next());
        return team;
    }
}
