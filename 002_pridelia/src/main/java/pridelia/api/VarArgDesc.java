/*
 * Describes a variable-length argument by a name and a length, both settable.
 */
package pridelia.api;

public interface VarArgDesc{

	public int getLength();
	public void setLength(int l);
	public String getName();
	public void setName(String name);

}
