package de.archimedon.base.util.excel.excelExporter;

import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

/**
 * Writes a workbook with POI row by row into the selected sheet, and formats the written file
 * afterwards in Excel over COM, on the sheet that the caller hands in.
 */
public class XmlExportToExcelMaker {

	// Konstanten aus dem Objektmodell von Excel
	private static final int XL_CONTINUOUS = 1;
	private static final int XL_MEDIUM = -4138;
	private static final int XL_CELL_VALUE = 1;

	/**
	 * Counts the format conditions added to the current sheet; the caller sets it back to 0 for
	 * the next sheet.
	 */
	public int anzahlFormatConditions = 0;

	private final String dateiname;
	private final HSSFWorkbook workbook;
	private HSSFSheet selektiertesSheet;
	private HSSFRow aktuelleZeile;
	private int zeilenIndex;
	private int spaltenIndex;
	private int spaltenanzahl;
	private int zeilenanzahl;

	/**
	 * The styles are handed the new workbook, and the first sheet is added and selected.
	 */
	public XmlExportToExcelMaker(String excelDateiname, String sheetName, int spaltenanzahl, int zeilenanzahl, AbstractExcelStyles styles, boolean querformat) {
		this.dateiname = excelDateiname;
		this.spaltenanzahl = spaltenanzahl;
		this.zeilenanzahl = zeilenanzahl;
		this.workbook = new HSSFWorkbook();
		styles.setWorkbook(workbook);
		addSheet(sheetName, querformat, true);
	}

	public String getDateiname() {
		return dateiname;
	}

	public void setSheetName(String sheetName) {
		workbook.setSheetName(workbook.getSheetIndex(selektiertesSheet), sheetName);
	}

	public void setSpaltenanzahl(int spaltenanzahl) {
		this.spaltenanzahl = spaltenanzahl;
	}

	public void setZeilenanzahl(int zeilenanzahl) {
		this.zeilenanzahl = zeilenanzahl;
	}

	public HSSFSheet getSelectedSheet() {
		return selektiertesSheet;
	}

	/**
	 * Rows and cells are then written into the new sheet when it is selected.
	 */
	public void addSheet(String sheetName, boolean querformat, boolean selektieren) {
		HSSFSheet sheet = workbook.createSheet(sheetName);
		sheet.getPrintSetup().setLandscape(querformat);
		if (selektieren) {
			selektiertesSheet = sheet;
			zeilenIndex = -1;
			workbook.setActiveSheet(workbook.getSheetIndex(sheet));
			workbook.setSelectedTab(workbook.getSheetIndex(sheet));
		}
	}

	public void removeSheet(HSSFSheet sheet) {
		workbook.removeSheetAt(workbook.getSheetIndex(sheet));
	}

	public HSSFHeader getHeader() {
		return selektiertesSheet.getHeader();
	}

	/**
	 * The text takes the page number and the page count, e.g. "Seite %1s von %2s".
	 */
	public void setStandardFooter(HSSFSheet sheet, String text) {
		sheet.getFooter().setCenter(String.format(text, HSSFFooter.page(), HSSFFooter.numPages()));
	}

	public void createFreezePane(int spalteSplit, int zeileSplit, int linkeSpalte, int obersteZeile) {
		selektiertesSheet.createFreezePane(spalteSplit, zeileSplit, linkeSpalte, obersteZeile);
	}

	public void createFreezePane(int spalteSplit, int zeileSplit) {
		selektiertesSheet.createFreezePane(spalteSplit, zeileSplit);
	}

	public void insertRow() {
		aktuelleZeile = selektiertesSheet.createRow(++zeilenIndex);
		spaltenIndex = -1;
	}

	public int getSelectedRow() {
		return zeilenIndex;
	}

	public HSSFCell insertCell() {
		return aktuelleZeile.createCell(++spaltenIndex);
	}

	public void writeCell(HSSFCell zelle, String wert, HSSFCellStyle style) {
		zelle.setCellStyle(style);
		zelle.setCellValue(wert);
	}

	public void writeCell(HSSFCell zelle, Calendar wert, HSSFCellStyle style) {
		zelle.setCellStyle(style);
		zelle.setCellValue(wert);
	}

	/**
	 * A null value leaves the cell empty.
	 */
	public void writeCell(HSSFCell zelle, Double wert, HSSFCellStyle style) {
		zelle.setCellStyle(style);
		if (wert != null) {
			zelle.setCellValue(wert);
		}
	}

	public void writeCell(HSSFCell zelle, Integer wert, HSSFCellStyle style) {
		writeCell(zelle, wert == null ? null : wert.doubleValue(), style);
	}

	public void writeNewCell(String wert, HSSFCellStyle style) {
		writeCell(insertCell(), wert, style);
	}

	public void writeNewCell(Double wert, HSSFCellStyle style) {
		writeCell(insertCell(), wert, style);
	}

	public void addMergedRegion(int zeileVon, int spalteVon, int zeileBis, int spalteBis) {
		selektiertesSheet.addMergedRegion(new CellRangeAddress(zeileVon, zeileBis, spalteVon, spalteBis));
	}

	/**
	 * 0 gives A, 25 Z and 26 AA.
	 */
	public String getSpaltenName(int spalte) {
		return CellReference.convertNumToColString(spalte);
	}

