/*
 * Stand-in for Excel reached over JACOB (COM): the started application is only a path that the
 * calls of Dispatch print.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String programmId) {
		super(programmId);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}

	public void setProperty(String name, Variant wert) {
		Dispatch.put(this, name, wert);
	}
}
