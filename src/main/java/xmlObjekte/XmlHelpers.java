package xmlObjekte;

import java.util.Date;

/**
 * Shared single instance that turns the text of an XML element into a value. An empty text gives
 * null.
 */
public class XmlHelpers {

	private static XmlHelpers xmlHelpers = null;

	private XmlHelpers() {
	}

	public static XmlHelpers getInstance() {
		if (xmlHelpers == null) {
			xmlHelpers = new XmlHelpers();
		}

		return xmlHelpers;
	}

	/**
	 * The text holds the milliseconds since 1970.
	 */
	public Date createDateFromString(String longOderValueEmptyString) {
		if (isLeer(longOderValueEmptyString)) {
			return null;
		}
		return new Date(Long.parseLong(longOderValueEmptyString.trim()));
	}

	public Double createDoubleFromString(String string) {
		if (isLeer(string)) {
			return null;
		}
		return Double.valueOf(string.trim());
	}

	public Integer createIntegerFromString(String string) {
		if (isLeer(string)) {
			return null;
		}
		return Integer.valueOf(string.trim());
	}

	private boolean isLeer(String string) {
		return string == null || string.trim().isEmpty();
	}

}
