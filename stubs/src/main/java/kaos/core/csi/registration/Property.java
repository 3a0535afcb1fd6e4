// Stand-in for kaos.core.csi.registration.Property (KAoS, served nowhere): a named value of a
// registered entity that policies may use.
package kaos.core.csi.registration;

public class Property {

    private final String name;
    private final Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
