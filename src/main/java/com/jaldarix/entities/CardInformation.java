package com.jaldarix.entities;

/**
 * One card of a deck. An unset part of speech is "" because screens show it in front of the
 * definition; a null or empty audio means the card has no sound.
 */
public class CardInformation
{
	private String id;
	private String word;
	private String definition;
	private String pos = "";
	private String audio;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDefinition() {
		return definition;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getPos() {
		return pos;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getAudio() {
		return audio;
	}
}
