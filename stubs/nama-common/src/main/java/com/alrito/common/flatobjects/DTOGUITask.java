// Stand-in for the maker's nama.common library (not served): DTOGUITask.
package com.alrito.common.flatobjects;

import java.util.Date;

/**
 * A GUI task: when, by which user, what, and from which IP.
 */
public class DTOGUITask {

	private Date date;
	private EntityReferenceData user;
	private String description;
	private String ip;

	public DTOGUITask() {
	}

	public DTOGUITask(Date date, EntityReferenceData user, String description, String ip) {
		this.date = date;
		this.user = user;
		this.description = description;
		this.ip = ip;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public EntityReferenceData getUser() {
		return user;
	}

	public void setUser(EntityReferenceData user) {
		this.user = user;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
