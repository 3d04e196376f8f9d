/*
 * Pairs a date format string with the label that a spinner shows through toString.
 */
package com.op.photoclock;

public class DateFormatSpinnerContent {
	public String format;
	public String display;

	public DateFormatSpinnerContent(String format, String display) {
		this.format = format;
		this.display = display;
	}

	public String toString() {
		return display;
	}
}
