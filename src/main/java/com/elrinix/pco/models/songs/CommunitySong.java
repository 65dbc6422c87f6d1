/*
 * Models a song result with authors, CCLI key names, lyrics and chord-sheet flags, and a title.
 * The class has setters for all of these, but apart from getType their values are read back only
 * through toString. It is not Parcelable, and setParent ignores its argument, so no parent id is
 * stored.
 */
package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class CommunitySong extends BaseModel
{
    private String type;
    /**
     * Mirrors the BaseModel id; setId keeps the two in step.
     */
    private int id;
    private String authors;
    /**
     * Starts as an empty list; setCcliKeys replaces the list object itself.
     */
    private List<CcliKey> ccliKeys = new ArrayList<>();
    private boolean hasChordSheet;
    private boolean hasLyrics;
    private String title;

    @Override
    public String getType()
    {
        return type;
    }

    public void setAuthors(String authors)
    {
        this.authors = authors;
    }

    public void setCcliKeys(List<CcliKey> ccliKeys)
    {
        this.ccliKeys = ccliKeys;
    }

    public void setHasChordSheet(boolean hasChordSheet)
    {
        this.hasChordSheet = hasChordSheet;
    }

    public void setHasLyrics(boolean hasLyrics)
    {
        this.hasLyrics = hasLyrics;
    }

    /**
     * Sets the BaseModel id first and then the local copy, so both hold the same value.
     */
    public void setId(int id)
    {
        super.setId(id);
        this.id = id;
    }

    /**
     * Unlike Arrangement and Key, this accepts a parent without recording anything from it.
     */
    @Override
    public void setParent(Parent parent)
    {
        // No implementation
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "CommunitySong{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", authors='" + authors + '\'' +
                ", ccliKeys=" + ccliKeys +
                ", hasChordSheet=" + hasChordSheet +
                ", hasLyrics=" + hasLyrics +
                ", title='" + title + '\'' +
                '}';
    }
}
