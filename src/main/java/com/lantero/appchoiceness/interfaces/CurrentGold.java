/*
 * Callback contract for receiving the user's current points value as a string.
 */
package com.lantero.appchoiceness.interfaces;

public interface CurrentGold {
	/**
	 * @Description 获取到当前的积分
	 * @param gold
	 */
	public void myCurrentGold(String gold);
}
