/*
 * Declares an ontology as a source that carries a version string and a class name.
 */
package iw.model;

public interface IWOntology extends IWSource {


    String getVersion();

    void setVersion(String newVersion);


    String getClassName();

}
