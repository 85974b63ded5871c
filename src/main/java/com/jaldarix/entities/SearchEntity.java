/*
 * Carries one deck as String fields with setters and getters. Nothing parses or checks them, so
 * numeric values such as views or card_count stay text, and a field never set reads as null.
 */
package com.jaldarix.entities;

/**
 * One deck of a search, topic or owner listing. Every field is kept as the String the server sent.
 */
public class SearchEntity
{
	private String id;
	private String owner_id;
	/**
	 * original_id, parent_id, language, archive, meta, created_at and updated_at have setters but
	 * no getters, so values stored in them cannot be read back through this class.
	 */
	private String original_id;
	private String parent_id;
	private String language;
	/**
	 * SearchListViewAdapter shows this as the row title.
	 */
	private String title;
	private String adds;
	private String views;
	private String shares;
	private String likes;
	private String archive;
	private String meta;
	private String created_at;
	private String updated_at;
	private String image_url;
	/**
	 * A count held as text; a caller that needs a number must parse it and handle null when it was
	 * never set.
	 */
	private String card_count;
	/**
	 * SearchListViewAdapter hands this to bindDeck, which renders it as HTML after "Owner: ".
	 */
	private String owner_name;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAdds(String adds) {
		this.adds = adds;
	}

	public String getAdds() {
		return adds;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getViews() {
		return views;
	}

	public void setShares(String shares) {
		this.shares = shares;
	}

	public String getShares() {
		return shares;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getLikes() {
		return likes;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setCard_count(String card_count) {
		this.card_count = card_count;
	}

	public String getCard_count() {
		return card_count;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_name() {
		return owner_name;
	}
}
