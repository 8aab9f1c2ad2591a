/*
 * Plays memory games through the real screens. Each test starts from the menu and passes the ads
 * screen. It then taps cards by sending touches at their centres and drawing frames onto an
 * offscreen canvas until no card animates. Reflection reads GameView's private card grid and media
 * players, so a test can pick face-down cards of the same or of different animals. Moving the
 * system clock forward lets a shown pair resolve. The tests check how matches and misses behave,
 * board sizes, the result dialog and stored records, and whether sound and vibration follow the
 * menu toggles.
 */
package br.com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelvirex.model.Card;
import br.com.pelvirex.model.CardType;
import br.com.pelvirex.model.CardsSetFactory;
import br.com.pelvirex.util.HighScoreDAO;
import br.com.pelvirex.view.GameView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** GameView reads the clock itself: instrumenting it puts it on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "br.com.pelvirex.view")
public class GameViewTest {

	/**
	 * Each startGame call replaces both fields, so a test that starts a second game acts on the
	 * new activity and view.
	 */
	private Activity game;
	private GameView view;
	/**
	 * draw() only needs somewhere to paint; the tests read card state, never pixels.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

	/** Starts a game from the menu as a user does: toggles, a difficulty, then Skip on the ads screen. */
	private void startGame(int button, int... toggles) throws Exception {
		Activity menu = Launch.launch();
		for (int toggle : toggles) {
			menu.findViewById(toggle).performClick();
		}
		menu.findViewById(button).performClick();
		Activity ads = Robolectric.buildActivity(AdsActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		// Three seconds of looper time is when the ads screen shows Skip, so the click reaches a
		// visible button.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ads.findViewById(R.id.skip).performClick();
		game = Robolectric.buildActivity(GameActivity.class, shadowOf(ads).getNextStartedActivity()).setup().get();
		// The GameView is read as the first child of the activity's content frame.
		view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Reads a private GameView field by name; a renamed field makes this throw
	 * NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		Field field = GameView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}

	private Card[][] board() throws Exception {
		return (Card[][]) field("cards");
	}

	/**
	 * Flattens the grid column by column, so index 0 is the first card of the first column.
	 */
	private List<Card> cards() throws Exception {
		List<Card> list = new ArrayList<Card>();
		for (Card[] column : board()) {
			for (Card card : column) {
				list.add(card);
			}
		}
		return list;
	}

	/**
	 * Returns the first face-down card other than card whose id equals card's id when sameAnimal
	 * is true, or differs from it when false. With card null it returns the first face-down card.
	 * It returns null when nothing fits, for example once every card is face up.
	 */
	private Card other(Card card, boolean sameAnimal) throws Exception {
		for (Card other : cards()) {
			if (other != card && !other.isFront() && (card == null || (other.getId() == card.getId()) == sameAnimal)) {
				return other;
			}
		}
		return null;
	}

	/** Draws frames, as the screen does, until no card is turning. */
	private void frames() throws Exception {
		// The do-while draws at least one frame even when a tap starts no turn. The loop ends only
		// when no card reports isAnimating.
		do {
			view.draw(canvas);
		} while (cards().stream().anyMatch(Card::isAnimating));
	}

	private void tap(Card card) throws Exception {
		// The touch lands at the card's centre: a card at x 10 with width 100 is touched at x 60.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				card.getDefaultXPos() + card.getDefaultWidth() / 2f,
				card.getDefaultYPos() + card.getDefaultHeight() / 2f, 0));
		frames();
	}

	/** Lets the showing time pass, then draws until the pair is resolved. */
	private void showingTimePasses() throws Exception {
		// Moving the clock forward 1.1 s lets the view, on its next frames, turn a miss back face
		// down or keep a pair face up.
		ShadowSystemClock.advanceBy(1100, TimeUnit.MILLISECONDS);
		frames();
	}

	/** One turn: two face-down cards, of one animal for a pair, of two for a miss. */
	private void playTurn(boolean pair) throws Exception {
		// The first face-down card, then one of the same animal for a pair or of another animal
		// for a miss.
		Card first = other(null, false);
		tap(first);
		tap(other(first, pair));
		showingTimePasses();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void pairsStayUpMissesFlipBackAndTouchWaitsForThePair() throws Exception {
		startGame(R.id.easy_button);
		// first is the grid's first card; second is of another animal; third is of first's animal.
		Card first = cards().get(0);
		Card second = other(first, false);
		Card third = other(first, true);
		tap(first);
		tap(second);
		// While two cards are showing, a third tap is ignored, so third stays face down.
		tap(third);
		assertFalse(third.isFront());
		assertTrue(first.isFront() && second.isFront());
		// The miss between first and second turns both back face down.
		showingTimePasses();
		assertFalse(first.isFront() || second.isFront());

		// first and third are of one animal, so this pair stays face up.
		tap(first);
		tap(third);
		showingTimePasses();
		assertTrue(first.isFront() && third.isFront());
		playTurn(true);
		playTurn(true);
		assertTrue(cards().stream().allMatch(Card::isFront));
		// Every attempt counts as a turn: one miss plus three pairs gives 4.
		assertEquals(game.getString(R.string.turns) + " 4", text(ShadowDialog.getLatestDialog(), R.id.textViewTurns));
	}

	@Test
	public void boardsHoldTheirPairsAndEasyHoldsThreeAnimals() throws Exception {
		int[] buttons = { R.id.easy_button, R.id.normal_button, R.id.hard_button };
		// Columns by rows: 2×3 holds 6 cards (3 pairs), 4×4 holds 16 (8 pairs), 4×5 holds 20 (10
		// pairs). These match the pair counts the menu sends.
		int[][] sizes = { { 2, 3 }, { 4, 4 }, { 4, 5 } };
		for (int i = 0; i < buttons.length; i++) {
			startGame(buttons[i]);
			assertEquals(sizes[i][0], board().length);
			assertEquals(sizes[i][1], board()[0].length);
		}

		CardsSetFactory factory = new CardsSetFactory(RuntimeEnvironment.getApplication().getAssets());
		// Twenty boards are built straight from the factory; 3 pairs must give 3 distinct card
		// types, so no animal fills two pairs.
		for (int board = 0; board < 20; board++) {
			Set<CardType> animals = new HashSet<CardType>();
			for (Card card : factory.createRandomListOfCard(3)) {
				animals.add(card.getCardType());
			}
			assertEquals(3, animals.size());
		}
	}

	@Test
	public void resultShowsTimeTurnsAndTrophiesOnlyForRecordsBeaten() throws Exception {
		// A first easy game with no records yet: three pairs in three turns sets both records.
		startGame(R.id.easy_button);
		playTurn(true);
		playTurn(true);
		playTurn(true);
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertEquals(game.getString(R.string.new_high_score), text(result, R.id.textViewTitle));
		assertEquals(game.getString(R.string.time) + " 2s", text(result, R.id.textViewTime));
		assertEquals(game.getString(R.string.turns) + " 3", text(result, R.id.textViewTurns));
		assertEquals(View.VISIBLE, result.findViewById(R.id.imageViewTimeTrophy).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.imageViewTurnsTrophy).getVisibility());
		HighScoreDAO records = new HighScoreDAO(game);
		// Records are kept per pair count: easy (3) now has both, while normal (8) still reports
		// -1 for no record.
		long bestTime = records.getMemoryGameBestTime(3);
		assertEquals(2, bestTime / 1000);
		assertEquals(3, records.getMemoryGameBestTurns(3));
		assertEquals(-1, records.getMemoryGameBestTurns(8));
		// The dialog's button finishes the game and starts the ads screen again with the same 3
		// pairs.
		result.findViewById(R.id.button).performClick();
		assertTrue(game.isFinishing());
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(AdsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra(GameActivity.NUMBER_OF_PAIRS, 0));

		// A second easy game adds one miss: 4 turns and no faster time. It beats no record, so the
		// title changes, both trophies hide, the best values are shown and the stored records stay
		// the same.
		startGame(R.id.easy_button);
		playTurn(false);
		playTurn(true);
		playTurn(true);
		playTurn(true);
		result = ShadowDialog.getLatestDialog();
		assertNotEquals(game.getString(R.string.new_high_score), text(result, R.id.textViewTitle));
		assertEquals(game.getString(R.string.best_time) + " 2s", text(result, R.id.textViewBestTime));
		assertEquals(game.getString(R.string.best_turns) + " 3", text(result, R.id.textViewBestTurns));
		assertEquals(View.GONE, result.findViewById(R.id.imageViewTimeTrophy).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.imageViewTurnsTrophy).getVisibility());
		assertEquals(bestTime, records.getMemoryGameBestTime(3));
		assertEquals(3, records.getMemoryGameBestTurns(3));
	}

	/**
	 * True only while the named player field's shadow is in the STARTED state.
	 */
	private boolean started(String player) throws Exception {
		return shadowOf((MediaPlayer) field(player)).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void soundsAndVibrationsFollowTheMenuSettings() throws Exception {
		// Gives every data source a 10 000 ms duration and no preparation delay, so the shadow
		// players can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		startGame(R.id.easy_button);
		Vibrator vibrator = game.getSystemService(Vibrator.class);
		// A miss plays the close sound and vibrates for 150 ms.
		playTurn(false);
		assertTrue(started("closeMediaPlayer"));
		assertEquals(150, shadowOf(vibrator).getMilliseconds());

		Card first = other(null, false);
		// The player field's name is the animal's enum name in lower case followed by
		// "MediaPlayer".
		String animal = first.getCardType().name().toLowerCase() + "MediaPlayer";
		assertFalse(started(animal));
		// The animal's sound plays only once its pair is matched.
		playTurn(true);
		assertTrue(started(animal));
		playTurn(true);
		// Applause waits for the last pair, which also vibrates for 400 ms.
		assertFalse(started("applauseMediaPlayer"));
		playTurn(true);
		assertTrue(started("applauseMediaPlayer"));
		assertEquals(400, shadowOf(vibrator).getMilliseconds());

		// Clicking both icons turns sound and vibration off, so the players stay PREPARED, never
		// started, and the vibrator stays idle.
		startGame(R.id.easy_button, R.id.imageSound, R.id.imageVibrate);
		vibrator = game.getSystemService(Vibrator.class);
		playTurn(false);
		playTurn(true);
		playTurn(true);
		playTurn(true);
		for (String player : new String[] { "closeMediaPlayer", "applauseMediaPlayer" }) {
			assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf((MediaPlayer) field(player)).getState());
		}
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
