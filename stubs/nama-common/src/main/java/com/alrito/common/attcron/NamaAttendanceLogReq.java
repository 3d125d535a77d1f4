// Stand-in for the maker's nama.common library (not served): NamaAttendanceLogReq.
package com.alrito.common.attcron;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON body of saveAttCronTransactions: the records plus the config file code, the sender's
 * version and whether the ERP should skip records it already has.
 */
public class NamaAttendanceLogReq {

	private List<NamaAttendanceLogLine> lines = new ArrayList<>();
	private boolean doNotAddRepeatedEntries;
	private String attendanceMachineConfigFileCode;
	private String attCronAppVersion;

	public NamaAttendanceLogReq() {
	}

	public NamaAttendanceLogReq(List<NamaAttendanceLogLine> lines) {
		this.lines = lines;
	}

	public List<NamaAttendanceLogLine> getLines() {
		return lines;
	}

	public void setLines(List<NamaAttendanceLogLine> lines) {
		this.lines = lines;
	}

	public boolean isDoNotAddRepeatedEntries() {
		return doNotAddRepeatedEntries;
	}

	public void setDoNotAddRepeatedEntries(boolean doNotAddRepeatedEntries) {
		this.doNotAddRepeatedEntries = doNotAddRepeatedEntries;
	}

	public String getAttendanceMachineConfigFileCode() {
		return attendanceMachineConfigFileCode;
	}

	public void setAttendanceMachineConfigFileCode(String attendanceMachineConfigFileCode) {
		this.attendanceMachineConfigFileCode = attendanceMachineConfigFileCode;
	}

	public String getAttCronAppVersion() {
		return attCronAppVersion;
	}

	public void setAttCronAppVersion(String attCronAppVersion) {
		this.attCronAppVersion = attCronAppVersion;
	}
}
