/*
 * Builds the cell styles and fonts for one HSSFWorkbook and caches each finished style in its own
 * field. Each getter checks its field and on first use calls createStyle, which takes a new style
 * from the workbook and sets its font and horizontal alignment. Some getters then add wrapping or
 * a data format. A style belongs to the workbook that made it, so the cache is only valid for the
 * current workbook. Subclasses can use createCellStyle and createBoldNormalFont to build more
 * styles on that same workbook.
 */
package de.archimedon.base.util.excel.excelExporter;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Cell styles of an export, in Arial 8 point. Each style is created on first request for the
 * workbook set last; setWorkbook drops the styles made for the workbook before.
 */
public abstract class AbstractExcelStyles {

	/**
	 * Every style, font and format is created in this workbook, so it must be set before any
	 * getter runs.
	 */
	private HSSFWorkbook workbook;

	/**
	 * Each field is null until its getter first runs, and null again after setWorkbook; each
	 * getter fills only its own field.
	 */
	private HSSFCellStyle normalLeftStyle;
	private HSSFCellStyle normalLeftWrapStyle;
	private HSSFCellStyle normalCenterStyle;
	private HSSFCellStyle boldRightStyle;
	private HSSFCellStyle doubleBoldRightStyle;
	private HSSFCellStyle integerNormalRightStyle;
	private HSSFCellStyle stundenDezimalNormalStyle;

	public AbstractExcelStyles(HSSFWorkbook workbook) {
		this.workbook = workbook;
	}

	/**
	 * Without clearing these fields, a second export that reuses this object would get styles that
	 * belong to the previous workbook.
	 */
	public void setWorkbook(HSSFWorkbook workbook) {
		this.workbook = workbook;
		this.normalLeftStyle = null;
		this.normalLeftWrapStyle = null;
		this.normalCenterStyle = null;
		this.boldRightStyle = null;
		this.doubleBoldRightStyle = null;
		this.integerNormalRightStyle = null;
		this.stundenDezimalNormalStyle = null;
	}

	public HSSFCellStyle createCellStyle() {
		return workbook.createCellStyle();
	}

	/**
	 * Each call adds a new font to the workbook, even for the same size; caching the styles keeps
	 * this to one font per style.
	 */
	public HSSFFont createBoldNormalFont(int punkte) {
		HSSFFont font = createNormalFont(punkte);
		font.setBold(true);
		return font;
	}

	private HSSFFont createNormalFont(int punkte) {
		HSSFFont font = workbook.createFont();
		font.setFontName("Arial");
		// The cast keeps only 16 bits, so any size above 32767 wraps around; every getter here
		// passes 8.
		font.setFontHeightInPoints((short) punkte);
		return font;
	}

	public short getDoubleFormat() {
		// getFormat returns the index of an existing format with this pattern or adds one, so
		// repeated calls give the same index.
		return workbook.createDataFormat().getFormat("#,##0.00");
	}

	public short getMonthYearFormat() {
		return workbook.createDataFormat().getFormat("mmm yyyy");
	}

	private HSSFCellStyle createStyle(HSSFFont font, short ausrichtung) {
		HSSFCellStyle style = createCellStyle();
		style.setFont(font);
		style.setAlignment(ausrichtung);
		return style;
	}

	public HSSFCellStyle getNormalLeftStyle() {
		if (normalLeftStyle == null) {
			// Later calls skip this branch and return the same style object, so cells that share a
			// style also share its later changes.
			this.normalLeftStyle = createStyle(createNormalFont(8), HSSFCellStyle.ALIGN_LEFT);
		}
		return normalLeftStyle;
	}

	public HSSFCellStyle getNormalLeftWrapStyle() {
		if (normalLeftWrapStyle == null) {
			this.normalLeftWrapStyle = createStyle(createNormalFont(8), HSSFCellStyle.ALIGN_LEFT);
			// Text longer than the column width breaks into more lines within the cell instead of
			// running into the next cell.
			this.normalLeftWrapStyle.setWrapText(true);
		}
		return normalLeftWrapStyle;
	}

	public HSSFCellStyle getNormalCenterStyle() {
		if (normalCenterStyle == null) {
			this.normalCenterStyle = createStyle(createNormalFont(8), HSSFCellStyle.ALIGN_CENTER);
		}
		return normalCenterStyle;
	}

	public HSSFCellStyle getBoldRightStyle() {
		if (boldRightStyle == null) {
			this.boldRightStyle = createStyle(createBoldNormalFont(8), HSSFCellStyle.ALIGN_RIGHT);
		}
		return boldRightStyle;
	}

	public HSSFCellStyle getDoubleBoldRightStyle() {
		if (doubleBoldRightStyle == null) {
			this.doubleBoldRightStyle = createStyle(createBoldNormalFont(8), HSSFCellStyle.ALIGN_RIGHT);
			this.doubleBoldRightStyle.setDataFormat(getDoubleFormat());
		}
		return doubleBoldRightStyle;
	}

	public HSSFCellStyle getIntegerNormalRightStyle() {
		if (integerNormalRightStyle == null) {
			this.integerNormalRightStyle = createStyle(createNormalFont(8), HSSFCellStyle.ALIGN_RIGHT);
			// Format "0" only affects the display: a stored 7.6 shows as 8.
			this.integerNormalRightStyle.setDataFormat(workbook.createDataFormat().getFormat("0"));
		}
		return integerNormalRightStyle;
	}

	public HSSFCellStyle getStundenDezimalNormalStyle() {
		if (stundenDezimalNormalStyle == null) {
			this.stundenDezimalNormalStyle = createStyle(createNormalFont(8), HSSFCellStyle.ALIGN_RIGHT);
			// Same number format as getDoubleBoldRightStyle, but with the normal font.
			this.stundenDezimalNormalStyle.setDataFormat(getDoubleFormat());
		}
		return stundenDezimalNormalStyle;
	}

}
