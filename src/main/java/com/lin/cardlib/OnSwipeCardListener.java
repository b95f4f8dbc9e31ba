/*
 * Callback contract for swipeable cards: reports drag offsets and swipe outcomes, and adds or
 * removes items of type T.
 */
package com.lin.cardlib;

import androidx.recyclerview.widget.RecyclerView;

public interface OnSwipeCardListener<T> {

    void onSwiping(RecyclerView.ViewHolder viewHolder, float dx, float dy, int hotY);

    void onSwipedClear();

    void add(T positon);

    T remove(int position, int direction);

    void onSwipedOut(RecyclerView.ViewHolder viewHolder, T data, int direction);

    void onSwipeCancel(RecyclerView.ViewHolder viewHolder);
}
