/*
 * Serializable holder for a list of users: a count, the user list, and a shortcut to the first
 * user's main URL.
 */
package com.talrabex.price.dao;

import java.io.Serializable;
import java.util.List;

public class UserList  implements Serializable {
    private int count;
    private List<AportUser> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<AportUser> getItems() {
        return items;
    }

    public void setItems(List<AportUser> items) {
        this.items = items;
    }

    public String getMainUrl() {
        // Returns the first user's main URL, or "" when the list is empty; items must be set
        // before this is called.
        return !items.isEmpty() ? items.get(0).getMainUrl() : "";
    }
}
