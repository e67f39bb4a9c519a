/*
 * Reads an XML file with SAX inside the constructor and turns it into a sorted list of XmlPerson
 * objects, three header dates and a map from keys to translated texts. Parsing works as a state
 * machine: startElement sets aktuellerContainer (the enclosing block) and aktuellerTag (the
 * element whose text is read), characters passes the collected text to the object of that
 * container, and endElement attaches finished objects to their parent and steps back out. A
 * project goes into its work package, a work package into its person, and a person into the list
 * when its closing tag arrives. Because all parsing runs in the constructor, the getters, iterator
 * and getTranslation return results as soon as construction returns.
 */
package excel.azvBilanz;

import de.archimedon.emps.server.dataModel.xml.vorlage.interfaces.XmlVorlageTagAttributeNameConstants;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import xmlObjekte.XmlArbeitspaket;
import xmlObjekte.XmlHelpers;
import xmlObjekte.XmlPerson;
import xmlObjekte.XmlProject;
import xmlObjekte.XmlStundenMonat;

/**
 * Iterating yields the persons in the order the constructor sorted them, not in file order.
 */
public class XmlToObjectsAZVBilanz extends DefaultHandler implements XmlVorlageTagAttributeNameConstants,
		Iterable<XmlPerson> {

	/**
	 * A single map shared by every getAttributes call, and each call clears it first.
	 * month_booking_sum relies on this: characters reads month, year and unit from it, and no
	 * other start element can refill it between that element's start and its text.
	 */
	private Map<String, String> attributeMap;

	private List<XmlPerson> xmlPersonList;

	private XmlPerson xmlPerson;

	private XmlArbeitspaket xmlArbeitspaket;

	private XmlProject xmlParentProjektelement;

	/**
	 * Holds a state name, not only element names: "root_xml_vorlage" means outside any block. From
	 * that state only header, person and translations are entered.
	 */
	private String aktuellerContainer = "root_xml_vorlage";

	private String aktuellerTag;

	/*
	 * Dient zum Zusammenbauen von Zeichenketten, die
	 * nicht in einem Rutsch abgehandelt werden können.
	 * Ist nur prophylaktisch, bei der Verwendung. Wenn
	 * ein String mal endlich ist, muss er auch wieder
	 * auf "" gesetzt werden.
	 */
	private String tempCharacterString = "";

	/**
	 * Filled from the key and value attributes of translated elements. A key that appears twice
	 * keeps the value of its last occurrence.
	 */
	private Map<String, String> translationMap;


	/**
	 * These dates stay null until the matching header element delivers text.
	 */
	private Date erstellungsDatum;

	private Date startDatum;

	private Date endDatum;

	public XmlToObjectsAZVBilanz(String xmlFilename) throws ParserConfigurationException, SAXException, IOException {
		attributeMap = new HashMap<String, String>();
		xmlPersonList = new LinkedList<XmlPerson>();
		translationMap = new HashMap<String, String>();

		File xmlDatei = new File(xmlFilename);
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// keine externen Entitäten oder DTDs nachladen
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = saxParserFactory.newSAXParser();
		// parse calls startElement, characters and endElement on this object, so xmlPersonList is
		// complete only after this returns.
		saxParser.parse(xmlDatei, this);

		// Sorts by surname, then by forename, using a default-locale Collator. A null person or a
		// null name sorts after a non-null one: if o1 has no surname and o2 has "Abel", compare
		// returns 1 and o1 goes last.
		Collections.sort(xmlPersonList, new Comparator<XmlPerson>() {
			@Override
			public int compare(XmlPerson o1, XmlPerson o2) {
				Collator collator = Collator.getInstance();
				if (o1 == null && o2 == null) {
					return 0;
				}
				else if (o1 == null) {
					return 1;
				}
				else if (o2 == null) {
					return -1;
				}
				else if (o1.getNachname() != null && o2.getNachname() != null) {
					int nachnameVergleich = collator.compare(o1.getNachname(), o2.getNachname());
					if (nachnameVergleich != 0) {
						return nachnameVergleich;
					}
					else if (o1.getVorname() != null && o2.getVorname() != null) {
						return collator.compare(o1.getVorname(), o2.getVorname());
					}
					else if (o1.getVorname() == null) {
						return 1;
					}
					else if (o2.getVorname() == null) {
						return -1;
					}
				}
				else if (o1.getNachname() == null) {
					return 1;
				}
				else if (o2.getNachname() == null) {
					return -1;
				}

				// Reached when both surnames are null, or when the surnames are equal and both
				// forenames are null, so such persons count as equal.
				return 0;
			};
		});
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) {
		// localName is empty when the factory is not namespace-aware, which is its default, so the
		// qualified name is used instead.
		String elementName = "".equals(localName) ? qualifiedName : localName;
		// Text before this element, such as the indentation, is not part of its text.
		tempCharacterString = "";

		// This check runs before the container checks below. Opening person therefore switches the
		// container and then also falls into the person branch, where the person element itself
		// does nothing.
		if (aktuellerContainer.equals("root_xml_vorlage")) {
			if (elementName.equals("header")) {
				aktuellerTag = "header";
				aktuellerContainer = "header";
			}

			else if (elementName.equals("person")) {
				aktuellerTag = "person";
				aktuellerContainer = "person";
				xmlPerson = new XmlPerson();
			}

			else if (elementName.equals("translations")) {
				aktuellerTag = "translations";
				aktuellerContainer = "translations";
			}
		}

		if (aktuellerContainer.equals("header")) {
			if (elementName.equals("header")) {

			}
			else if (elementName.equals("creation_date")) {
				aktuellerTag = "creation_date";
			}
			else if (elementName.equals("start_date")) {
				aktuellerTag = "start_date";
			}
			else if (elementName.equals("end_date")) {
				aktuellerTag = "end_date";
			}
		}
		else if (aktuellerContainer.equals("translations")) {
			// Any child of translations becomes the current tag, but only translated elements are
			// read, and only from their attributes.
			aktuellerTag = elementName;
			if (elementName.equals("translated")) {
				attributeMap = getAttributes(attributes);
				String key = attributeMap.get("key");
				String value = attributeMap.get("value");

				translationMap.put(key, value);
			}
		}
		else if (aktuellerContainer.equals("person")) {
			if (elementName.equals("person")) {

			}
			else if (elementName.equals("forename")) {
				aktuellerTag = "forename";
			}
			else if (elementName.equals("surname")) {
				aktuellerTag = "surname";
			}
			else if (elementName.equals("booking_obligatory")) {
				aktuellerTag = "booking_obligatory";
			}
			else if (elementName.equals("TAG_STUNDEN")) {
				aktuellerTag = "TAG_STUNDEN";
				aktuellerContainer = "TAG_STUNDEN";
			}
			else if (elementName.equals("work_package")) {
				aktuellerTag = "work_package";
				aktuellerContainer = "work_package";
				xmlArbeitspaket = new XmlArbeitspaket();

				// The type attribute is stored on the new work package right away, because
				// attributes are available only at the start tag.
				attributeMap = getAttributes(attributes);
				xmlArbeitspaket.setArbeitspaketTyp(attributeMap.get("type"));
			}
		}
		else if (aktuellerContainer.equals("TAG_STUNDEN")) {
			aktuellerTag = elementName;
		}
		else if (aktuellerContainer.equals("work_package")) {
			if (elementName.equals("work_package")) {

			}
			else if (elementName.equals("parent_project_elements")) {
				aktuellerTag = "parent_project_elements";
				aktuellerContainer = "parent_project_elements";
			}
			else if (elementName.equals("work_package_number")) {
				aktuellerTag = "work_package_number";
			}
			else if (elementName.equals("name")) {
				aktuellerTag = "name";
			}
			else if (elementName.equals("group_name")) {
				aktuellerTag = "group_name";
			}
			else if (elementName.equals("month_booking_sum")) {
				// Fills the shared map so that characters can build an XmlStundenMonat from this
				// element's attributes when its text arrives.
				attributeMap = getAttributes(attributes);
				aktuellerTag = "month_booking_sum";
			}
		}
		else if (aktuellerContainer.equals("parent_project_elements")) {
			if (elementName.equals("parent_project_elements")) {

			}
			else if (elementName.equals("project")) {
				aktuellerTag = "project";
				aktuellerContainer = "project";
				xmlParentProjektelement = new XmlProject();
			}
		}
		else if (aktuellerContainer.equals("project")) {
			if (elementName.equals("project")) {

			}
			else if (elementName.equals("project_number")) {
				aktuellerTag = "project_number";
			}
			else if (elementName.equals("project_name")) {
				aktuellerTag = "project_name";
			}
		}
	}

	/**
	 * Returns the shared attributeMap field itself. A caller that keeps the result sees it cleared
	 * and refilled by the next call.
	 */
	public Map<String, String> getAttributes(Attributes attributes) {
		// Attributemap leeren, da die Attribute komplett neu gesetzt werden.
		attributeMap.clear();

		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attributeName = attributes.getLocalName(i);
				if (attributeName != null) {
					/*
					 * Sollten die Attribute nicht korrekt ausgelesen werden,
					 * wird nun der PrefixAnteil verwendet.
					 */
					if ("".equals(attributeName)) {
						// With non-namespace-aware parsing the local name is empty, so the
						// qualified name, prefix included, becomes the key.
						attributeName = attributes.getQName(i);
					}
					attributeMap.put(attributeName, attributes.getValue(i));
				}
			}
		}
		return attributeMap;
	}

	/**
	 * Closing a container element returns to its parent. Closing a leaf element sets aktuellerTag
	 * back to its container, so text after it, such as the indentation, is not read as its value.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qualifiedName) {
		String elementName = "".equals(localName) ? qualifiedName : localName;

		// ab hier werden die Container / Elternelemente geschlossen.
		if (elementName.equals("header")) {
			aktuellerTag = "root_xml_vorlage";
			aktuellerContainer = "root_xml_vorlage";
		}

		else if (elementName.equals("translations")) {
			aktuellerTag = "root_xml_vorlage";
			aktuellerContainer = "root_xml_vorlage";
		}

		else if (elementName.equals("person")) {
			aktuellerTag = "root_xml_vorlage";
			aktuellerContainer = "root_xml_vorlage";
			// A person is added only when its closing tag is seen, so a person element left
			// unclosed never reaches the list.
			xmlPersonList.add(xmlPerson);
		}

		else if (elementName.equals("TAG_STUNDEN")) {
			aktuellerTag = "person";
			aktuellerContainer = "person";
		}

		else if (elementName.equals("work_package")) {
			aktuellerTag = "person";
			aktuellerContainer = "person";
			// The work package joins the current person only when it closes, after all its month
			// sums and parent projects have been set.
			xmlPerson.addXmlArbeitspaket(xmlArbeitspaket);
		}
		else if (elementName.equals("parent_project_elements")) {
			aktuellerTag = "work_package";
			aktuellerContainer = "work_package";
		}
		else if (elementName.equals("parent_project_elements")) {
			aktuellerTag = "work_package";
			aktuellerContainer = "work_package";
		}
		else if (elementName.equals("project")) {
			aktuellerTag = "parent_project_elements";
			aktuellerContainer = "parent_project_elements";
			// Each closed project is appended to the work package that is still open, in file
			// order.
			xmlArbeitspaket.addParentProjekteList(xmlParentProjektelement);
		}
		else {
			// Leaf elements such as forename or month_booking_sum fall here. A closed translated
			// element also resets the tag to translations.
			aktuellerTag = aktuellerContainer;
		}

		// The collected text is reset after every closing and every opening element, so text never
		// carries over from one element into the next.
		tempCharacterString = "";
	}

	/**
	 * A parser may split one text node over several calls. The text is collected in
	 * tempCharacterString and the setters are called again with the longer string, so the last
	 * call sets the full text. A list entry added by an earlier call for the same text is replaced.
	 */
	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {

		String string = new String(buf, offset, len);
		// True when this call continues text already collected since the last start or end tag,
		// meaning the parser split one text node into several calls.
		boolean fortsetzung = !tempCharacterString.equals("");
		if (tempCharacterString.equals("")) {
			tempCharacterString = string;
		}
		else {
			tempCharacterString = tempCharacterString + string;
		}

		// Whitespace between elements also arrives here. In that case aktuellerTag equals the
		// container name, so the branch for the container element itself sets nothing.
		if (aktuellerContainer.equals("header")) {
			if (aktuellerTag.equals("header")) {
			}
			else if (aktuellerTag.equals("creation_date")) {
				setErstellungsDatum(tempCharacterString);
			}
			else if (aktuellerTag.equals("start_date")) {
				setStartDatum(tempCharacterString);
			}
			else if (aktuellerTag.equals("end_date")) {
				setEndDatum(tempCharacterString);
			}
		}
		else if (aktuellerContainer.equals("person")) {
			if (aktuellerTag.equals("person")) {

			}
			else if (aktuellerTag.equals("forename")) {
				xmlPerson.setVorname(tempCharacterString);
			}
			else if (aktuellerTag.equals("surname")) {
				xmlPerson.setNachname(tempCharacterString);
			}
			else if (aktuellerTag.equals("booking_obligatory")) {
				xmlPerson.setBuchungspflichtig(tempCharacterString);
			}
		}
		else if (aktuellerContainer.equals("TAG_STUNDEN")) {
			if (aktuellerTag.equals("TAG_STUNDEN")) {

			}
			else if (aktuellerTag.equals("TAG_ANGERECHNETE_STUNDEN_IM_MONAT")) {
				// Undoes the value added by the earlier part of the same text. If "12.5" arrives
				// as "12." and then "5", the first call adds a value parsed from "12.", and the
				// second call removes it and adds one parsed from "12.5".
				if (fortsetzung) {
					xmlPerson.getAngerechneteStunden().remove(xmlPerson.getAngerechneteStunden().size() - 1);
				}
				xmlPerson.getAngerechneteStunden().add(XmlHelpers.getInstance().createDoubleFromString(tempCharacterString));
			}
			else if (aktuellerTag.equals("TAG_SOLL_STUNDEN_IM_MONAT")) {
				if (fortsetzung) {
					xmlPerson.getSollStunden().remove(xmlPerson.getSollStunden().size() - 1);
				}
				xmlPerson.getSollStunden().add(XmlHelpers.getInstance().createDoubleFromString(tempCharacterString));
			}
			else if (aktuellerTag.equals("TAG_SALDO_IM_MONAT")) {
				if (fortsetzung) {
					xmlPerson.getSaldoStunden().remove(xmlPerson.getSaldoStunden().size() - 1);
				}
				xmlPerson.getSaldoStunden().add(XmlHelpers.getInstance().createDoubleFromString(tempCharacterString));
			}
		}
		else if (aktuellerContainer.equals("work_package")) {
			if (aktuellerTag.equals("work_package")) {

			}
			else if (aktuellerTag.equals("work_package_number")) {
				xmlArbeitspaket.setArbeitspaketnummer(tempCharacterString);
			}
			else if (aktuellerTag.equals("name")) {
				xmlArbeitspaket.setName(tempCharacterString);
			}
			else if (aktuellerTag.equals("group_name")) {
				xmlArbeitspaket.setGruppenname(tempCharacterString);
			}
			else if (aktuellerTag.equals("month_booking_sum")) {
				// Same undo as for the hour lists: the XmlStundenMonat built from the shorter text
				// is removed before the one built from the longer text is added.
				if (fortsetzung) {
					xmlArbeitspaket.getXmlStundenMonatList().remove(xmlArbeitspaket.getXmlStundenMonatList().size() - 1);
				}
				XmlStundenMonat xmlStundenMonat = new XmlStundenMonat();
				xmlStundenMonat.setDezimalstunden(tempCharacterString);
				// month, year and unit come from the attributes saved when this element started,
				// not from its text.
				xmlStundenMonat.setMonat(attributeMap.get("month"));
				xmlStundenMonat.setYear(attributeMap.get("year"));
				xmlStundenMonat.setUnit(attributeMap.get("unit"));
				xmlArbeitspaket.addXmlStundenMonat(xmlStundenMonat);
			}
		}
		else if (aktuellerContainer.equals("project")) {
			if (aktuellerTag.equals("project")) {

			}
			else if (aktuellerTag.equals("project_number")) {
				// Called again for each split part of the text, so the last call leaves the full
				// number.
				xmlParentProjektelement.setNummer(tempCharacterString);
			}
			else if (aktuellerTag.equals("project_name")) {
				xmlParentProjektelement.setName(tempCharacterString);
			}
		}

	}

	/**
	 * Returns null if the file has no start_date element.
	 */
	public Date getStartDatum() {
		return startDatum;
	}

	/**
	 * Converts the text through XmlHelpers. With split text it runs once per part, and the last
	 * run uses the full string.
	 */
	public void setStartDatum(String startDatum) {
		this.startDatum = createDateFromString(startDatum);
	}

	public Date getErstellungsDatum() {
		return erstellungsDatum;
	}

	public void setErstellungsDatum(String erstellungsDatum) {
		this.erstellungsDatum = createDateFromString(erstellungsDatum);
	}

	public Date getEndDatum() {
		return endDatum;
	}

	public void setEndDatum(String endDatum) {
		this.endDatum = createDateFromString(endDatum);
	}

	@Override
	public Iterator<XmlPerson> iterator() {
		return xmlPersonList.iterator();
	}

	/**
	 * Number of persons read from the file, one for each closed person element.
	 */
	public int size() {
		return xmlPersonList.size();
	}

	/**
	 * Falls back to the key itself when the map has no entry, or when the value attribute was
	 * missing, so a missing key "x" yields "x".
	 */
	public String getTranslation(String key) {
		return (translationMap.get(key) == null ? key : translationMap.get(key));
	}

	/**
	 * Delegates to the XmlHelpers singleton, which the three date setters share.
	 */
	private Date createDateFromString(String longOderValueEmptyString) {
		return XmlHelpers.getInstance().createDateFromString(longOderValueEmptyString);
	}

}
