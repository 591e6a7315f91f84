/*
 * Gives a wheel indexed access to its items and a reverse lookup of an item's position.
 */
package com.garrario.pickerview.adapter;

/**
 * 滚轮adapter
 * <p/>
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T object);
}
