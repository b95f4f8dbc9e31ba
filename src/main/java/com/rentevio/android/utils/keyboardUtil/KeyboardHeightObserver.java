/*
 * Callback that is given a new keyboard height together with an orientation value.
 */
package com.rentevio.android.utils.keyboardUtil;

public interface KeyboardHeightObserver {

	void onKeyboardHeightChanged(int height, int orientation);

}
