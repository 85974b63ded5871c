/*
 * Holds one grade-level or test entry: an int id, title, image and image_url Strings, and a Bitmap
 * field that has a getter but no setter.
 */
package com.jaldarix.entities;

import android.graphics.Bitmap;

public class Standrized_Grade_Data
{
	/**
	 * Set but never read back, because no getter exists.
	 */
	private int id;
	private String title;
	private String image;
	private String image_url;
	private Bitmap image_url_Bmp;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * LazyAdapterForGrades shows this as the row title.
	 */
	public String getTitle() {
		return title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_url() {
		return image_url;
	}

	// Nothing decodes this bitmap; it stays null (read only by Show_Grade_Standradized_Data's
	// unused CustomAdapter).
	public Bitmap getImage_url_Bmp() {
		return image_url_Bmp;
	}
}
