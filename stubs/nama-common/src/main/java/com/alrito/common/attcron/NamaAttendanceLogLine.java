// Stand-in for the maker's nama.common library (not served): NamaAttendanceLogLine.
package com.alrito.common.attcron;

import java.util.Objects;

/**
 * One attendance record sent to the ERP. Times are text in yyyy-MM-dd HH:mm:ss.
 */
public class NamaAttendanceLogLine {

	private String employeeCode;
	private String firstName;
	private String lastName;
	private String department;
	private String punchTime;
	private String punchState;
	private String punchStateDisplay;
	private String verifyType;
	private String verifyTypeDisplay;
	private String gpsLocation;
	private String areaAlias;
	private String terminalSN;
	private String uploadTime;

	public NamaAttendanceLogLine() {
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPunchTime() {
		return punchTime;
	}

	public void setPunchTime(String punchTime) {
		this.punchTime = punchTime;
	}

	public String getPunchState() {
		return punchState;
	}

	public void setPunchState(String punchState) {
		this.punchState = punchState;
	}

	public String getPunchStateDisplay() {
		return punchStateDisplay;
	}

	public void setPunchStateDisplay(String punchStateDisplay) {
		this.punchStateDisplay = punchStateDisplay;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getVerifyTypeDisplay() {
		return verifyTypeDisplay;
	}

	public void setVerifyTypeDisplay(String verifyTypeDisplay) {
		this.verifyTypeDisplay = verifyTypeDisplay;
	}

	public String getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public String getAreaAlias() {
		return areaAlias;
	}

	public void setAreaAlias(String areaAlias) {
		this.areaAlias = areaAlias;
	}

	public String getTerminalSN() {
		return terminalSN;
	}

	public void setTerminalSN(String terminalSN) {
		this.terminalSN = terminalSN;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof NamaAttendanceLogLine))
			return false;
		NamaAttendanceLogLine l = (NamaAttendanceLogLine) o;
		return Objects.equals(employeeCode, l.employeeCode)
				&& Objects.equals(firstName, l.firstName)
				&& Objects.equals(lastName, l.lastName)
				&& Objects.equals(department, l.department)
				&& Objects.equals(punchTime, l.punchTime)
				&& Objects.equals(punchState, l.punchState)
				&& Objects.equals(punchStateDisplay, l.punchStateDisplay)
				&& Objects.equals(verifyType, l.verifyType)
				&& Objects.equals(verifyTypeDisplay, l.verifyTypeDisplay)
				&& Objects.equals(gpsLocation, l.gpsLocation)
				&& Objects.equals(areaAlias, l.areaAlias)
				&& Objects.equals(terminalSN, l.terminalSN)
				&& Objects.equals(uploadTime, l.uploadTime);
	}

	@Override
	public int hashCode() {
		return Objects.hash(employeeCode, firstName, lastName, department, punchTime, punchState,
				punchStateDisplay, verifyType, verifyTypeDisplay, gpsLocation, areaAlias, terminalSN, uploadTime);
	}
}
