/*
 * Reuses NewItem, the news row type, for each consult the department handled; both the name and
 * the list stay null until set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A consult reply's department: its name and the consults it has handled.
 */
public class ConsultDepartmentEntity implements Serializable {

    private String groupname;
    private List<NewItem> lists;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }
}
