/*
 * Mutable holder pairing a text value with a checked flag, which starts unchecked.
 */
package com.garbelor.greenservice.model;

public class CheckItem {
	public String text;
	public boolean checked = false;
}
