/*
 * Holds two lists of NewActivityInfo in static fields shared by the whole process; the setters
 * keep the passed list itself, not a copy, and both lists read null until set.
 */
package com.telbetia.android.resource;

import java.util.List;

public class NewActivityData {

    public static List<NewActivityInfo> actLists;
    public static List<NewActivityInfo> btnVector;

    public static List<NewActivityInfo> getActLists() {
        return actLists;
    }

    public static void setActLists(List<NewActivityInfo> actLists) {
        NewActivityData.actLists = actLists;
    }

    public static List<NewActivityInfo> getBtnVector() {
        return btnVector;
    }

    public static void setBtnVector(List<NewActivityInfo> btnVector) {
        NewActivityData.btnVector = btnVector;
    }


}
