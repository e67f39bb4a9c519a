/*
 * Reads the indented file eingerueckt.xml with XmlToObjectsAZVBilanz and checks the header dates,
 * translations, person order and the values stored in each person. All checks expect values that
 * hold only the text of the elements, without the whitespace from the indentation.
 */
package excel.azvBilanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import xmlObjekte.XmlArbeitspaket;
import xmlObjekte.XmlPerson;
import xmlObjekte.XmlStundenMonat;

public class XmlToObjectsAZVBilanzTest {

	private static final String DATEI = "target/test-classes/eingerueckt.xml";

	@Test
	public void kopfPersonenfolgeUndUebersetzung() throws Exception {
		XmlToObjectsAZVBilanz xmlToObjects = new XmlToObjectsAZVBilanz(DATEI);

		// Dates are compared as exact millisecond values, as createDateFromString reads them, so
		// the result does not depend on the time zone.
		assertEquals(new Date(1770076800000L), xmlToObjects.getErstellungsDatum());
		assertEquals(new Date(1761998400000L), xmlToObjects.getStartDatum());
		assertEquals(new Date(1769860800000L), xmlToObjects.getEndDatum());

		assertEquals("Gesamt", xmlToObjects.getTranslation("Summe"));
		assertEquals("Aufgabe", xmlToObjects.getTranslation("Aufgabe"));

		// die Person ohne Nachnamen kommt zuletzt
		Iterator<XmlPerson> personen = xmlToObjects.iterator();
		// The iterator yields the persons sorted by surname, with the person whose surname is null
		// last.
		assertEquals("Adler", personen.next().getNachname());
		assertEquals("Berg", personen.next().getNachname());
		XmlPerson ohneNachname = personen.next();
		assertNull(ohneNachname.getNachname());
		assertEquals("Carl", ohneNachname.getVorname());
		assertFalse(personen.hasNext());
	}

	@Test
	public void eingerueckteDateiGibtNurDieWerteDerElemente() throws Exception {
		Iterator<XmlPerson> personen = new XmlToObjectsAZVBilanz(DATEI).iterator();
		XmlPerson adler = personen.next();
		assertEquals("Zoe", adler.getVorname());
		// parseBoolean turns anything other than "true" into false, so this also passes when the
		// flag text is missing.
		assertFalse(adler.getBuchungspflichtig());

		XmlPerson berg = personen.next();
		assertEquals("Anna", berg.getVorname());
		assertEquals("Berg", berg.getNachname());
		// List.equals checks both size and order, so a value that was split into extra entries
		// would make this fail.
		assertEquals(Arrays.asList(20.0, 6.0), berg.getAngerechneteStunden());
		assertEquals(Arrays.asList(152.0), berg.getSollStunden());
		// -1&#46;5 und 8&#46;25 kommen in drei Teilen an, geben aber je einen Eintrag
		assertEquals(Arrays.asList(-1.5), berg.getSaldoStunden());

		// get(0) uses the stored insertion order, not the sorted list.
		XmlArbeitspaket arbeitspaket = berg.getXmlArbeitspaketList().get(0);
		assertEquals("1.2", arbeitspaket.getArbeitspaketnummer());
		assertEquals("Konzept", arbeitspaket.getName());
		assertEquals("Förderprojekt Nord", arbeitspaket.getParentProjekteList().get(0).getName());
		List<XmlStundenMonat> monate = arbeitspaket.getXmlStundenMonatList();
		assertEquals(2, monate.size());
		// getMonat unboxes to int; the month is 1-based, so 11 is November.
		assertEquals(11, monate.get(0).getMonat());
		assertEquals(20.0, monate.get(0).getDezimalstunden(), 0);
		assertEquals(2026, monate.get(1).getYear());
		assertEquals(8.25, monate.get(1).getDezimalstunden(), 0);
	}

}
