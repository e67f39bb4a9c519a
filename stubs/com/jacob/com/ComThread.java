/*
 * Stand-in for Excel reached over JACOB (COM): releasing the COM thread is printed only.
 */
package com.jacob.com;

public class ComThread {

	public static void Release() {
		System.out.println("ComThread.Release()");
	}
}
