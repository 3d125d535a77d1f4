// Stand-in for the maker's nama.common library (not served): NamaAttCronField.
package com.alrito.common.attcron;

/**
 * The attendance record fields a machine column can be mapped to; the JSON strings are these names.
 */
public enum NamaAttCronField {
	EmployeeCode, firstName, lastName, department, punchTime, punchState, punchStateDisplay, verifyType,
	verifyTypeDisplay, gpsLocation, areaAlias, terminalSN, uploadTime
}
