package iw.model.util;

/** A URI found in a document, with its type, its description and whether it is a top node set. */
public class URIInfo {
	private String uriStr;
	private String type;
	private String desc;
	/**
	 * False until setIsTop is called; the constructor never sets it.
	 */
	private boolean isTop = false;

	public URIInfo(String uri, String type, String desc) {
		this.uriStr = uri;
		this.type = type;
		this.desc = desc;
	}

	public String getUriStr() { return uriStr; }
	public boolean getIsTop() { return isTop; }
	public void setIsTop(boolean isTop) { this.isTop = isTop; }
}
