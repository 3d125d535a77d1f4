/*
 * Holds one punch record whose snake_case field names match the JSON keys, so Jackson fills them
 * through the setters, and copies lists of such records into the ERP's log-line type. Every field,
 * the times included, is a String, so no date parsing happens here. equals and hashCode cover the
 * same fourteen fields, which keeps the two consistent when records sit in hash-based collections
 * or are removed from lists by value.
 */
package com.alrito.erp.attcron.zk.response;

import com.alrito.common.attcron.NamaAttendanceLogLine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One punch, as the ZK server sends it and as a database row is mapped into it. Times are
 * yyyy-MM-dd HH:mm:ss. Equal by value, so a record seen on the previous page can be dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZKTransactionDataResponse {
	/**
	 * Compared in equals like every other field, so two punches that differ only in id are
	 * distinct records.
	 */
	private String id;
	private String emp_code;
	private String first_name;
	private String last_name;
	private String department;
	private String punch_time;
	private String punch_state;
	private String punch_state_display;
	private String verify_type;
	private String verify_type_display;
	private String gps_location;
	private String area_alias;
	private String terminal_sn;
	private String upload_time;

	/**
	 * Database rows carry no separate id, so the employee code serves as both.
	 */
	public void setEmp_codeAndId(String code) {
		this.emp_code = code;
		// For database rows, equals therefore compares the code twice, and two rows with the same
		// code are told apart only by their other fields, such as punch_time.
		this.id = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmp_code() {
		return emp_code;
	}

	public void setEmp_code(String emp_code) {
		this.emp_code = emp_code;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPunch_time() {
		return punch_time;
	}

	public void setPunch_time(String punch_time) {
		this.punch_time = punch_time;
	}

	public String getPunch_state() {
		return punch_state;
	}

	public void setPunch_state(String punch_state) {
		this.punch_state = punch_state;
	}

	public String getPunch_state_display() {
		return punch_state_display;
	}

	public void setPunch_state_display(String punch_state_display) {
		this.punch_state_display = punch_state_display;
	}

	public String getVerify_type() {
		return verify_type;
	}

	public void setVerify_type(String verify_type) {
		this.verify_type = verify_type;
	}

	public String getVerify_type_display() {
		return verify_type_display;
	}

	public void setVerify_type_display(String verify_type_display) {
		this.verify_type_display = verify_type_display;
	}

	public String getGps_location() {
		return gps_location;
	}

	public void setGps_location(String gps_location) {
		this.gps_location = gps_location;
	}

	public String getArea_alias() {
		return area_alias;
	}

	public void setArea_alias(String area_alias) {
		this.area_alias = area_alias;
	}

	public String getTerminal_sn() {
		return terminal_sn;
	}

	public void setTerminal_sn(String terminal_sn) {
		this.terminal_sn = terminal_sn;
	}

	public String getUpload_time() {
		return upload_time;
	}

	public void setUpload_time(String upload_time) {
		this.upload_time = upload_time;
	}

	/**
	 * Builds a new list in input order, one line per record. The id is not copied, so the ERP side
	 * never sees it. An empty list gives an empty list; a null list or a null element throws
	 * NullPointerException in the loop.
	 */
	public static List<NamaAttendanceLogLine> toNamaDataEntryResponseList(List<ZKTransactionDataResponse> data) {
		List<NamaAttendanceLogLine> lines = new ArrayList<>();
		for (ZKTransactionDataResponse r : data) {
			NamaAttendanceLogLine line = new NamaAttendanceLogLine();
			line.setEmployeeCode(r.emp_code);
			line.setFirstName(r.first_name);
			line.setLastName(r.last_name);
			line.setDepartment(r.department);
			line.setPunchTime(r.punch_time);
			line.setPunchState(r.punch_state);
			line.setPunchStateDisplay(r.punch_state_display);
			line.setVerifyType(r.verify_type);
			line.setVerifyTypeDisplay(r.verify_type_display);
			line.setGpsLocation(r.gps_location);
			line.setAreaAlias(r.area_alias);
			line.setTerminalSN(r.terminal_sn);
			line.setUploadTime(r.upload_time);
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Uses instanceof, so an instance of a subclass can equal an instance of this class.
	 * Objects.equals treats two nulls as equal, so two records whose fields are all null compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ZKTransactionDataResponse))
			return false;
		ZKTransactionDataResponse r = (ZKTransactionDataResponse) o;
		// Example: two records with the same emp_code and punch_time but different upload_time are
		// not equal, so both are kept.
		return Objects.equals(id, r.id) && Objects.equals(emp_code, r.emp_code) && Objects.equals(first_name, r.first_name)
				&& Objects.equals(last_name, r.last_name) && Objects.equals(department, r.department) && Objects.equals(punch_time, r.punch_time)
				&& Objects.equals(punch_state, r.punch_state) && Objects.equals(punch_state_display, r.punch_state_display) && Objects.equals(verify_type, r.verify_type)
				&& Objects.equals(verify_type_display, r.verify_type_display) && Objects.equals(gps_location, r.gps_location) && Objects.equals(area_alias, r.area_alias)
				&& Objects.equals(terminal_sn, r.terminal_sn) && Objects.equals(upload_time, r.upload_time);
	}

	@Override
	public int hashCode() {
		// The hash follows the fields, so a record must not be changed while it is held in a
		// hash-based set or map, or it can no longer be found there.
		return Objects.hash(id, emp_code, first_name, last_name, department, punch_time, punch_state, punch_state_display, verify_type, verify_type_display, gps_location, area_alias, terminal_sn, upload_time);
	}
}
