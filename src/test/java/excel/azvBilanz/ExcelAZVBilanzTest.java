/*
 * Each test calls ExcelExport.main with an XML file, then opens the .xls with the same base name
 * in the same folder and checks sheet names, texts and values. zelle finds a cell by 0-based row
 * and column. wert evaluates formulas, so sums are checked as numbers. assertMonat reads a date
 * cell and compares its year and Calendar month.
 */
package excel.azvBilanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import excel.ExcelExport;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.junit.Test;

/**
 * Runs the reports through ExcelExport.main, with Excel stood in by stubs/, and reads the written
 * workbook back.
 */
public class ExcelAZVBilanzTest {

	/**
	 * This path is relative to the working directory, so the tests must run from the project root.
	 */
	private static final String ORDNER = "target/test-classes/";

	@Test
	public void einBlattJePerson() throws Exception {
		ExcelExport.main(new String[] { ORDNER + "azv-bilanz.xml" });

		HSSFWorkbook workbook = lesen("azv-bilanz.xls");
		assertEquals(2, workbook.getNumberOfSheets());
		assertEquals("Berg, Anna", workbook.getSheetName(0));
		assertEquals("Meier, Clara", workbook.getSheetName(1));

		HSSFSheet berg = workbook.getSheetAt(0);
		assertTrue(zelle(berg, 0, 0).getStringCellValue().startsWith("AZV-Bilanz für Berg Anna (Zeitraum: "));
		// Row 1 holds the months from column 3 (D) on. November 2025 to January 2026 fills columns
		// D to F, since differenzInMonat gives (2026−2025)·12 + 0 − 10 + 1 = 3, and this puts the
		// total in column 6.
		assertMonat(berg, 1, 3, 2025, Calendar.NOVEMBER);
		assertMonat(berg, 1, 5, 2026, Calendar.JANUARY);
		assertEquals("Gesamt", zelle(berg, 1, 6).getStringCellValue());

		// nach Arbeitspaketnummer sortiert: 1.2, 4711, V-7
		assertEquals("1.2", zelle(berg, 2, 0).getStringCellValue());
		assertEquals("Förderprojekt Nord", zelle(berg, 2, 1).getStringCellValue());
		assertEquals(20.0, wert(berg, 2, 3), 0);
		// writeCell with a null Double only sets the style, so a month without hours is a created
		// but blank cell.
		assertEquals(CellType.BLANK, zelle(berg, 2, 4).getCellTypeEnum());
		assertEquals(8.25, wert(berg, 2, 5), 0);
		// Row index 2 is Excel row 3, and columns 3 to 5 are D to F; 20 + blank + 8.25 gives
		// 28.25.
		assertEquals("SUM(D3:F3)", zelle(berg, 2, 6).getCellFormula());
		assertEquals(28.25, wert(berg, 2, 6), 0);
		assertEquals("Aufgabe", zelle(berg, 3, 0).getStringCellValue());
		// In the task row, column 0 holds the type text and column 1 the number, stored as a
		// numeric cell.
		assertEquals(4711.0, wert(berg, 3, 1), 0);
		assertEquals("Querschnitt", zelle(berg, 4, 1).getStringCellValue());
		assertEquals(6.0, wert(berg, 4, 4), 0);

		// verbucht, angerechnet, nicht verbucht, Soll, Saldo
		assertEquals(12.75, wert(berg, 5, 5), 0);
		assertEquals(38.75, wert(berg, 5, 6), 0);
		assertEquals(14.0, wert(berg, 6, 5), 0);
		// January gives 14.0 − 12.75 = 1.25, which matches angerechnet minus verbucht from the two
		// rows above.
		assertEquals(1.25, wert(berg, 7, 5), 0);
		assertEquals(1.25, wert(berg, 7, 6), 0);
		assertEquals(432.0, wert(berg, 8, 6), 0);
		assertEquals(2.5, wert(berg, 9, 6), 0);

		HSSFSheet meier = workbook.getSheetAt(1);
		assertEquals(2.0, wert(meier, 2, 4), 0);
		// These summary cells hold the text "-" instead of a number, so they are read as strings.
		assertEquals("-", zelle(meier, 5, 3).getStringCellValue());
		assertEquals("-", zelle(meier, 5, 6).getStringCellValue());
	}

