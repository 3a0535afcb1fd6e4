/*
 * Pairs a filler string with a placeholder string, both empty rather than null by default.
 */
package iw.model.impl;

import iw.model.IWFillerMapping;

/** Implementation of a filler mapping */
public class IWFillerMappingImpl implements IWFillerMapping {

    protected String _filler = "";
    protected String _placeholder = "";

    public IWFillerMappingImpl() {}

    /**
     * The filler comes first and the placeholder second; swapping the arguments silently swaps the
     * pairing.
     */
    public IWFillerMappingImpl(String filler, String placeholder) {
        _filler = filler;
        _placeholder = placeholder;
    }

    public String getFiller() { return _filler; }
    public void setFiller(String f) { _filler = f; }

    public String getPlaceholder() { return _placeholder; }
    public void setPlaceholder(String p) { _placeholder = p; }
}
