/*
 * Builds the AZV-Bilanz workbook from an XML export with every person on one sheet, then opens it
 * in Excel. The constructor reads the XML through XmlToObjectsAZVBilanz and writes two header
 * rows. It then writes one row per work package of each person via fillDocument, with one column
 * per month and a SUM formula at the end. openDocument writes the file, reopens it through COM to
 * set widths, borders and print titles, and kommentareEinfuegen attaches one comment per data row.
 * Rows and comments line up only because both walk persons and their sorted work packages in the
 * same order, starting after the two header rows.
 */
package excel.azvBilanz;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import de.archimedon.base.util.excel.excelExporter.XmlExportToExcelMaker;

import excel.ExcelExport;
import excel.XmlExportHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFHeader;

import xmlObjekte.XmlArbeitspaket;
import xmlObjekte.XmlHelpers;
import xmlObjekte.XmlPerson;
import xmlObjekte.XmlProject;
import xmlObjekte.XmlStundenMonat;

public class ExcelAZVBilanzAllesAufEinenTab extends ExcelExport{

	/**
	 * Number of information columns (name, number/type, project, package name) before the first
	 * month column; the SUM formula in zeileSummieren hard-codes column E as the first month, so
	 * changing this value means changing that letter too.
	 */
	private static final int PRE_COLUMN_AMOUNT = 4;

	protected int spaltenanzahl;
	protected int zeilenanzahl;
	protected int anzahlMonate;

	/**
	 * Gets one entry per written data row, in row order: the parent project list of that row's
	 * work package.
	 */
	protected final List<List<XmlProject>> commentProjectList = new LinkedList<List<XmlProject>>();

	public ExcelAZVBilanzAllesAufEinenTab(String dateiname) throws Exception {
		super(dateiname);

		XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz = new XmlToObjectsAZVBilanz(dateiname);

		Date startDatum = xmlToObjectsAZVBilanz.getStartDatum();
		Date endeDatum = xmlToObjectsAZVBilanz.getEndDatum();

		// spaltenanzahl and zeilenanzahl are still 0 here; the real column count is passed later
		// through setSpaltenanzahl and the row count through setZeilenanzahl.
		XmlExportToExcelMaker exportToExcelMaker = new XmlExportToExcelMaker(XmlExportHelper.getInstance().convertXmlFilenameToExcelFilename(dateiname), xmlToObjectsAZVBilanz.getTranslation("AZV-Bilanz")+" 1", spaltenanzahl, zeilenanzahl, StylesAZVBilanz.getInstance(), true);

		anzahlMonate = XmlExportHelper.getInstance().differenzInMonat(startDatum, endeDatum);
		// Example: a period of 3 months gives 4 + 3 + 1 = 8 columns, A–D for information, E–G for
		// months and H for the sum.
		spaltenanzahl = PRE_COLUMN_AMOUNT + anzahlMonate + 1; //4 Spalten für die Informationen, je Monat eine Spalte, +1 für die Summe
		// Starts at the two header rows (merged title row and column heading row); each person
		// then adds their work packages.
		zeilenanzahl = 2; //die Zeilenanzahl ist dynamisch

		exportToExcelMaker.setSpaltenanzahl(spaltenanzahl);

		setHeaderOfSheet(exportToExcelMaker, xmlToObjectsAZVBilanz);
		setHeaderRowOfSheet(exportToExcelMaker, xmlToObjectsAZVBilanz);

		for (XmlPerson person : xmlToObjectsAZVBilanz) {
			// A person without a work package list adds no rows.
			this.zeilenanzahl += person.getXmlArbeitspaketList() == null ? 0 : person.getXmlArbeitspaketList().size();

			fillDocument(exportToExcelMaker, person, xmlToObjectsAZVBilanz);
		}

		//Die Zeilenanzahl steht erst nach dem Befüllen fest, daher wird hier nochmal der korrekte Wert gesetzt
		exportToExcelMaker.setZeilenanzahl(this.zeilenanzahl);

		// The translated template keeps the %1s/%2s placeholders for the page number and page
		// count.
		exportToExcelMaker.setStandardFooter(exportToExcelMaker.getSelectedSheet(), xmlToObjectsAZVBilanz.getTranslation("Seite %1s von %2s"));

		openDocument(exportToExcelMaker, xmlToObjectsAZVBilanz);
	}

