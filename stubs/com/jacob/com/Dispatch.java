/*
 * Stand-in for Excel reached over JACOB (COM): Excel does not run on these machines. Each COM
 * call is printed as one line (object path, member, arguments) to standard output and does
 * nothing else; only Workbooks.Open fails, as Excel does, for a file that does not exist.
 */
package com.jacob.com;

import java.io.File;
import java.util.Arrays;

public class Dispatch {

	private final String pfad;

	public Dispatch(String pfad) {
		this.pfad = pfad;
	}

	public static Variant call(Dispatch dispatch, String name, Object... argumente) {
		String argumentListe = Arrays.toString(argumente).replace("\n", "\\n");
		String aufruf = dispatch.pfad + "." + name + "(" + argumentListe.substring(1, argumentListe.length() - 1) + ")";
		System.out.println(aufruf);
		if (dispatch.pfad.endsWith("Workbooks") && name.equals("Open") && !new File(String.valueOf(argumente[0])).isFile()) {
			throw new IllegalStateException("Excel: " + argumente[0] + " wurde nicht gefunden.");
		}
		return new Variant(new Dispatch(aufruf));
	}

	public static Variant get(Dispatch dispatch, String name) {
		System.out.println(dispatch.pfad + "." + name);
		return new Variant(new Dispatch(dispatch.pfad + "." + name));
	}

	public static void put(Dispatch dispatch, String name, Object wert) {
		System.out.println(dispatch.pfad + "." + name + " = " + wert);
	}
}
