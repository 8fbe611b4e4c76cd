/*
 * Declares the public class DateTimePickerDialog, which has no fields, constructors or methods.
 */
package com.welrania.ui.timeview;

public class DateTimePickerDialog {
}
