/*
 * Stand-in for the phone's Nokia UI API, which no registry serves here: the emulator has no
 * vibration motor, so startVibra lets Game's call run and does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void startVibra(int frequency, long duration) {
	}
}
