/*
 * Carries one deck's details as plain fields: identifiers, title, owner, image strings,
 * timestamps, card names, and counters for likes, adds, shares, views and cards. Setters store
 * values as given with no checks, so counters may hold negative numbers and strings may be null.
 */
package com.jaldarix.entities;

public class PopularDeck
{

    /**
     * In this declaration only bmpused_image, created_at, updated_at and owner_name get an
     * initializer of ""; owner_id, deck_title, used_image, deck_id and card_names start null, so
     * their getters return null until set.
     */
    private String owner_id, deck_title, used_image, bmpused_image = "", created_at = "", updated_at = "", owner_name = "", deck_id, card_names;
    /**
     * Only cards_count has an explicit 0, but the other four ints also start at 0 as the Java
     * default for int fields.
     */
    private int liked, added, shared, viewed, cards_count = 0;

    public void setCards_count(int cards_count)
    {
        this.cards_count = cards_count;
    }

    public int getCards_count()
    {
        return cards_count;
    }

    public void setViewed(int viewed)
    {
        this.viewed = viewed;
    }

    public int getViewed()
    {
        return viewed;
    }

    public void setShared(int shared)
    {
        this.shared = shared;
    }

    public int getShared()
    {
        return shared;
    }

    public void setAdded(int added)
    {
        this.added = added;
    }

    public int getAdded()
    {
        return added;
    }

    public void setLiked(int liked)
    {
        this.liked = liked;
    }

    public int getLiked()
    {
        return liked;
    }

    /**
     * card_names is one string, not a list; no splitting or format is enforced here.
     */
    public void setCard_names(String card_names)
    {
        this.card_names = card_names;
    }

    public String getCard_names()
    {
        return card_names;
    }

    public void setDeck_id(String deck_id)
    {
        this.deck_id = deck_id;
    }

    public String getDeck_id()
    {
        return deck_id;
    }

    public void setDeck_title(String deck_title)
    {
        this.deck_title = deck_title;
    }

    public String getDeck_title()
    {
        return deck_title;
    }

    public void setUsed_image(String used_image)
    {
        this.used_image = used_image;
    }

    public String getUsed_image()
    {
        return used_image;
    }

    public void setBmpused_image(String bmpused_image)
    {
        this.bmpused_image = bmpused_image;
    }

    public String getBmpused_image()
    {
        return bmpused_image;
    }

    public void setOwner_id(String owner_id)
    {
        this.owner_id = owner_id;
    }

    public String getOwner_id()
    {
        return owner_id;
    }

    public void setOwner_name(String owner_name)
    {
        this.owner_name = owner_name;
    }

    public String getOwner_name()
    {
        return owner_name;
    }

    public void setUpdated_at(String updated_at)
    {
        this.updated_at = updated_at;
    }

    public String getUpdated_at()
    {
        return updated_at;
    }

    public void setCreated_at(String created_at)
    {
        this.created_at = created_at;
    }

    public String getCreated_at()
    {
        return created_at;
    }
}