	/**
	 * Writes the workbook under its name, relative to the working directory.
	 */
	public void writeDocument() throws IOException {
		try (FileOutputStream ausgabe = new FileOutputStream(dateiname)) {
			workbook.write(ausgabe);
		}
	}

	/*
	 * Ab hier wird die in Excel geöffnete Datei über COM formatiert.
	 */

	/**
	 * Rows von to bis, 1-based, are repeated at the top of each printed page.
	 */
	public void setPrintTitleRows(Dispatch sheet, int von, int bis) {
		Dispatch pageSetup = Dispatch.get(sheet, "PageSetup").toDispatch();
		Dispatch.put(pageSetup, "PrintTitleRows", "$" + von + ":$" + bis);
	}

	public void setPrintTitleRows(Dispatch sheet, int anzahl) {
		setPrintTitleRows(sheet, 1, anzahl);
	}

	public void setAutoSizeForColumn(Dispatch sheet) {
		Dispatch spalten = Dispatch.get(getRange(sheet, "A:" + getSpaltenName(spaltenanzahl - 1)), "Columns").toDispatch();
		Dispatch.call(spalten, "AutoFit");
	}

	public void setCellBreite(Dispatch sheet, int spalte, int breite) {
		Dispatch.put(getRange(sheet, getSpaltenName(spalte) + ":" + getSpaltenName(spalte)), "ColumnWidth", breite);
	}

	/**
	 * All borders of the cells, 0-based. weight: 1 hairline, 2 thin, 3 medium, 4 thick.
	 */
	public void setBorderOnZellen(Dispatch sheet, int spalteVon, int zeileVon, int spalteBis, int zeileBis, int weight) {
		Dispatch borders = Dispatch.get(getRange(sheet, spalteVon, zeileVon, spalteBis, zeileBis), "Borders").toDispatch();
		Dispatch.put(borders, "LineStyle", XL_CONTINUOUS);
		Dispatch.put(borders, "Weight", getExcelWeight(weight));
	}

	/**
	 * Only the outline of the cells, as in setBorderOnZellen.
	 */
	public void setBorderOnZellenAußen(Dispatch sheet, int spalteVon, int zeileVon, int spalteBis, int zeileBis, int weight) {
		Dispatch.call(getRange(sheet, spalteVon, zeileVon, spalteBis, zeileBis), "BorderAround", XL_CONTINUOUS, getExcelWeight(weight));
	}

	private int getExcelWeight(int weight) {
		return weight == 3 ? XL_MEDIUM : weight;
	}

	/**
	 * The first spaltenanzahl columns are printed one page wide.
	 */
	public void zoomWidhtToOnePage(Dispatch sheet, int spaltenanzahl) {
		Dispatch pageSetup = Dispatch.get(sheet, "PageSetup").toDispatch();
		Dispatch.put(pageSetup, "PrintArea", "$A:$" + getSpaltenName(spaltenanzahl - 1));
		Dispatch.put(pageSetup, "Zoom", false);
		Dispatch.put(pageSetup, "FitToPagesWide", 1);
		Dispatch.put(pageSetup, "FitToPagesTall", false);
	}

	/**
	 * Cells, 1-based, whose value compares to 0 by the operator of Excel get the font colour.
	 */
	public void setFormatCondition(Dispatch sheet, int spalteVon, int zeileVon, int spalteBis, int zeileBis, int rot, int gruen, int blau, int operator) {
		Dispatch formatConditions = Dispatch.get(getRange(sheet, spalteVon - 1, zeileVon - 1, spalteBis - 1, zeileBis - 1), "FormatConditions").toDispatch();
		Dispatch.call(formatConditions, "Add", XL_CELL_VALUE, operator, "0");
		Dispatch formatCondition = Dispatch.call(formatConditions, "Item", ++anzahlFormatConditions).toDispatch();
		Dispatch.put(Dispatch.get(formatCondition, "Font").toDispatch(), "Color", rot + gruen * 256 + blau * 65536);
	}

	public void aktiviereschutz(Dispatch sheet) {
		Dispatch.call(sheet, "Protect");
	}

	/**
	 * The comment box of the cell, 0-based, gets the given width and height.
	 */
	public void addComment(Dispatch sheet, String text, int spalte, int zeile, int breite, int hoehe) {
		Dispatch kommentar = Dispatch.call(getRange(sheet, spalte, zeile, spalte, zeile), "AddComment", text).toDispatch();
		Dispatch shape = Dispatch.get(kommentar, "Shape").toDispatch();
		Dispatch.put(shape, "Width", breite);
		Dispatch.put(shape, "Height", hoehe);
	}

	public void releaseExcel() {
		ComThread.Release();
	}

	private Dispatch getRange(Dispatch sheet, int spalteVon, int zeileVon, int spalteBis, int zeileBis) {
		return getRange(sheet, getSpaltenName(spalteVon) + (zeileVon + 1) + ":" + getSpaltenName(spalteBis) + (zeileBis + 1));
	}

	private Dispatch getRange(Dispatch sheet, String bereich) {
		return Dispatch.call(sheet, "Range", bereich).toDispatch();
	}

}
