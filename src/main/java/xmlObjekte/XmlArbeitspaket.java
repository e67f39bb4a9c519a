/*
 * Holds one work package as read from XML: its type, number, name and group name as plain strings,
 * plus its month hours and its parent projects. Both lists only grow through the add methods and
 * keep the order in which items were added. The getters return the stored lists themselves, so a
 * caller that changes a list changes this object.
 */
package xmlObjekte;

import java.util.LinkedList;
import java.util.List;

/**
 * A work package of a person: a normal one, a virtual one (virtual_work_package_ressource) or a
 * task (aufgabe), with its parent projects and its booked hours per month.
 */
public class XmlArbeitspaket {

	private String arbeitspaketTyp;
	private String arbeitspaketnummer;
	private String name;
	private String gruppenname;

	/**
	 * Nothing here checks for duplicates, so the same month can appear twice if it is added twice.
	 */
	private final List<XmlStundenMonat> xmlStundenMonatList = new LinkedList<XmlStundenMonat>();
	private final List<XmlProject> parentProjekteList = new LinkedList<XmlProject>();

	public String getArbeitspaketTyp() {
		return arbeitspaketTyp;
	}

	public void setArbeitspaketTyp(String arbeitspaketTyp) {
		this.arbeitspaketTyp = arbeitspaketTyp;
	}

	public String getArbeitspaketnummer() {
		return arbeitspaketnummer;
	}

	public void setArbeitspaketnummer(String arbeitspaketnummer) {
		this.arbeitspaketnummer = arbeitspaketnummer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGruppenname() {
		return gruppenname;
	}

	public void setGruppenname(String gruppenname) {
		this.gruppenname = gruppenname;
	}

	public List<XmlStundenMonat> getXmlStundenMonatList() {
		return xmlStundenMonatList;
	}

	public void addXmlStundenMonat(XmlStundenMonat xmlStundenMonat) {
		xmlStundenMonatList.add(xmlStundenMonat);
	}

	public List<XmlProject> getParentProjekteList() {
		return parentProjekteList;
	}

	public void addParentProjekteList(XmlProject xmlProject) {
		parentProjekteList.add(xmlProject);
	}

}
