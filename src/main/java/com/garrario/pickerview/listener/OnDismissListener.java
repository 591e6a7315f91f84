/*
 * Callback that receives an object when a dismissal is reported.
 */
package com.garrario.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
