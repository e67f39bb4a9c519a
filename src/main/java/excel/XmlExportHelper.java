package excel;

import java.util.Calendar;
import java.util.Date;

/**
 * Shared single instance with the helpers that the reports need around their XML file.
 */
public class XmlExportHelper {

	private static XmlExportHelper xmlExportHelper = null;

	private XmlExportHelper() {
	}

	public static XmlExportHelper getInstance() {
		if (xmlExportHelper == null) {
			xmlExportHelper = new XmlExportHelper();
		}

		return xmlExportHelper;
	}

	/**
	 * The same name with the ending .xls instead of .xml.
	 */
	public String convertXmlFilenameToExcelFilename(String xmlDateiname) {
		if (xmlDateiname.toLowerCase().endsWith(".xml")) {
			xmlDateiname = xmlDateiname.substring(0, xmlDateiname.length() - 4);
		}
		return xmlDateiname + ".xls";
	}

	/**
	 * The number of calendar months that the period touches, both ends included: 1 January to 31
	 * December gives 12.
	 */
	public int differenzInMonat(Date startDatum, Date endDatum) {
		Calendar start = Calendar.getInstance();
		start.setTime(startDatum);
		Calendar ende = Calendar.getInstance();
		ende.setTime(endDatum);

		return (ende.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + ende.get(Calendar.MONTH) - start.get(Calendar.MONTH) + 1;
	}

}
