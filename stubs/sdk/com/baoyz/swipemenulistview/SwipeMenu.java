// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no package registry
// serves: only what MyCollectActivity and MyHistoryActivity call, written from those callers.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row: its items in the order they were added, laid out left to right.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
