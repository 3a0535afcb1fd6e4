/*
 * Describes one use of a source: a byte span, a query string, a time and a format. Equality is by
 * value, and the source takes part only through its URI, so two usages naming different source
 * objects with the same URI are equal.
 */
package iw.model.impl;

import iw.model.IWSource;
import iw.model.IWSourceUsage;

import java.io.Serializable;
import java.util.Objects;

/** Implementation of a usage of a source */
public class IWSourceUsageImpl implements IWSourceUsage, Serializable {

    protected IWSource _source;
    /**
     * Both span ends start at zero, and nothing checks that the from byte comes before the to
     * byte.
     */
    protected int _spanFromByte = 0;
    protected int _spanToByte = 0;
    protected String _queryString = "";
    protected String _time = "";
    protected String _stringFormat = "";

    public IWSourceUsageImpl() {}

    public IWSource getSource() { return _source; }
    public void setSource(IWSource s) { _source = s; }

    public int getSpanFromByte() { return _spanFromByte; }
    public void setSpanFromByte(int b) { _spanFromByte = b; }

    public int getSpanToByte() { return _spanToByte; }
    public void setSpanToByte(int b) { _spanToByte = b; }

    public String getQueryString() { return _queryString; }
    public void setQueryString(String q) { _queryString = q; }

    public String getTime() { return _time; }
    public void setTime(String t) { _time = t; }

    public String getStringFormat() { return _stringFormat; }
    public void setStringFormat(String f) { _stringFormat = f; }

    /** Equal when the source URI, span, query string, time and format are equal */
    public boolean equals(Object o) {
        if (!(o instanceof IWSourceUsage))
            return false;
        IWSourceUsage u = (IWSourceUsage) o;
        // Both sides are reduced to a URI, and a missing source on either side becomes null, so
        // two usages that both lack a source match in this part.
        return Objects.equals(sourceURI(), u.getSource() == null ? null : u.getSource().getURI())
            && _spanFromByte == u.getSpanFromByte() && _spanToByte == u.getSpanToByte()
            && Objects.equals(_queryString, u.getQueryString()) && Objects.equals(_time, u.getTime())
            && Objects.equals(_stringFormat, u.getStringFormat());
    }

    public int hashCode() {
        // Hashes exactly the fields that equals compares, with the source reduced to its URI, so
        // equal usages get equal hashes.
        return Objects.hash(sourceURI(), _spanFromByte, _spanToByte, _queryString, _time, _stringFormat);
    }

    private String sourceURI() {
        return _source == null ? null : _source.getURI();
    }
}
