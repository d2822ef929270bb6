/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), a billing service that no
 * registry serves: its debug switch.
 */
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG = false;
}
