/*
 * Receives click and long-click callbacks carrying the row position and its item.
 */
package com.garbelor.greenservice.ui.adapter2;

public interface ItemListener<T> {
    void onItemClick(int position, T item);
    void onItemLongClick(int position, T item);
}