	private void setHeaderOfSheet(XmlExportToExcelMaker exportToExcelMaker, XmlToObjectsAZVBilanz xmlToObjects) {
		HSSFHeader header = exportToExcelMaker.getHeader();

		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		exportToExcelMaker.createFreezePane(0, 2, 0, 2);
		header.setCenter(HSSFHeader.font("Arial", "Bold") + HSSFHeader.fontSize((short) 12) + xmlToObjects.getTranslation("AZV-Bilanz"));
		header.setRight(HSSFHeader.font("Arial", "Bold") + HSSFHeader.fontSize((short) 12) + String.format(xmlToObjects.getTranslation("Stand: %1s"), df.format(xmlToObjects.getErstellungsDatum())));
	}

	private void setHeaderRowOfSheet(XmlExportToExcelMaker exportToExcelMaker, XmlToObjectsAZVBilanz xmlToObjects) {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

		HSSFCellStyle headerStyle = StylesAZVBilanz.getInstance().getHeaderBoldNormalStyle();
		HSSFCellStyle headerMonthYearStyle = StylesAZVBilanz.getInstance().getHeaderYearMonthBoldNormalStyle();

		exportToExcelMaker.insertRow();
		// The title row is merged across all columns, from column 0 up to the sum column at
		// spaltenanzahl-1.
		exportToExcelMaker.addMergedRegion(0, 0, 0, spaltenanzahl-1);
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("AZV-Bilanz")+" ("+String.format(xmlToObjects.getTranslation("Zeitraum: %1s - %2s"), dateFormat.format(xmlToObjects.getStartDatum()), dateFormat.format(xmlToObjects.getEndDatum()))+")", headerStyle);

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("Name"), headerStyle);

		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("Projekt-Nr., AP-Nr. / Typ (VAP, Aufgabe)"), headerStyle);
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("Projektname / VAP-Gruppenname / Aufgabennummer"), headerStyle);
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("AP-Name / VAP-Name / Aufgabenbetreff"), headerStyle);

		Calendar cal = Calendar.getInstance();
		cal.setTime(xmlToObjects.getStartDatum());

		// Writes one Calendar cell per month, beginning at the start date's month and advancing
		// one month per column, so the header order matches the month loop in fillDocument.
		for (int i = 0; i < this.anzahlMonate; i++) {
			exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), cal, headerMonthYearStyle);
			cal.add(Calendar.MONTH, 1);
		}

		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("Summe"), headerStyle);
	}

	private void fillDocument(XmlExportToExcelMaker exportToExcelMaker, XmlPerson person, XmlToObjectsAZVBilanz xmlToObjects) {
		HSSFCellStyle normalLeftWrapStyle = StylesAZVBilanz.getInstance().getNormalLeftWrapStyle();
		HSSFCellStyle normalLeftStyle = StylesAZVBilanz.getInstance().getNormalLeftStyle();
		HSSFCellStyle integerNormalRightStyle = StylesAZVBilanz.getInstance().getIntegerNormalRightStyle();
		HSSFCellStyle stundenDezimalNormalStyle = StylesAZVBilanz.getInstance().getStundenDezimalNormalStyle();

		Calendar runningDate = Calendar.getInstance();
		runningDate.setTime(xmlToObjects.getStartDatum());

		// Each work package becomes one row; this order must stay the same as in
		// kommentareEinfuegen, which counts rows by walking the same sorted list.
		for (XmlArbeitspaket workPackage : person.getXmlArbeitspaketListSorted()) {
			exportToExcelMaker.insertRow();

			exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), person.getNachname() + ", " + person.getVorname(), normalLeftStyle);
			// Reset per row and moved back one month, because the month loop below adds one month
			// before each check, so its first check hits the start month.
			runningDate.setTime(xmlToObjects.getStartDatum());
			runningDate.add(Calendar.MONTH, -1);

			if (workPackage.getArbeitspaketTyp().equals("virtual_work_package_ressource")) {
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("Virtuelles Arbeitspaket"), normalLeftStyle);
			} else if (workPackage.getArbeitspaketTyp().equals("aufgabe")) {
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjects.getTranslation("Aufgabe"), normalLeftStyle);
			} else {
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), workPackage.getArbeitspaketnummer(), normalLeftStyle);
			}

			this.commentProjectList.add(workPackage.getParentProjekteList());

			// Only the first parent project's name goes into the cell; the full chain is shown in
			// the comment added later. Without a usable parent, tasks get their number as an
			// integer, virtual packages their group name, and anything else "-".
			if (!workPackage.getParentProjekteList().isEmpty() && workPackage.getParentProjekteList().get(0) != null) {
				XmlProject project = workPackage.getParentProjekteList().get(0);
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), project.getName(), normalLeftWrapStyle);
			} else if (workPackage.getArbeitspaketTyp().equals("aufgabe")) {
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(),
						XmlHelpers.getInstance().createIntegerFromString(workPackage.getArbeitspaketnummer()),
						integerNormalRightStyle);
			} else if (workPackage.getArbeitspaketTyp().equals("virtual_work_package_ressource")) {
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), workPackage.getGruppenname(), normalLeftWrapStyle);
			} else {
				//kein übergeordnetes Projekt vorhanden
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), "-", normalLeftStyle);
			}

			exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), workPackage.getName(), normalLeftWrapStyle);

			//je Monat die gebuchten Stunden eintragen
			for (int i = 0; i < anzahlMonate; i++) {
				runningDate.add(Calendar.MONTH, 1);
				boolean success = false;
				for (XmlStundenMonat month : workPackage.getXmlStundenMonatList()) {
					// Calendar.MONTH counts from 0, hence +1 before comparing with getMonat; the
					// year must match as well, so the same month in another year is not taken.
					if (runningDate.get(Calendar.MONTH)+1 == month.getMonat() && runningDate.get(Calendar.YEAR) == month.getYear()) {
						exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), month.getDezimalstunden(), stundenDezimalNormalStyle);
						success = true;
						break;
					}
				}

				// A month without booked hours still gets an empty cell, so later months and the
				// sum cell stay in their columns.
				if (!success) {
					//Leere Zelle einfügen
					exportToExcelMaker.insertCell();
				}
			}
			zeileSummieren(exportToExcelMaker);
		}
	}

	/**
	 * Every row written by fillDocument goes through this overload, so the sum branch is the one
	 * taken.
	 */
	private void zeileSummieren(XmlExportToExcelMaker exportToExcelMaker) {
		zeileSummieren(exportToExcelMaker, true);
	}

	private void zeileSummieren(XmlExportToExcelMaker exportToExcelMaker, boolean hasBuchungspflichtig) {
		//letzte Zelle mit Summe der Zeile fuellen.
		HSSFCellStyle doubleBoldRightStyle = StylesAZVBilanz.getInstance().getDoubleBoldRightStyle();
		HSSFCellStyle normalCenterStyle = StylesAZVBilanz.getInstance().getNormalCenterStyle();

		if (hasBuchungspflichtig) {
			int selectedRow = exportToExcelMaker.getSelectedRow();
			//spaltenname für die letzte gefüllte Spalte abrufen (ohne summenspalte)
			String spaltenName = exportToExcelMaker.getSpaltenName(spaltenanzahl-2);
			HSSFCell cell = exportToExcelMaker.insertCell();
			cell.setCellStyle(doubleBoldRightStyle);
			// The selected row index is raised by one for the 1-based A1 row number; e.g. row
			// index 2 with 3 months gives SUM(E3:G3).
			cell.setCellFormula("SUM(E"+(selectedRow+1)+":"+spaltenName+(selectedRow+1)+")");
		} else {
			// Without the flag no formula is written, only a centred "-".
			exportToExcelMaker.writeNewCell("-", normalCenterStyle);
		}
	}

	private void kommentareEinfuegen(Dispatch worksheet, XmlExportToExcelMaker exportToExcelMaker, XmlToObjectsAZVBilanz xmlToObjects) {
		// Data rows start after the two header rows; zeile is increased once per work package
		// across all persons, so it stays equal to the row written by fillDocument.
		int zeile = 2;

		for (XmlPerson person : xmlToObjects) {
			for (XmlArbeitspaket arbeitspaket : person.getXmlArbeitspaketListSorted()) {
				String commentText = "";
				String zeilenText = "";

				//Länge der Zeile, um den Kommentar anschließend auf die Größe der längsten Zelle anzupassen
				int maxZeilenLaenge = -1;
				int hoehe = 1;

				//herausfinden, ob es sich um ein virtuelles AP handelt
				if (arbeitspaket.getArbeitspaketTyp().equals("virtual_work_package_ressource")) {
					commentText = xmlToObjects.getTranslation("Virtuelles Arbeitspaket");
					zeilenText = arbeitspaket.getGruppenname() + "." + arbeitspaket.getName();

					commentText += "\n" + zeilenText;

					// The size uses the length of the whole text including label and line break,
					// e.g. a 22-character label plus "\n" plus a 10-character line gives 33, so
					// 165 wide and 22 high.
					maxZeilenLaenge = commentText.length();
					hoehe = 2;

					exportToExcelMaker.addComment(worksheet, commentText, 1, zeile++, maxZeilenLaenge*5, hoehe*11); //*5 counts for size
					continue;
				}

				//bei einer Aufgabe
				if (arbeitspaket.getArbeitspaketTyp().equals("aufgabe")) {
					commentText = xmlToObjects.getTranslation("Aufgabe");
					zeilenText = arbeitspaket.getArbeitspaketnummer() + " - " + arbeitspaket.getName();

					commentText += "\n" + zeilenText;

					maxZeilenLaenge = commentText.length();
					hoehe = 2;

					exportToExcelMaker.addComment(worksheet, commentText, 1, zeile++, maxZeilenLaenge*5, hoehe*11); //*5 counts for size
					continue;
				}

				// Unlike the cell in fillDocument, the comment lists every parent project, one
				// "number name" line each, followed by the package's own line.
				List<XmlProject> parentList = arbeitspaket.getParentProjekteList();
				// Each parent project adds a line. hoehe starts at 1 for the package's own line,
				// so it ends as the line count.
				for (XmlProject project : parentList) {
					zeilenText = project.getNummer() + " " + project.getName();
					commentText = commentText + zeilenText + "\n";

					if (zeilenText.length() > maxZeilenLaenge) {
						maxZeilenLaenge = zeilenText.length();
					}
					hoehe++;
				}

				//Für das eigene Arbeitspaket
				zeilenText = arbeitspaket.getArbeitspaketnummer() + " " + arbeitspaket.getName();
				commentText = commentText + zeilenText + "\n";
				if (zeilenText.length() > maxZeilenLaenge) {
					maxZeilenLaenge = zeilenText.length();
				}

				// Width follows the longest line and height the number of lines; e.g. two parents
				// with lines of 12 and 20 characters and an own line of 15 give 20*6 = 120 wide
				// and 3*12 = 36 high. With no parents only the package line remains.
				exportToExcelMaker.addComment(worksheet, commentText, 1, zeile++, maxZeilenLaenge*6, hoehe*12); //*6 counts for size
			}
		}
	}

	private void openDocument(XmlExportToExcelMaker exportToExcelMaker, XmlToObjectsAZVBilanz xmlToObjects) throws Exception {
		exportToExcelMaker.createFreezePane(0, 2);
		// The file is written before Excel opens it; everything after this line is changed through
		// COM on the opened workbook.
		exportToExcelMaker.writeDocument();

		// Öffnen des angelegten Excel-Dokumentes
		ActiveXComponent excel = new ActiveXComponent("Excel.Application");

		Dispatch workbooks = excel.getProperty("Workbooks").toDispatch();
		// The path is built from the working directory, so the file name from getDateiname is
		// resolved relative to it.
		Dispatch workbook = Dispatch.call(workbooks, "Open",
				System.getProperty("user.dir") + File.separator + exportToExcelMaker.getDateiname()).toDispatch();

		// Das ActiveSheet des workbooks ergibt das aktuelle Tabellenblatt. Hier
		// sind Eigenschaften des Tabellenblatts auszulesen oder einzusetzen
		Dispatch sheet = Dispatch.get(workbook, "ActiveSheet").toDispatch();

		// 2 is the number of header rows.
		exportToExcelMaker.setPrintTitleRows(sheet, 2);

		exportToExcelMaker.setAutoSizeForColumn(sheet);

		// Set after the auto-size so these fixed widths for columns 1 to 3 override it.
		exportToExcelMaker.setCellBreite(sheet, 1, 25);
		exportToExcelMaker.setCellBreite(sheet, 2, 35);
		exportToExcelMaker.setCellBreite(sheet, 3, 35);
		// zeilenanzahl is final here, so the borders cover the header rows and every data row.
		exportToExcelMaker.setBorderOnZellen(sheet, 0, 0, spaltenanzahl-1, zeilenanzahl-1, 2);
		exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, 0, spaltenanzahl-1, zeilenanzahl-1, 3);

		//Oberen rand zweimal malen, damit vom Überschriftenfeld abgesetzt
		exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, 0, spaltenanzahl - 1, 0, 3);
		exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, 0, spaltenanzahl - 1, 1, 3);

		//hier die Kommentare anpinnen
		kommentareEinfuegen(sheet, exportToExcelMaker, xmlToObjects);

		Dispatch.call(workbook, "Save");
		// Excel is shown to the user only after saving, and the COM reference is released
		// afterwards.
		excel.setProperty("Visible", new Variant(true));
		exportToExcelMaker.releaseExcel();
	}

}
