/*
 * Lazily creates and caches the cell styles used by the AZV-Bilanz sheet, shared as a single
 * instance. The first call of getInstance decides the workbook; setWorkbook switches it and drops
 * the three cached styles, so each getter creates them again for the new workbook.
 */
package excel.azvBilanz;

import de.archimedon.base.util.excel.excelExporter.AbstractExcelStyles;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class StylesAZVBilanz extends AbstractExcelStyles {

	/**
	 * Shared by every caller; created on the first getInstance call and never replaced afterwards.
	 */
	private static StylesAZVBilanz stylesAZVBilanz = null;

	private HSSFCellStyle headerYearMonthBoldNormalStyle;
	private HSSFCellStyle headerBoldNormalStyle;
	private HSSFCellStyle doubleBoldCenterStyle;

	private StylesAZVBilanz(HSSFWorkbook workbook) {
		super(workbook);
	}

	public static StylesAZVBilanz getInstance() {
		return getInstance(null);
	}

	/**
	 * The workbook argument counts only on the first call; later calls return the existing
	 * instance unchanged, so a new workbook must be passed through setWorkbook.
	 */
	public static StylesAZVBilanz getInstance(HSSFWorkbook workbook) {
		if (stylesAZVBilanz == null) {
			stylesAZVBilanz = new StylesAZVBilanz(workbook);
		}

		return stylesAZVBilanz;
	}

	@Override
	public void setWorkbook(HSSFWorkbook workbook) {
		super.setWorkbook(workbook);
		this.headerYearMonthBoldNormalStyle = null;
		this.headerBoldNormalStyle = null;
		this.doubleBoldCenterStyle = null;
	}

	/**
	 * Each style is created once and then cached until setWorkbook drops it, so that it is
	 * created again for the new workbook.
	 */
	public HSSFCellStyle getDoubleBoldCenterStyle() {
		if (doubleBoldCenterStyle == null) {
			this.doubleBoldCenterStyle = super.createCellStyle();
			this.doubleBoldCenterStyle.setFont(super.createBoldNormalFont(8));
			this.doubleBoldCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			this.doubleBoldCenterStyle.setDataFormat(super.getDoubleFormat());
		}

		return doubleBoldCenterStyle;
	}

	public HSSFCellStyle getHeaderBoldNormalStyle() {
		if (headerBoldNormalStyle == null) {
			this.headerBoldNormalStyle = createCellStyle();
			this.headerBoldNormalStyle.setFont(createBoldNormalFont(8));
			this.headerBoldNormalStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			// Wrapping lets long column headings break over several lines within their width.
			this.headerBoldNormalStyle.setWrapText(true);
		}
		return headerBoldNormalStyle;
	}

	public HSSFCellStyle getHeaderYearMonthBoldNormalStyle() {
		if (headerYearMonthBoldNormalStyle == null) {
			this.headerYearMonthBoldNormalStyle = super.createCellStyle();
			this.headerYearMonthBoldNormalStyle.setFont(super.createBoldNormalFont(8));
			this.headerYearMonthBoldNormalStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			// Uses the month-year data format from the base class, for the Calendar cells of the
			// month heading row.
			this.headerYearMonthBoldNormalStyle.setDataFormat(super.getMonthYearFormat());
		}
		return headerYearMonthBoldNormalStyle;
	}

}
