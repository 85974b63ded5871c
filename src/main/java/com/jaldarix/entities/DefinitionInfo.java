/*
 * Holds one word entry as five strings: cid, word, pos, definition and audio. Each starts as an
 * empty string, so a getter returns "" rather than null until its setter runs, though a setter
 * will store null if given it.
 */
package com.jaldarix.entities;

public class DefinitionInfo {

	private String cid = "";
	private String word = "";
	private String pos = "";
	private String definition = "";
	private String audio = "";
	
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCid() {
		return cid;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getWord() {
		return word;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public String getPos() {
		return pos;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	public String getDefinition() {
		return definition;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getAudio() {
		return audio;
	}
}
