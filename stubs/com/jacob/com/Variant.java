/*
 * Stand-in for Excel reached over JACOB (COM): a value or a COM object handed back by Dispatch.
 */
package com.jacob.com;

public class Variant {

	private final Object wert;

	public Variant(Object wert) {
		this.wert = wert;
	}

	public Dispatch toDispatch() {
		return (Dispatch) wert;
	}

	@Override
	public String toString() {
		return String.valueOf(wert);
	}
}
