/*
 * Callbacks that report a per-index delay, a total delay, and an acceleration type with its
 * effect.
 */
package com.cyvolio.xlgameass.vpn;

public interface GameDelayListener {
	
	  void onGameDelayChanged(int index, int delayTime); 
	  void onTotalDelayChanged(int delayTime);
	  void onAccEffect(int accType, int accEffect);
	
}
