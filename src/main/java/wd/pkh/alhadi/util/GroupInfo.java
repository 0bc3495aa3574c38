package wd.pkh.alhadi.util;

import java.util.ArrayList;

/**
 * One group of a search result: its header text and its ayat.
 */
public class GroupInfo {

    private String name;
    private ArrayList<ChildInfo> ayatList = new ArrayList<ChildInfo>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ChildInfo> getAyatList() {
        return ayatList;
    }

    public void setAyatList(ArrayList<ChildInfo> ayatList) {
        this.ayatList = ayatList;
    }
}
