/*
 * Represents an organization with only the inherited provenance fields, adding nothing but its
 * type URI under the IW namespace.
 */
package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWOrganization;

import java.io.Serializable;

/** Defines the content for accessing a organization */
public class IWOrganizationImpl extends IWProvenanceElementImpl implements IWOrganization, Serializable {

    public IWOrganizationImpl() {}

    public String getClassName() {
        return IWContext.iw_URI + "Organization";
    }
}
