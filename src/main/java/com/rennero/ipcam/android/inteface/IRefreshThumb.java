/*
 * Callback taking a device did and a file path to refresh with.
 */
package com.rennero.ipcam.android.inteface;

public interface IRefreshThumb {
	public void refresh(String did, String path);
}
