package br.com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Test
	public void launcherIntentOpensTheMenu() throws Exception {
		Launch.registerBillingService();
		Activity menu = Launch.launch();

		assertTrue(menu instanceof IndexActivity);
		assertEquals(R.drawable.sound, iconOf(menu, R.id.imageSound));
		assertEquals(R.drawable.vibrate, iconOf(menu, R.id.imageVibrate));
		assertEquals("Easy", ((Button) menu.findViewById(R.id.easy_button)).getText().toString());
		assertEquals("Normal", ((Button) menu.findViewById(R.id.normal_button)).getText().toString());
		assertEquals("Hard", ((Button) menu.findViewById(R.id.hard_button)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.easy_button).getVisibility());
	}

	@Test
	public void removeAdsUnpaidStartsNothing() throws Exception {
		Launch.registerBillingService();
		Activity menu = Launch.launch();
		View removeAds = menu.findViewById(R.id.remove_ads_button);
		assertEquals(View.VISIBLE, removeAds.getVisibility());

		removeAds.performClick();
		assertNull(shadowOf(menu).getLastIntentSenderRequest());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(View.VISIBLE, removeAds.getVisibility());
	}

	@Test
	public void boughtRemoveAdsHidesTheButtonAndSkipsTheAds() throws Exception {
		Launch.registerBillingService().setSelling(true);
		Activity menu = Launch.launch();
		View removeAds = menu.findViewById(R.id.remove_ads_button);

		removeAds.performClick();
		assertEquals(1001, shadowOf(menu).getLastIntentSenderRequest().requestCode);
		shadowOf(menu).callOnActivityResult(1001, Activity.RESULT_OK, purchase(0, "pelvirex_remove_ads"));

		assertEquals(View.GONE, removeAds.getVisibility());
		assertEquals(menu.getString(R.string.ads_removed), ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.easy_button).performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherProductOrFailedPurchaseKeepsTheAds() throws Exception {
		Launch.registerBillingService().setSelling(true);
		Activity menu = Launch.launch();
		shadowOf(menu).callOnActivityResult(1001, Activity.RESULT_OK, purchase(0, "another_product"));
		shadowOf(menu).callOnActivityResult(1001, Activity.RESULT_OK, purchase(7, "pelvirex_remove_ads"));

		assertEquals(View.VISIBLE, menu.findViewById(R.id.remove_ads_button).getVisibility());
		menu.findViewById(R.id.easy_button).performClick();
		assertEquals(AdsActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	private static Intent purchase(int responseCode, String productId) {
		return new Intent().putExtra("RESPONSE_CODE", responseCode)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
	}

	private static int iconOf(Activity menu, int id) {
		return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
