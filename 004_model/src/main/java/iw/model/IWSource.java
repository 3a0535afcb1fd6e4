package iw.model;

/**
 * This interface is for elements that identify some type
 * of source. Sources can be published elements, e.g. ontology, or not,
 * e.g. web site.
 *
 */
public interface IWSource extends IWProvenanceElement {

}
