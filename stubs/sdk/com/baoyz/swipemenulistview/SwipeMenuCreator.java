// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no package registry
// serves: only what MyCollectActivity and MyHistoryActivity call, written from those callers.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one row. SwipeMenuListView calls it every time a row is bound.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
