/*
 * Plain holder for a total count, an item list, and query and cursor strings that start empty.
 */
package com.garbelor.greenservice.ui.adapter2;

import java.util.ArrayList;

public class PageData<T> {
    public int total;
    public ArrayList<T> items;
    public String query = "";
    public String cursor = "";
}
