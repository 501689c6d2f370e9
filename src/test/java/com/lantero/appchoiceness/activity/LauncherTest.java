/*
 * Drives the first-run guide in WelcomeActivity through Robolectric. It checks the pager's three
 * pages and the dot images that follow the current page. The bottom and top buttons move forward
 * and back, and the open button on the last page starts MyTabHost and finishes the guide. A second
 * build of WelcomeActivity in the same test must go straight to the tabs, so completing the guide
 * leaves state that outlives the first instance.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

	/**
	 * Returns the drawable resource id the dot ImageView was created from, read through its
	 * Robolectric shadow, so the test can tell which image each dot currently shows.
	 */
	private static int dot(WelcomeActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunGuideLeadsToTheTabsOnce() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("First screen:\n" + texts(a.getWindow().getDecorView()));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.page2, dot(a, R.id.iv_page1));

		a.findViewById(R.id.pageViewBottomButton).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Moving to index 1 swaps the dots: iv_page1 changes from the page2 drawable to page1, and
		// iv_page2 now shows page2.
		assertEquals(R.drawable.page1, dot(a, R.id.iv_page1));
		assertEquals(R.drawable.page2, dot(a, R.id.iv_page2));
		a.findViewById(R.id.pageViewTopButton).performClick();
		assertEquals(0, pager.getCurrentItem());

		a.findViewById(R.id.pageViewBottomButton).performClick();
		a.findViewById(R.id.pageViewBottomButton).performClick();
		assertEquals(2, pager.getCurrentItem());
		a.findViewById(R.id.pageview_open).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyTabHost.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		// the next start goes straight to the tabs
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MyTabHost.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
