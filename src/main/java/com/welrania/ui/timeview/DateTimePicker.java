/*
 * Declares the public class DateTimePicker, which has no fields, constructors or methods.
 */
package com.welrania.ui.timeview;

public class DateTimePicker {
}
