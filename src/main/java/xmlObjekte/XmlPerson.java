/*
 * Holds one person: name, booking flag, three hour lists and work packages. The three hour lists
 * have no add methods of their own; callers fill them through the getters, so each index means
 * whatever position the filler used. getXmlArbeitspaketListSorted sorts a copy and leaves the
 * stored order untouched.
 */
package xmlObjekte;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A person with its work packages and, one value per month, its credited, target and balance
 * hours.
 */
public class XmlPerson {

	private String vorname;
	private String nachname;
	private boolean buchungspflichtig;

	private final List<Double> angerechneteStunden = new LinkedList<Double>();
	private final List<Double> sollStunden = new LinkedList<Double>();
	private final List<Double> saldoStunden = new LinkedList<Double>();

	private final List<XmlArbeitspaket> xmlArbeitspaketList = new LinkedList<XmlArbeitspaket>();

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	public String getNachname() {
		return nachname;
	}

	public void setNachname(String nachname) {
		this.nachname = nachname;
	}

	public boolean getBuchungspflichtig() {
		return buchungspflichtig;
	}

	/**
	 * parseBoolean gives true only for "true", in any letter case; null, empty text, "1" or "yes"
	 * all give false.
	 */
	public void setBuchungspflichtig(String buchungspflichtig) {
		this.buchungspflichtig = Boolean.parseBoolean(buchungspflichtig);
	}

	public List<Double> getAngerechneteStunden() {
		return angerechneteStunden;
	}

	public List<Double> getSollStunden() {
		return sollStunden;
	}

	public List<Double> getSaldoStunden() {
		return saldoStunden;
	}

	public void addXmlArbeitspaket(XmlArbeitspaket xmlArbeitspaket) {
		xmlArbeitspaketList.add(xmlArbeitspaket);
	}

	public List<XmlArbeitspaket> getXmlArbeitspaketList() {
		return xmlArbeitspaketList;
	}

	/**
	 * A sorted copy, by work package number with the default locale's Collator. Packages without
	 * a number come last.
	 */
	public List<XmlArbeitspaket> getXmlArbeitspaketListSorted() {
		final Collator collator = Collator.getInstance();
		List<XmlArbeitspaket> sortierteListe = new LinkedList<XmlArbeitspaket>(xmlArbeitspaketList);
		// Collections.sort is stable, so packages with equal numbers, or two packages without a
		// number, keep their insertion order.
		Collections.sort(sortierteListe, new Comparator<XmlArbeitspaket>() {
			@Override
			public int compare(XmlArbeitspaket o1, XmlArbeitspaket o2) {
				// With a null number treated as larger than any other, the numbers "4711", null
				// and "1.2" sort to "1.2", "4711", null.
				if (o1.getArbeitspaketnummer() == null) {
					return o2.getArbeitspaketnummer() == null ? 0 : 1;
				}
				else if (o2.getArbeitspaketnummer() == null) {
					return -1;
				}
				// Collator compares text by the locale's rules, not by numeric value, so "10"
				// comes before "9".
				return collator.compare(o1.getArbeitspaketnummer(), o2.getArbeitspaketnummer());
			}
		});
		return sortierteListe;
	}

}
