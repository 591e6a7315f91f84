package com.garrario.pickerview.adapter;

/**
 * 数字滚轮adapter：依次给出 minValue 到 maxValue（含）的整数
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return minValue + index;
    }

    @Override
    public int indexOf(Integer object) {
        return object - minValue;
    }
}
