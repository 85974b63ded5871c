/*
 * Describes one subject category: an int id, a title, two image strings and a Bitmap. Fields have
 * no initializers, so the strings and the Bitmap are null and the id is 0 until set.
 */
package com.jaldarix.entities;

import android.graphics.Bitmap;

public class Subjects_Category 
{
	private int category_id;
	private String category_image_bmp;
	private String category_title, category_image;
	/**
	 * Holds the Bitmap object itself, so it stays in memory as long as this category is reachable.
	 */
	private Bitmap category_image_Bitmap;
	
	
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	
	public int getCategory_id() {
		return category_id;
	}
	
	public void setCategory_title(String category_title) {
		this.category_title = category_title;
	}
	
	public String getCategory_title() {
		return category_title;
	}
	
	public void setCategory_image(String category_image) {
		this.category_image = category_image;
	}
	
	public String getCategory_image() {
		return category_image;
	}
	
	public void setCategory_image_bmp(String category_image_bmp) {
		this.category_image_bmp = category_image_bmp;
	}
	
	public String getCategory_image_bmp() {
		return category_image_bmp;
	}
	
	public void setCategory_image_Bitmap(Bitmap category_image_Bitmap) {
		this.category_image_Bitmap = category_image_Bitmap;
	}
	
	public Bitmap getCategory_image_Bitmap() {
		return category_image_Bitmap;
	}
}
