/*
 * Builds a per-person working-hours balance workbook from an XML export in two passes. The
 * constructor parses the XML and, for each person, fills one sheet through the Excel maker. Each
 * sheet gets a title row, a column-header row, one row per sorted work package with monthly
 * decimal hours and a row-sum formula, and five summary rows. After writing the file, it reopens
 * it in Excel over COM to add borders, widths, conditional formats, cell comments and sheet
 * protection. The fields spaltenanzahl, zeilenanzahl and anzahlMonate carry the current person's
 * sheet size into the row-writing helpers, so both passes recompute them before each person.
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

/**
 * One instance does the whole export inside its constructor; there is no separate run method to
 * call.
 */
public class ExcelAZVBilanz extends ExcelExport {

	/**
	 * Number of label columns before the first month column: number or type, project or group or
	 * task number, and package name. Together with the month columns and one trailing sum column,
	 * this gives the sheet width.
	 */
	private static final int PRE_COLUMN_AMOUNT = 3;

	/**
	 * Sheet size of the person currently being written. The helpers read these fields, so they
	 * must be set before setHeaderRowOfSheet and fillDocument run.
	 */
	private int spaltenanzahl;
	private int zeilenanzahl;
	private int anzahlMonate;

	/**
	 * Receives the parent project list of every work package row written, in write order, across
	 * all sheets.
	 */
	private final List<List<XmlProject>> commentProjectList = new LinkedList<List<XmlProject>>();

