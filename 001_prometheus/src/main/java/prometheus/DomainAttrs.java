package prometheus;

public class DomainAttrs {

    /**
     * Attribute name as given in the domain rule head.
     */
    public String name;
    public boolean output; // whether it is possible to output the attr

    /**
     * Renders as name|output, e.g. "x|true,".
     */
    public String toString() {
        return name + "|" + output + ",";
    }
}
