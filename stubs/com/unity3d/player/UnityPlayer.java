package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player, the engine that loads this plugin: it holds the current activity
 * and, in place of the game's scripts, prints each UnitySendMessage and keeps them in order.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent so far, as "gameObject.method(value)". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String value) {
		String message = gameObject + "." + method + "(" + value + ")";
		System.out.println("UnitySendMessage " + message);
		synchronized (messages) {
			messages.add(message);
		}
	}
}
