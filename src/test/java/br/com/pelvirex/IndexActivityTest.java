package br.com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	private static int iconOf(Activity menu, int id) {
		return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
