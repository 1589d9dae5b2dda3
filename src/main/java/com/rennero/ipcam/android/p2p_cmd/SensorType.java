/*
 * Holds a plain data record with resource ids, an index defaulting to -1 and name "All".
 */
package com.rennero.ipcam.android.p2p_cmd;

import android.content.Context;

public class SensorType {

	public static class T_Base
	{
		public int res_id=0;
		public int res_left=0;
		public int index=-1;
		public String name="All";
		public Context context;
		public int animation;
	}
}
