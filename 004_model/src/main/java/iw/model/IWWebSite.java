/*
 * Marks a web site as a source that reports its class name.
 */
package iw.model;

/** Web Site */
public interface IWWebSite extends IWSource {

    String getClassName();

}
