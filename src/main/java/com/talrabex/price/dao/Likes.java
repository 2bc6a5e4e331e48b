/*
 * Plain holder for a likes result: a count, an item array and a summary string, with no logic.
 */
package com.talrabex.price.dao;

public class Likes
{
    /**
     * Set independently of items, so nothing here keeps it equal to items.length.
     */
    private int count;
    private Items[] items;
    private String summary;

    public int getCount()
    {
        return count;
    }

    public Items[] getItems()
    {
        return items;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setItems(Items[] items)
    {
        this.items = items;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public final class Items
    {
    }
}
