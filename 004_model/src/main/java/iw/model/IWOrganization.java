/*
 * Marks an organization as a source that reports its class name.
 */
package iw.model;

/** Organization */
public interface IWOrganization extends IWSource {

    String getClassName();

}