	/**
	 * Both reports in one run: the second workbook must get styles of its own.
	 */
	@Test
	public void allesAufEinenTabNachEinemBlattJePerson() throws Exception {
		// Both runs write azv-bilanz.xls, so only the workbook of the second run is read back.
		ExcelExport.main(new String[] { ORDNER + "azv-bilanz.xml" });
		ExcelExport.main(new String[] { "--alles-auf-einen-tab", ORDNER + "azv-bilanz.xml" });

		HSSFWorkbook workbook = lesen("azv-bilanz.xls");
		assertEquals(1, workbook.getNumberOfSheets());
		HSSFSheet sheet = workbook.getSheetAt(0);
		assertEquals("AZV-Bilanz 1", sheet.getSheetName());
		// The person name takes column 0 in this layout, so every column sits one place further
		// right than on the per-person sheets, and the months start at column 4.
		assertMonat(sheet, 1, 4, 2025, Calendar.NOVEMBER);

		assertEquals("Berg, Anna", zelle(sheet, 2, 0).getStringCellValue());
		assertEquals("1.2", zelle(sheet, 2, 1).getStringCellValue());
		assertEquals(20.0, wert(sheet, 2, 4), 0);
		assertEquals(28.25, wert(sheet, 2, 7), 0);
		assertEquals("Berg, Anna", zelle(sheet, 4, 0).getStringCellValue());
		assertEquals("Meier, Clara", zelle(sheet, 5, 0).getStringCellValue());
		assertEquals(2.0, wert(sheet, 5, 5), 0);
		assertEquals(2.0, wert(sheet, 5, 7), 0);
		// insertRow numbers rows one after another, so a missing row 6 means nothing was written
		// after Meier's row.
		assertNull(sheet.getRow(6));
	}

	@Test
	public void vierundzwanzigMonateUeberDenJahreswechsel() throws Exception {
		ExcelExport.main(new String[] { ORDNER + "vierundzwanzig-monate.xml" });

		HSSFSheet sheet = lesen("vierundzwanzig-monate.xls").getSheetAt(0);
		// Columns 3 to 26 are 24 months, D to AA, ending October 2026; getSpaltenName(26) gives
		// the "AA" in the sum formula.
		assertMonat(sheet, 1, 26, 2026, Calendar.OCTOBER);
		assertEquals(7.5, wert(sheet, 2, 26), 0);
		assertEquals("SUM(D3:AA3)", zelle(sheet, 2, 27).getCellFormula());
	}

	private static HSSFWorkbook lesen(String dateiname) throws IOException {
		try (FileInputStream eingabe = new FileInputStream(ORDNER + dateiname)) {
			return new HSSFWorkbook(eingabe);
		}
	}

	private static HSSFCell zelle(HSSFSheet sheet, int zeile, int spalte) {
		return sheet.getRow(zeile).getCell(spalte);
	}

	private static double wert(HSSFSheet sheet, int zeile, int spalte) {
		// A new evaluator is made on each call; it returns the computed value for formula cells
		// and the stored number for plain numeric cells.
		return sheet.getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(zelle(sheet, zeile, spalte)).getNumberValue();
	}

	private static void assertMonat(HSSFSheet sheet, int zeile, int spalte, int jahr, int monat) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is 0-based, which is why callers pass Calendar constants and not month
		// numbers.
		calendar.setTime(zelle(sheet, zeile, spalte).getDateCellValue());
		assertEquals(jahr, calendar.get(Calendar.YEAR));
		assertEquals(monat, calendar.get(Calendar.MONTH));
	}

}
