/*
 * Tests the menu that the launcher intent opens: its icon toggles, the difficulty buttons and the
 * extras they send, the exit dialog, the rate prompt, and buying ad removal. Each Launch.launch
 * call is one more app start, and the rate prompt counts those starts within a test. A purchase is
 * simulated by passing onActivityResult an intent with RESPONSE_CODE and INAPP_PURCHASE_DATA. The
 * registered billing service offers a buy screen only after setSelling(true).
 */
package br.com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import br.com.pelvirex.util.GeneralDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
		// The labels are compared with English text, so these checks hold only under the default
		// locale.
		assertEquals("Easy", ((Button) menu.findViewById(R.id.easy_button)).getText().toString());
		assertEquals("Normal", ((Button) menu.findViewById(R.id.normal_button)).getText().toString());
		assertEquals("Hard", ((Button) menu.findViewById(R.id.hard_button)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.easy_button).getVisibility());
	}

	@Test
	public void soundAndVibrateIconsToggle() throws Exception {
		Activity menu = Launch.launch();
		View sound = menu.findViewById(R.id.imageSound);
		View vibrate = menu.findViewById(R.id.imageVibrate);

		sound.performClick();
		assertEquals(R.drawable.sound_off, iconOf(menu, R.id.imageSound));
		sound.performClick();
		assertEquals(R.drawable.sound, iconOf(menu, R.id.imageSound));
		vibrate.performClick();
		assertEquals(R.drawable.vibrate_off, iconOf(menu, R.id.imageVibrate));
		vibrate.performClick();
		assertEquals(R.drawable.vibrate, iconOf(menu, R.id.imageVibrate));
	}

	@Test
	public void difficultiesStartTheirBoardsWithTheMenuSettings() throws Exception {
		Activity menu = Launch.launch();
		// Vibration is switched off once, and every difficulty must then send SOUND true and
		// VIBRATE false.
		menu.findViewById(R.id.imageVibrate).performClick();
		int[] buttons = { R.id.easy_button, R.id.normal_button, R.id.hard_button };
		// Easy, Normal and Hard send 3, 8 and 10 pairs; each goes through the ads screen first.
		int[] pairs = { 3, 8, 10 };
		for (int i = 0; i < buttons.length; i++) {
			// The menu stays open, and each click queues one intent; getNextStartedActivity
			// returns them in order.
			menu.findViewById(buttons[i]).performClick();
			Intent game = shadowOf(menu).getNextStartedActivity();
			assertEquals(AdsActivity.class.getName(), game.getComponent().getClassName());
			assertEquals(pairs[i], game.getIntExtra(GameActivity.NUMBER_OF_PAIRS, 0));
			assertTrue(game.getBooleanExtra(GameActivity.SOUND, false));
			assertFalse(game.getBooleanExtra(GameActivity.VIBRATE, true));
		}
	}

	@Test
	public void backAsksToExitAndYesGoesHome() throws Exception {
		Activity menu = Launch.launch();
		// Back does not leave directly; it shows the exit confirmation.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.exit_confirmation_msg), shadowOf(exit).getMessage().toString());

		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dialog's click run before the home intent is read.
		ShadowLooper.idleMainLooper();
		Intent home = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void thirdStartAsksToRateAndYesNeverAsksAgain() throws Exception {
		Launch.launch();
		Launch.launch();
		// The first two starts show no dialog.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		Activity menu = Launch.launch();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.rate_us), shadowOf(rate).getMessage().toString());

		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Yes stores -1 as the start count. The two later launches then show nothing, so the total
		// of shown dialogs stays at 1.
		assertEquals(-1, new GeneralDAO(menu).getStartCount());
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		Launch.launch();
		Launch.launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void notNowStartsTheCountAgain() throws Exception {
		Launch.launch();
		Launch.launch();
		Launch.launch();
		// "Not now" (the neutral button) restarts the count from zero. Starts four and five show
		// nothing, and the sixth, the third since the reset, asks again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Launch.launch();
		Launch.launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Launch.launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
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
		// The purchase screen is requested with code 1001, the code the result below must carry.
		assertEquals(1001, shadowOf(menu).getLastIntentSenderRequest().requestCode);
		// Code 0 with the remove-ads product hides the button and shows a toast. After that, Easy
		// goes straight to GameActivity.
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
		// A result for another product, or for the right product with the nonzero code 7, changes
		// nothing.
		shadowOf(menu).callOnActivityResult(1001, Activity.RESULT_OK, purchase(0, "another_product"));
		shadowOf(menu).callOnActivityResult(1001, Activity.RESULT_OK, purchase(7, "pelvirex_remove_ads"));

		assertEquals(View.VISIBLE, menu.findViewById(R.id.remove_ads_button).getVisibility());
		menu.findViewById(R.id.easy_button).performClick();
		assertEquals(AdsActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a purchase result whose JSON holds only productId.
	 */
	private static Intent purchase(int responseCode, String productId) {
		return new Intent().putExtra("RESPONSE_CODE", responseCode)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from.
	 */
	private static int iconOf(Activity menu, int id) {
		return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
