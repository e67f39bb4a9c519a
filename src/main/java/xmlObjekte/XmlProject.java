package xmlObjekte;

/**
 * A parent project of a work package.
 */
public class XmlProject {

	private String nummer;
	private String name;

	public String getNummer() {
		return nummer;
	}

	public void setNummer(String nummer) {
		this.nummer = nummer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
