package excel;

import excel.azvBilanz.ExcelAZVBilanz;
import excel.azvBilanz.ExcelAZVBilanzAllesAufEinenTab;

/**
 * Base class of the reports, each built from one XML file. main starts a report.
 */
public class ExcelExport {

	public ExcelExport(String dateiname) {
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("--alles-auf-einen-tab")) {
			new ExcelAZVBilanzAllesAufEinenTab(args[1]);
		}
		else if (args.length == 1) {
			new ExcelAZVBilanz(args[0]);
		}
		else {
			System.err.println("Aufruf: java -jar azv-bilanz.jar [--alles-auf-einen-tab] datei.xml");
			System.exit(1);
		}
	}

}
