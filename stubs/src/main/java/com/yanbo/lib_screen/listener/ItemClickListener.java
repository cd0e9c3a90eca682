/*
 * Stand-in for lib_screen's ItemClickListener: a click on a row of the device list.
 */
package com.yanbo.lib_screen.listener;

public interface ItemClickListener {
    void onItemAction(int position, Object item);
}
