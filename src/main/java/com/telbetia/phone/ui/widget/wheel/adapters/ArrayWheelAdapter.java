/*
 * Gives wheel items as text from an array: the count is the array length, CharSequence elements
 * are returned as they are and other elements through toString.
 */
package com.telbetia.phone.ui.widget.wheel.adapters;

import android.content.Context;

/**
 * 数组适配器: one plain text item per array element.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    /**
     * The array is kept by reference, not copied.
     */
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes and null elements give null.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item == null ? null : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
