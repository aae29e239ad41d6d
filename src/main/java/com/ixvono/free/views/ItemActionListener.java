/*
 * Callback taking one int per item action; AppNetAdapter passes an app uid through it.
 */
package com.ixvono.free.views;

public interface ItemActionListener {
	void onItemAction(int selIndex);
}
