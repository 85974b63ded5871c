/*
 * Holds a subject's int id, title and image String. The id has no getter, so it is write-only
 * here.
 */
package com.jaldarix.entities;

public class Subjects_info
{
	private int subject_id;
	private String subject_title;
	private String bmpSubjectImage;

	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}

	public void setSubject_title(String subject_title) {
		this.subject_title = subject_title;
	}

	/**
	 * AllSubject_LazyAdapter shows this as the row title.
	 */
	public String getSubject_title() {
		return subject_title;
	}

	public void setBmpSubjectImage(String bmpSubjectImage) {
		this.bmpSubjectImage = bmpSubjectImage;
	}

	public String getBmpSubjectImage() {
		return bmpSubjectImage;
	}
}
