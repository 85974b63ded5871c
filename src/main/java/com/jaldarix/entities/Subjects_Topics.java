/*
 * Pairs a topic's int id with its title; only the title can be read back.
 */
package com.jaldarix.entities;

public class Subjects_Topics
{
	private int topic_id;
	private String topic_title;

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public String getTopic_title() {
		return topic_title;
	}
}
