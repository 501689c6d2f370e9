package com.lantero.appchoiceness.dao;

import com.lantero.appchoiceness.view.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view is started scrolling
 * <p>The onScrollingFinished() method is called when wheel view is stopped scrolling
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */    
    void onScrollingFinished(WheelView wheel);
}
