package com.wellbia.xigncode;

/**
 * Stand-in for the callback type of the XIGNCODE anti-cheat client, a licensed service.
 */
public class XigncodeClientSystem {
	public interface Callback {
		void OnHackDetected(int code, String key);

		void OnLog(String log);

		int SendPacket(byte[] packet);
	}
}
