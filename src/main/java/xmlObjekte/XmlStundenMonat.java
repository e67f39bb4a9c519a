/*
 * Holds the hours of one month; each setter parses text through XmlHelpers, so blank text leaves
 * its field null. getMonat and getYear unbox to int and throw NullPointerException when the field
 * is null. getDezimalstunden returns the Double as it is, which may be null.
 */
package xmlObjekte;

/**
 * The hours booked on a work package in one month. The month is 1-based.
 */
public class XmlStundenMonat {

	private Double dezimalstunden;
	private Integer monat;
	private Integer year;
	private String unit;

	public Double getDezimalstunden() {
		return dezimalstunden;
	}

	public void setDezimalstunden(String dezimalstunden) {
		this.dezimalstunden = XmlHelpers.getInstance().createDoubleFromString(dezimalstunden);
	}

	public int getMonat() {
		return monat;
	}

	public void setMonat(String monat) {
		this.monat = XmlHelpers.getInstance().createIntegerFromString(monat);
	}

	public int getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = XmlHelpers.getInstance().createIntegerFromString(year);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