	public ExcelAZVBilanz(final String dateiname) throws Exception {
		super(dateiname);

		final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz = new XmlToObjectsAZVBilanz(dateiname);

		final Date startDatum = xmlToObjectsAZVBilanz.getStartDatum();
		final Date endeDatum = xmlToObjectsAZVBilanz.getEndDatum();

		// Sheet sizes are pushed to the maker per person through the setters inside the loop
		// below.
		XmlExportToExcelMaker exportToExcelMaker = new XmlExportToExcelMaker(XmlExportHelper.getInstance().convertXmlFilenameToExcelFilename(dateiname), xmlToObjectsAZVBilanz.getTranslation("AZV-Bilanz"), spaltenanzahl,
				zeilenanzahl, StylesAZVBilanz.getInstance(), true);

		for (XmlPerson xmlPerson : xmlToObjectsAZVBilanz) {
			// The month count depends only on the overall period, so every person gets the same
			// number of month columns. For example, with 12 months the width is 3 + 12 + 1 = 16
			// columns.
			anzahlMonate = XmlExportHelper.getInstance().differenzInMonat(startDatum, endeDatum);
			spaltenanzahl = PRE_COLUMN_AMOUNT + anzahlMonate + 1;
			final List<XmlArbeitspaket> xmlArbeitspaketList = xmlPerson.getXmlArbeitspaketListSorted();
			// Rows are the title, the column headers, one row per package, the booked-hours sum,
			// and four more summary rows. For example, 5 packages give 1 + 1 + 5 + 1 + 4 = 12
			// rows.
			zeilenanzahl = 1 + 1 + (xmlArbeitspaketList == null ? 0 : xmlArbeitspaketList.size()) + 1 + 4;

			exportToExcelMaker.setSheetName(xmlPerson.getNachname() + ", " + xmlPerson.getVorname());
			exportToExcelMaker.setSpaltenanzahl(spaltenanzahl);
			exportToExcelMaker.setZeilenanzahl(zeilenanzahl);
			setHeaderOfSheet(exportToExcelMaker, xmlPerson, xmlToObjectsAZVBilanz);
			setHeaderRowOfSheet(exportToExcelMaker, xmlPerson, xmlToObjectsAZVBilanz);

			fillDocument(exportToExcelMaker, xmlPerson, xmlToObjectsAZVBilanz);
			exportToExcelMaker.setStandardFooter(exportToExcelMaker.getSelectedSheet(), xmlToObjectsAZVBilanz.getTranslation("Seite %1s von %2s"));

			// Each person ends by adding a fresh sheet for the next one, so after the last person
			// one unused sheet is left selected and is removed below before writing.
			exportToExcelMaker.addSheet("test", true, true);
		}
		exportToExcelMaker.removeSheet(exportToExcelMaker.getSelectedSheet());
		exportToExcelMaker.writeDocument();

		// Jetzt nochmal über Excel öffnen, um die zusätzlichen Formatierungen vorzunehmen

		final ActiveXComponent excel = new ActiveXComponent("Excel.Application");
		// The second pass drives Excel itself through JACOB because the remaining formatting is
		// applied through COM dispatch calls on the saved file.
		final Dispatch workbooks = excel.getProperty("Workbooks").toDispatch();

		// Die Datei die gespeichert wurde mit ihrem abseluten Pfad öffnen
		final Dispatch workbook = Dispatch.call(workbooks, "Open", System.getProperty("user.dir") + File.separator + exportToExcelMaker.getDateiname()).toDispatch();
		// Excel's Worksheets.Item is 1-based, and sheets were created in person order, so counting
		// up from 1 pairs each person with their own sheet.
		int tabCount = 1;
		for (XmlPerson xmlPerson : xmlToObjectsAZVBilanz) {
			// The fields still hold the last person of the first pass and must be recomputed here,
			// otherwise the borders and conditions would use the wrong sheet size.
			anzahlMonate = XmlExportHelper.getInstance().differenzInMonat(startDatum, endeDatum);
			spaltenanzahl = PRE_COLUMN_AMOUNT + anzahlMonate + 1;
			final List<XmlArbeitspaket> xmlArbeitspaketList = xmlPerson.getXmlArbeitspaketListSorted();
			zeilenanzahl = 1 + 1 + (xmlArbeitspaketList == null ? 0 : xmlArbeitspaketList.size()) + 1 + 4;

			exportToExcelMaker.createFreezePane(0, 2, 0, 2);

			final Dispatch worksheets = Dispatch.get(workbook, "Worksheets").toDispatch();
			final Dispatch sheet = Dispatch.call(worksheets, "Item", tabCount++).toDispatch();

			Dispatch.call(sheet, "Activate");

			// The title row and the column-header row are passed as print title rows.
			exportToExcelMaker.setPrintTitleRows(sheet, 1, 2);
			exportToExcelMaker.setAutoSizeForColumn(sheet);
			// Fixed widths for the three label columns are set after auto-sizing so they override
			// it.
			exportToExcelMaker.setCellBreite(sheet, 0, 25);
			exportToExcelMaker.setCellBreite(sheet, 1, 35);
			exportToExcelMaker.setCellBreite(sheet, 2, 35);
			// First a grid over the whole used range, then outer frames around the title row, the
			// header row, the label block, the sum column and the summary rows at the bottom.
			exportToExcelMaker.setBorderOnZellen(sheet, 0, 0, spaltenanzahl - 1, zeilenanzahl - 1, 2);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, 0, spaltenanzahl - 1, 0, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, 1, spaltenanzahl - 1, 1, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, 1, 2, zeilenanzahl - 1, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, spaltenanzahl - 1, 1, spaltenanzahl - 1, zeilenanzahl - 2, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, zeilenanzahl - 2, spaltenanzahl - 1, zeilenanzahl - 5, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, zeilenanzahl - 2, spaltenanzahl - 1, zeilenanzahl - 4, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, zeilenanzahl - 2, spaltenanzahl - 1, zeilenanzahl - 3, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, zeilenanzahl - 2, spaltenanzahl - 1, zeilenanzahl - 2, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, zeilenanzahl - 2, spaltenanzahl - 1, zeilenanzahl - 1, 3);
			exportToExcelMaker.setBorderOnZellenAußen(sheet, 0, zeilenanzahl - 1, spaltenanzahl - 1, zeilenanzahl - 1, 3);
			exportToExcelMaker.zoomWidhtToOnePage(sheet, spaltenanzahl);

			// Conditional formats are only added for persons who must book hours; for the others
			// those rows hold "-" cells instead of formulas.
			if (xmlPerson.getBuchungspflichtig()) {
				/* Minusstunden marieren */
				exportToExcelMaker.setFormatCondition(sheet, 1, zeilenanzahl - 2, spaltenanzahl, zeilenanzahl - 2, 255, 0, 0, 5);

				/* Stunden marieren, die noch zuviel angerechnet werden */
				exportToExcelMaker.setFormatCondition(sheet, 1, zeilenanzahl - 2, spaltenanzahl, zeilenanzahl - 2, 0, 0, 255, 6);

				// Resets the maker's public counter so the next sheet's conditions are counted
				// from zero again.
				exportToExcelMaker.anzahlFormatConditions = 0;
			}

			kommentareEinfuegen(sheet, exportToExcelMaker, xmlPerson, xmlToObjectsAZVBilanz);
			// Protection is applied last, after all formatting and comments for this sheet.
			exportToExcelMaker.aktiviereschutz(sheet);
		}
		// The first sheet is activated before saving, so the workbook is stored with the first
		// person's sheet selected.
		final Dispatch worksheets = Dispatch.get(workbook, "Worksheets").toDispatch();
		final Dispatch sheet = Dispatch.call(worksheets, "Item", 1).toDispatch();
		Dispatch.call(sheet, "Activate");

