/*
 * Holds Facebook profile fields as plain Strings behind setters and getters, with no checks or
 * conversion. A value is returned exactly as it was stored.
 */
package com.jaldarix.entities;

/**
 * The Facebook profile fields sent to the app's server at Facebook login. Fields missing from the
 * profile stay unset.
 */
public class FacebookUserInformation
{
	/**
	 * Every field starts null until its setter runs, so a getter returns null for any field never
	 * set.
	 */
	private String facebook_auth_token;
	private String facebook_uid;
	private String email;
	private String first_name;
	private String last_name;
	private String gender;
	private String occupation;
	/**
	 * Kept as the text it was given; nothing here parses it as a date.
	 */
	private String birthday;
	private String password;

	public void setFacebook_auth_token(String facebook_auth_token) {
		this.facebook_auth_token = facebook_auth_token;
	}

	public String getFacebook_auth_token() {
		return facebook_auth_token;
	}

	public void setFacebook_uid(String facebook_uid) {
		this.facebook_uid = facebook_uid;
	}

	public String getFacebook_uid() {
		return facebook_uid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * No getter reads occupation back, so in this class the field is write-only.
	 */
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
