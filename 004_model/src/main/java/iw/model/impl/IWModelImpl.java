package iw.model.impl;

import iw.model.IWModel;
import iw.model.IWModelElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Defines the content for defining an IW Model */
public class IWModelImpl extends IWModelElementImpl implements IWModel, Serializable {

    /** the URL for publishing model elements */
    protected String _publishingURL = "";
    /** the URL for invoking Navigation Web Service operations */
    protected String _servicesURL = "";
    /** the URL for dumping Navigation Web Service operation results */
    protected String _dumpingURL = "";
    /** List containing all model elements */
    protected List _modelElements = Collections.EMPTY_LIST;
    /** counter for WI URI creation */
    protected int _URIcounter = 1;

    public IWModelImpl() {}
    /** Returns the URL for publishing model elements */
    public String getPublishingURL() {
        return this._publishingURL;
    }

    /** Defines the URL for publishing model elements */
    public void setPublishingURL(String url) {
        this._publishingURL = url;
    }

    /** Returns the URL to access Navigation service operations */
    public String getServicesURL() {
        return this._servicesURL;
    }

    /** Defines the URL to perform Navigation service operations */
    public void setServicesURL(String ssu) {
        this._servicesURL = ssu;
    }

    /** Returns the URL to dump Navigation service results */
    public String getDumpingURL() {
        return _dumpingURL;
    }

    /** Defines the URL to dump Navigation service results */
    public void setDumpingURL(String nssu) {
        this._dumpingURL = nssu;
    }

    /** Returns the list of all model elements */
    public List listModelElements() {
        return this._modelElements;
    }

    /** Adds a new model element to the model */
    public void addModelElement(IWModelElement me) {
        // The element takes this model's Jena model before it is added, so both refer to the same
        // OntModel.
        me.setModel(this.getModel());
        // Copy-on-write is used because the initial list is the immutable Collections.EMPTY_LIST,
        // and lists returned earlier by listModelElements stay unchanged.
        List tmp = new ArrayList(this._modelElements.size()+1);
        Iterator it = this._modelElements.iterator();
        while(it.hasNext()){
           tmp.add(it.next());
        }
        tmp.add(me);
        this._modelElements = tmp;
    }

}
