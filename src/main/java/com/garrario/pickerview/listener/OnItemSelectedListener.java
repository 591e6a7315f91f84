/*
 * Callback that receives the integer index of a newly selected item.
 */
package com.garrario.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
