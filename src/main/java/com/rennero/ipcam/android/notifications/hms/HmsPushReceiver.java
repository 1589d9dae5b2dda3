/*
 * Empty public class in the HMS notifications package, with no members.
 */
package com.rennero.ipcam.android.notifications.hms;

public class HmsPushReceiver {
}