		// Speicherung der Änderungen
		Dispatch.call(workbook, "Save");

		// Excel anzeigen
		excel.setProperty("Visible", new Variant(true));

		// Releases the COM objects held by the maker; Excel itself stays open and visible.
		exportToExcelMaker.releaseExcel();
	}

	/**
	 * Sets the printed page header, with the person's name centered and the creation date on the
	 * right, and freezes the top area of the maker's current sheet.
	 */
	private void setHeaderOfSheet(final XmlExportToExcelMaker exportToExcelMaker, final XmlPerson xmlPerson, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz) {
		final HSSFHeader header = exportToExcelMaker.getHeader();

		final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		exportToExcelMaker.createFreezePane(0, 2, 0, 2);

		// The translated pattern carries two placeholders that String.format fills with the last
		// name, then the first name.
		header.setCenter(HSSFHeader.font("Arial", "Bold") + HSSFHeader.fontSize((short) 12) + String.format(xmlToObjectsAZVBilanz.getTranslation("AZV-Bilanz für %1s %2s"), xmlPerson.getNachname(),
				xmlPerson.getVorname()));
		header.setRight(HSSFHeader.font("Arial", "Bold") + HSSFHeader.fontSize((short) 12) + String.format(xmlToObjectsAZVBilanz.getTranslation("Stand: %1s"), df.format(xmlToObjectsAZVBilanz.getErstellungsDatum())));
	}

	/**
	 * Writes the two header rows. Row 0 is merged across all columns and holds the title with the
	 * period. Row 1 holds the three label headings, one heading per month, and "Summe".
	 */
	private void setHeaderRowOfSheet(final XmlExportToExcelMaker exportToExcelMaker, final XmlPerson xmlPerson, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz) {
		final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		final HSSFCellStyle headerBoldNormalStyle = StylesAZVBilanz.getInstance().getHeaderBoldNormalStyle();
		final HSSFCellStyle headerYearMonthBoldNormalStyle = StylesAZVBilanz.getInstance().getHeaderYearMonthBoldNormalStyle();

		exportToExcelMaker.insertRow();
		// The merge covers columns 0 through spaltenanzahl - 1, so it spans exactly the width
		// computed for this person.
		exportToExcelMaker.addMergedRegion(0, 0, 0, spaltenanzahl - 1);
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(),
				String.format(xmlToObjectsAZVBilanz.getTranslation("AZV-Bilanz für %1s %2s"), xmlPerson.getNachname(), xmlPerson.getVorname()) + " ("
						+ String.format(xmlToObjectsAZVBilanz.getTranslation("Zeitraum: %1s - %2s"), dateFormat.format(xmlToObjectsAZVBilanz.getStartDatum()), dateFormat.format(xmlToObjectsAZVBilanz.getEndDatum())) + ")",
				headerBoldNormalStyle);

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Projekt-Nr., AP-Nr. / Typ (VAP, Aufgabe)"), headerBoldNormalStyle);
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Projektname / VAP-Gruppenname / Aufgabennummer"), headerBoldNormalStyle);
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("AP-Name / VAP-Name / Aufgabenbetreff"), headerBoldNormalStyle);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(xmlToObjectsAZVBilanz.getStartDatum());
		// Runs spaltenanzahl - 4 times, once per month. With 16 columns, index goes from 1 to 12,
		// giving 12 month headings starting at the start date's month.
		for (int index = 1; index < spaltenanzahl - PRE_COLUMN_AMOUNT; index++) {
			exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), calendar, headerYearMonthBoldNormalStyle);
			calendar.add(Calendar.MONTH, 1);

		}
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Summe"), headerBoldNormalStyle);
	}

	/**
	 * Writes one row per sorted work package, then the five summary rows in a fixed order. Later
	 * formulas address earlier rows by relative position, so this order must not change.
	 */
	private void fillDocument(final XmlExportToExcelMaker exportToExcelMaker, final XmlPerson xmlPerson, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz) {
		// CellStyles werden außerhalb der Schleife erzeugt
		final HSSFCellStyle normalLeftWrapStyle = StylesAZVBilanz.getInstance().getNormalLeftWrapStyle();
		final HSSFCellStyle normalLeftStyle = StylesAZVBilanz.getInstance().getNormalLeftStyle();
		final HSSFCellStyle integerNormalRightStyle = StylesAZVBilanz.getInstance().getIntegerNormalRightStyle();
		final HSSFCellStyle stundenDezimalNormalStyle = StylesAZVBilanz.getInstance().getStundenDezimalNormalStyle();

		// Monate

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(xmlToObjectsAZVBilanz.getStartDatum());

		// The package order here must match kommentareEinfuegen, which places comments by counting
		// rows from 2 in the same sorted list.
		for (XmlArbeitspaket arbeitspaket : xmlPerson.getXmlArbeitspaketListSorted()) {
			exportToExcelMaker.insertRow();

			calendar.setTime(xmlToObjectsAZVBilanz.getStartDatum());
			// Steps back one month so that the first add inside the month loop lands on the start
			// month.
			calendar.add(Calendar.MONTH, -1);

			if (arbeitspaket.getArbeitspaketTyp().equals("virtual_work_package_ressource"))
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Virtuelles Arbeitspaket"), normalLeftStyle);
			else if (arbeitspaket.getArbeitspaketTyp().equals("aufgabe"))
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Aufgabe"), normalLeftStyle);
			else
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), arbeitspaket.getArbeitspaketnummer(), normalLeftStyle);
			
			// Only the first parent project is written to the cell below, but the full list is
			// kept here.
			commentProjectList.add(arbeitspaket.getParentProjekteList());

			// Column B shows the first parent project's name if there is one. Otherwise it shows
			// the task number as an integer for tasks, the group name for virtual packages, or
			// "-".
			if (!arbeitspaket.getParentProjekteList().isEmpty() && arbeitspaket.getParentProjekteList().get(0) != null) {
				final XmlProject parent = arbeitspaket.getParentProjekteList().get(0);	// ACHTUNG: nur das erste Eltern-Projekt wird betrachtet
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), parent.getName(), normalLeftWrapStyle);
			} else if (arbeitspaket.getArbeitspaketTyp().equals("aufgabe"))
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), XmlHelpers.getInstance().createIntegerFromString(arbeitspaket.getArbeitspaketnummer()), integerNormalRightStyle);
			else if (arbeitspaket.getArbeitspaketTyp().equals("virtual_work_package_ressource"))
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), arbeitspaket.getGruppenname(), normalLeftWrapStyle);
			else
				exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), "-", normalLeftStyle);

			exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), arbeitspaket.getName(), normalLeftWrapStyle);

			for (int index = 0; index < anzahlMonate; index++) {
				calendar.add(Calendar.MONTH, 1);

				boolean cellInserted = false;

				for (XmlStundenMonat xmlStundenMonat : arbeitspaket.getXmlStundenMonatList()) {
					// Calendar.MONTH is zero-based while the XML month is compared as month + 1.
					// For example, Calendar.MONTH of 0 matches XmlStundenMonat month 1 of the same
					// year.
					if (calendar.get(Calendar.MONTH) + 1 == xmlStundenMonat.getMonat() && calendar.get(Calendar.YEAR) == xmlStundenMonat.getYear()) {
						exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlStundenMonat.getDezimalstunden(), stundenDezimalNormalStyle);
						cellInserted = true;
						break;
					}

				}

				// An empty cell is still inserted for months without hours, so the following month
				// cells stay in their columns.
				if (!cellInserted) {
					exportToExcelMaker.insertCell();
				}
			}
			// Appends the row-sum formula in the last column, covering this package's month cells.
			zeileSummieren(exportToExcelMaker);
		}

		zeilMonatsSummeEinfuegen(exportToExcelMaker, xmlToObjectsAZVBilanz, xmlPerson);

		zeileAngerechnetStundenEinfuegen(exportToExcelMaker, xmlToObjectsAZVBilanz, xmlPerson);
		zeileSummieren(exportToExcelMaker);

		/*
		 * Einfügen der Summe der nicht verbuchten Stunden
		 */
		zeileNichtVerbuchteStundenEinfuegen(exportToExcelMaker, xmlToObjectsAZVBilanz, xmlPerson);
		// For persons who do not book hours, the unbooked row gets "-" in its sum column instead
		// of a formula.
		zeileSummieren(exportToExcelMaker, xmlPerson.getBuchungspflichtig());

		/*
		 * Einfügen der Sollstunden
		 */
		zeileSollStundenEinfuegen(exportToExcelMaker, xmlToObjectsAZVBilanz, xmlPerson);
		zeileSummieren(exportToExcelMaker);

		/*
		 * Saldo Stunden
		 */
		zeileSaldoStundenEinfuegen(exportToExcelMaker, xmlToObjectsAZVBilanz, xmlPerson);
		zeileSummieren(exportToExcelMaker);

	}

	/**
	 * Shortcut that always writes the sum formula.
	 */
	private void zeileSummieren(final XmlExportToExcelMaker exportToExcelMaker) {
		zeileSummieren(exportToExcelMaker, true);
	}

	/**
	 * Appends one cell to the current row. It holds either a sum over the month columns of that
	 * row or, when isBuchungspflichtig is false, a centered "-".
	 */
	private void zeileSummieren(final XmlExportToExcelMaker exportToExcelMaker, final boolean isBuchungspflichtig) {
		final HSSFCellStyle doubleBoldRightStyle = StylesAZVBilanz.getInstance().getDoubleBoldRightStyle();
		final HSSFCellStyle normalCenterStyle = StylesAZVBilanz.getInstance().getNormalCenterStyle();

		if (isBuchungspflichtig) {
			final int selectedRow = exportToExcelMaker.getSelectedRow();

			// Index spaltenanzahl - 2 is the last month column, because indexes 0 to 2 are labels
			// and spaltenanzahl - 1 is this sum cell itself.
			final String spaltenName = exportToExcelMaker.getSpaltenName(spaltenanzahl - 2);
			final HSSFCell zelle = exportToExcelMaker.insertCell();
			zelle.setCellStyle(doubleBoldRightStyle);
			// The maker's row index is 0-based while the formula needs Excel's 1-based row. For
			// example, selected row 2 with 16 columns gives SUM(D3:O3).
			zelle.setCellFormula("SUM(D" + (selectedRow + 1) + ":" + spaltenName + (selectedRow + 1) + ")");
		}
		else
			exportToExcelMaker.writeNewCell("-", normalCenterStyle);
	}

	/**
	 * Methode, die die Zeile fuer die Summe der nicht verbuchten Stunden einfügt.
	 * 
	 * @param exportToExcelMaker
	 * @param xmlToObjectsAZVBilanz
	 * @param xmlPerson
	 */
	private void zeileNichtVerbuchteStundenEinfuegen(final XmlExportToExcelMaker exportToExcelMaker, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz, final XmlPerson xmlPerson) {
		final HSSFCellStyle doubleBoldRightStyle = StylesAZVBilanz.getInstance().getDoubleBoldRightStyle();

		final HSSFCellStyle normalCenterStyle = StylesAZVBilanz.getInstance().getNormalCenterStyle();

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Summe der nicht verbuchten Stunden") + ": ", StylesAZVBilanz.getInstance().getBoldRightStyle());
		exportToExcelMaker.insertCell();
		exportToExcelMaker.insertCell();
		// Merging columns 0 to 2 lets the label span all three label columns. The two empty cells
		// above are inserted first so the month cells start in column D.
		exportToExcelMaker.addMergedRegion(exportToExcelMaker.getSelectedRow(), 0, exportToExcelMaker.getSelectedRow(), 2);

		// Covers only the month columns; the sum cell is appended afterwards by the caller through
		// zeileSummieren.
		for (int index = PRE_COLUMN_AMOUNT; index < spaltenanzahl - 1; index++) {
			if (xmlPerson.getBuchungspflichtig()) {
				final HSSFCell zelle = exportToExcelMaker.insertCell();
				final String spaltenName = exportToExcelMaker.getSpaltenName(index);
				zelle.setCellStyle(doubleBoldRightStyle);
				// Uses the 0-based current row as a 1-based row number, so it refers to the row
				// above, the credited hours, while selectedRow - 1 refers to the booked sum two
				// rows up. The result is credited minus booked. For example, with 5 packages this
				// row is index 9 and the formula is SUM(-D8,D9).
				zelle.setCellFormula("SUM(-" + spaltenName + (exportToExcelMaker.getSelectedRow() - 1) + "," + spaltenName + exportToExcelMaker.getSelectedRow() + ")");
			}
			else
				exportToExcelMaker.writeNewCell("-", normalCenterStyle);
		}
	}

	/**
	 * Methode, die die Zeile für die Summe der angerechneten Stunden einfügt.
	 * 
	 * @param exportToExcelMaker
	 * @param xmlToObjectsAZVBilanz
	 * @param xmlPerson
	 */
	private void zeileAngerechnetStundenEinfuegen(final XmlExportToExcelMaker exportToExcelMaker, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz, final XmlPerson xmlPerson) {
		final HSSFCellStyle style = StylesAZVBilanz.getInstance().getBoldRightStyle();
		final HSSFCellStyle doubleBoldRightStyle = StylesAZVBilanz.getInstance().getDoubleBoldRightStyle();

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeNewCell(xmlToObjectsAZVBilanz.getTranslation("Summe der angerechneten Stunden") + ": ", style);
		exportToExcelMaker.insertCell();
		exportToExcelMaker.insertCell();
		exportToExcelMaker.addMergedRegion(exportToExcelMaker.getSelectedRow(), 0, exportToExcelMaker.getSelectedRow(), 2);

		// One cell is written per value in the list, so its length decides how many month cells
		// this row gets before the caller appends the sum.
		final List<Double> stunden = xmlPerson.getAngerechneteStunden();

		for (Double value : stunden) {
			exportToExcelMaker.writeNewCell(value, doubleBoldRightStyle);
		}
	}

	/**
	 * * Methode, die die Zeile für die Summe der Sollstunden einfügt.
	 * 
	 * @param exportToExcelMaker
	 * @param xmlToObjectsAZVBilanz
	 * @param xmlPerson
	 */
	private void zeileSollStundenEinfuegen(final XmlExportToExcelMaker exportToExcelMaker, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz, final XmlPerson xmlPerson) {
		final HSSFCellStyle style = StylesAZVBilanz.getInstance().getBoldRightStyle();
		final HSSFCellStyle doubleBoldRightStyle = StylesAZVBilanz.getInstance().getDoubleBoldRightStyle();

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeNewCell(xmlToObjectsAZVBilanz.getTranslation("Summe der Sollarbeitszeit") + ": ", style);
		exportToExcelMaker.insertCell();
		exportToExcelMaker.insertCell();
		exportToExcelMaker.addMergedRegion(exportToExcelMaker.getSelectedRow(), 0, exportToExcelMaker.getSelectedRow(), 2);

		// As for the credited hours, one cell is written per target value, in list order, starting
		// at column D.
		final List<Double> stunden = xmlPerson.getSollStunden();

		for (Double value : stunden) {
			exportToExcelMaker.writeNewCell(value, doubleBoldRightStyle);
		}
	}

	/**
	 * * Methode, die die Zeile für die Saldostunden einfügt.
	 * 
	 * @param exportToExcelMaker
	 * @param xmlToObjectsAZVBilanz
	 * @param xmlPerson
	 */
	private void zeileSaldoStundenEinfuegen(final XmlExportToExcelMaker exportToExcelMaker, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz, final XmlPerson xmlPerson) {
		final HSSFCellStyle boldRightStyle = StylesAZVBilanz.getInstance().getBoldRightStyle();
		final HSSFCellStyle doubleBoldRightStyle = StylesAZVBilanz.getInstance().getDoubleBoldRightStyle();

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeNewCell(xmlToObjectsAZVBilanz.getTranslation("Monatssaldo Summe"), boldRightStyle);
		exportToExcelMaker.insertCell();
		exportToExcelMaker.insertCell();
		exportToExcelMaker.addMergedRegion(exportToExcelMaker.getSelectedRow(), 0, exportToExcelMaker.getSelectedRow(), 2);

		// Balance values are written as plain numbers from the person data, not as formulas over
		// the rows above.
		final List<Double> stunden = xmlPerson.getSaldoStunden();

		for (Double value : stunden) {
			exportToExcelMaker.writeNewCell(value, doubleBoldRightStyle);
		}
	}

	/**
	 * Methode, die die Zeile mit den Summen der Spalten einfügt.
	 * 
	 * @param exportToExcelMaker
	 * @param xmlToObjectsAZVBilanz
	 * @param xmlPerson
	 */
	private void zeilMonatsSummeEinfuegen(final XmlExportToExcelMaker exportToExcelMaker, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz, final XmlPerson xmlPerson) {

		exportToExcelMaker.insertRow();
		exportToExcelMaker.writeCell(exportToExcelMaker.insertCell(), xmlToObjectsAZVBilanz.getTranslation("Summe der verbuchten Stunden"), StylesAZVBilanz.getInstance().getBoldRightStyle());
		exportToExcelMaker.insertCell();
		exportToExcelMaker.insertCell();

		exportToExcelMaker.addMergedRegion(exportToExcelMaker.getSelectedRow(), 0, exportToExcelMaker.getSelectedRow(), 2);

		// The row index is read after the label cells are inserted. With no work packages, the
		// index is 2.
		final int selectedRow = exportToExcelMaker.getSelectedRow();

		// Unlike the other summary rows, this loop also covers the sum column, so the caller
		// appends no extra sum cell here.
		for (int index = PRE_COLUMN_AMOUNT; index < spaltenanzahl; index++) {
			final HSSFCell zelle = exportToExcelMaker.insertCell();
			// Without any package rows, the range D3 to row zeilenanzahl - 5 would reach back into
			// the header rows, so 0.0 is written instead. The same value is written for persons
			// who do not book hours.
			if (xmlPerson.getBuchungspflichtig() && selectedRow > 2) {
				final String spaltenName = exportToExcelMaker.getSpaltenName(index);

				zelle.setCellStyle(StylesAZVBilanz.getInstance().getDoubleBoldRightStyle());
				// Rows 3 through zeilenanzahl - 5 are the package rows in 1-based numbering. For
				// example, 5 packages give zeilenanzahl 12 and SUM(D3:D7).
				zelle.setCellFormula("SUM(" + spaltenName + 3 + ":" + spaltenName + (zeilenanzahl - 5) + ")");
			}
			else {
				zelle.setCellStyle(StylesAZVBilanz.getInstance().getDoubleBoldRightStyle());
				zelle.setCellValue(0.0);
			}
		}
	}

	/**
	 * Einfügen der Kommentare in die erste Spalte jeder Arbeitspaket-Zeile.
	 * 
	 * @param sheet
	 * @param exportToExcelMaker
	 * @param xmlPerson
	 * @param xmlToObjectsAZVBilanz
	 */
	private void kommentareEinfuegen(final Dispatch sheet, final XmlExportToExcelMaker exportToExcelMaker, final XmlPerson xmlPerson, final XmlToObjectsAZVBilanz xmlToObjectsAZVBilanz) {

		// Package rows start at index 2, below the title and header rows, and each branch below
		// advances zeile exactly once per package.
		int zeile = 2;

		for (XmlArbeitspaket arbeitspaket : xmlPerson.getXmlArbeitspaketListSorted()) {
			String comment = "";
			String nummerName = "";
			int length = -1;
			int height = 1;

			if (arbeitspaket.getArbeitspaketTyp().equals("virtual_work_package_ressource")) {
				comment = xmlToObjectsAZVBilanz.getTranslation("Virtuelles Arbeitspaket");
				// Virtual packages get a two-line comment. Its width is based on the full comment
				// length, including the line break.
				comment += "\n" + arbeitspaket.getGruppenname() + "." + arbeitspaket.getName();
				length = comment.length();
				height = 2;
				exportToExcelMaker.addComment(sheet, comment, 0, zeile++, length * 5, height * 11);
				continue;
			}

			if (arbeitspaket.getArbeitspaketTyp().equals("aufgabe")) {
				comment = xmlToObjectsAZVBilanz.getTranslation("Aufgabe");
				comment += "\n" + arbeitspaket.getArbeitspaketnummer() + " - " + arbeitspaket.getName();
				length = comment.length();
				height = 2;
				// Tasks get a two-line comment of type label plus number and name, sized like the
				// virtual package comment.
				exportToExcelMaker.addComment(sheet, comment, 0, zeile++, length * 5, height * 11);
				continue;
			}

			final List<XmlProject> parentProjekteList = arbeitspaket.getParentProjekteList();
			// Adds one line per parent project and tracks the longest line. Height starts at 1 for
			// the package's own line and grows by one per parent.
			for (XmlProject xmlProject : parentProjekteList) {
				nummerName = xmlProject.getNummer() + " " + xmlProject.getName();
				comment += nummerName + "\n";
				if (nummerName.length() > length) {
					length = nummerName.length();
				}
				height++;
			}

			nummerName = arbeitspaket.getArbeitspaketnummer() + " " + arbeitspaket.getName();
			comment += nummerName + "\n";
			if (nummerName.length() > length) {
				length = nummerName.length();
			}
			// Size comes from the longest line and the line count. For example, two parents with
			// lines of 20 and 30 characters and a package line of 25 give length 30 and height 3,
			// so 180 by 36.
			exportToExcelMaker.addComment(sheet, comment, 0, zeile++, length * 6, height * 12);

		}
	}
}
