/*
 * Marks a person as a source that reports its class name.
 */
package iw.model;

/** Person */
public interface IWPerson extends IWSource {

    String getClassName();

}
