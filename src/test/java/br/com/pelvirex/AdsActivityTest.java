/*
 * Drives the menu to the ads screen and checks its timed reveal. With sound switched off and Hard
 * chosen, the menu starts AdsActivity, which first shows only the spinner, then the web page after
 * 1.5 s of main-looper time, and after 3 s hides the spinner and shows Skip. Skip must then start
 * GameActivity with the menu's extras unchanged.
 */
package br.com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

	@Test
	public void adShowsThenSkipOpensTheGameWithTheSameExtras() throws Exception {
		// The billing service is registered before the menu starts because IndexActivity binds it
		// while starting.
		Launch.registerBillingService();
		Activity menu = Launch.launch();
		// One click turns sound off, so the final checks expect SOUND false while VIBRATE keeps
		// its default, true.
		menu.findViewById(R.id.imageSound).performClick();
		menu.findViewById(R.id.hard_button).performClick();
		Intent toAds = shadowOf(menu).getNextStartedActivity();
		assertEquals(AdsActivity.class.getName(), toAds.getComponent().getClassName());

		Activity ads = Robolectric.buildActivity(AdsActivity.class, toAds).setup().get();
		View spinner = ads.findViewById(R.id.progressBar);
		View page = ads.findViewById(R.id.webView);
		View skip = ads.findViewById(R.id.skip);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.GONE, skip.getVisibility());

		// The main looper is paused, so the ads screen's delayed steps run only when the test
		// moves its clock forward. At 1.5 s the page is shown but Skip is still hidden.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, skip.getVisibility());

		// A second 1.5 s brings the total to 3 s, when the spinner hides and Skip appears.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, skip.getVisibility());

		skip.performClick();
		Intent toGame = shadowOf(ads).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), toGame.getComponent().getClassName());
		// Hard sends 10 pairs.
		assertEquals(10, toGame.getIntExtra(GameActivity.NUMBER_OF_PAIRS, 0));
		assertFalse(toGame.getBooleanExtra(GameActivity.SOUND, true));
		assertTrue(toGame.getBooleanExtra(GameActivity.VIBRATE, false));
	}
}
