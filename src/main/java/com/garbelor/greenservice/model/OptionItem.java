/*
 * Label/value pair with plain accessors. createDefault returns a new placeholder entry on each
 * call, with a fixed prompt label and an empty value.
 */
package com.garbelor.greenservice.model;

public class OptionItem {
	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static OptionItem createDefault() {
		OptionItem item = new OptionItem();
		item.setLabel("=请选择=");
		item.setValue("");
		return item;
	}
}
