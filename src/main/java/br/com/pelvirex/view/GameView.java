/*
 * Runs a card-matching game inside a custom View. Each size change starts a round through
 * changeState(Playing), which resets counters, loads a scaled random background, lays the cards
 * out in a grid and loads their sounds. onDraw draws, calls update, sleeps 20 ms and invalidates
 * itself, so game logic runs frame by frame on the UI thread. The touch listener only records
 * coordinates; update flips the touched card, compares pairs and acts on the result once the
 * second card's flip animation reports back through animationFinished. After the last pair, the
 * time and turns are checked against HighScoreDAO records and shown in a dialog.
 */
package br.com.pelvirex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelvirex.AdsActivity;
import br.com.pelvirex.GameActivity;
import br.com.pelvirex.R;
import br.com.pelvirex.animation.AnimationListener;
import br.com.pelvirex.model.Card;
import br.com.pelvirex.model.CardType;
import br.com.pelvirex.model.CardsSetFactory;
import br.com.pelvirex.util.GameBitmapFactory;
import br.com.pelvirex.util.GameFormater;
import br.com.pelvirex.util.HighScoreDAO;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameView extends View implements AnimationListener{
	
	/**
	 * update handles touches and pairing only in Playing; ShowingResult freezes the board while
	 * the dialog is up.
	 */
	private enum GameState{
		Playing, ShowingResult; 
	}
	
	private Activity activity;
	private Dialog dialog;
	private Vibrator vibrator;
	private Paint paint;
	private Bitmap backgroundBitmap;
	private Card firstCardTouched, secondCardTouched;
	private CardsSetFactory animalCardSetFactory;
	private Card[][] cards;
	private Set<CardType> cardsTypeSet;
	private int numberOfPairs;
	private int turns;
	private long startTime;
	private long totalTime;
	private boolean sound, vibrate;
	private int xMax, yMax; // max elements of the x and y axis of the draw area 
	private MediaPlayer catMediaPlayer, dogMediaPlayer, duckMediaPlayer, owlMediaPlayer, pigMediaPlayer,
	lambMediaPlayer, monkeyMediaPlayer, lionMediaPlayer, elephantMediaPlayer, frogMediaPlayer, closeMediaPlayer, applauseMediaPlayer;
	private ImageView timeTrophyImageView, turnsTrophyImageView;
	private TextView yourTimeTextView, yourBestTimeTextView, yourTurnsTextView, yourBestTurnsTextView, titleTextView;
	/**
	 * animationFinishedTime stays -1 until the second card's animation ends; showingResultTime is
	 * how many milliseconds the pair stays visible before the result is applied.
	 */
	private long animationFinishedTime, showingResultTime = 1000;
	/**
	 * True from the moment a second card is chosen until the result is applied, so touches made
	 * meanwhile are not recorded.
	 */
	private boolean disableTouch;
	private boolean pairFound;
	/**
	 * update runs every frame, so this flag makes the animal sound and the shaking start once per
	 * found pair.
	 */
	private boolean soundPlayed;
	/**
	 * Set to -1 after a card turns; -1 lies outside the view's 0..xMax and 0..yMax coordinates.
	 */
	private float touchedX=0;
	private float touchedY=0; 
	private int numberOfPairsFound;
	private boolean noAds;
	
	private GameState gameState;
	
	public GameView(Activity activity, int numberOfPairs, boolean sound, boolean vibrate, boolean noAds) {
		super(activity);
		this.numberOfPairs = numberOfPairs;
		this.sound = sound;
		this.vibrate = vibrate;
		this.activity = activity;
		this.noAds = noAds;
		
		gameState = GameState.Playing;
		
		paint = new Paint();
		animalCardSetFactory = new CardsSetFactory(activity.getAssets());
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		loadDialog();
		
		// The listener returns false and records only the position; the card is chosen on the next
		// update.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(!disableTouch){
					touchedX = event.getX();
					touchedY = event.getY();
				}
				return false;
			}
		});
	}
	
	/**
	 * Resets the per-round counters and the selection; changeState(Playing) calls it before the
	 * cards are built.
	 */
	public void initVariables(){
		numberOfPairsFound = 0;
		turns = 0;
		animationFinishedTime = -1;
		disableTouch = false;
		pairFound = false;
		soundPlayed = false;
		firstCardTouched = null;
		secondCardTouched = null;
	}
	
	/**
	 * Builds the result dialog once, in the constructor. changeState(ShowingResult) fills its text
	 * views later, and because it is not cancelable, the player leaves it only through its button.
	 */
	public void loadDialog(){
	       
		  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		  LayoutInflater inflater = activity.getLayoutInflater();
		  View dialogView = inflater.inflate(R.layout.dialog_layout, null);
		  Button buttonPlayAgain = dialogView.findViewById(R.id.button);
		  buttonPlayAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Play-again starts GameActivity or AdsActivity depending on noAds, copies this
				// activity's extras into the intent, then finishes this activity.
				Intent intent;
				if(noAds)
					intent = new Intent(GameView.this.activity, GameActivity.class);
				else
					intent = new Intent(GameView.this.activity, AdsActivity.class);
				
				intent.putExtras(GameView.this.activity.getIntent().getExtras());
				GameView.this.activity.startActivity(intent);
				
				GameView.this.dialog.cancel();
				GameView.this.activity.finish();
			}
		});
		  
		titleTextView = dialogView.findViewById(R.id.textViewTitle); 
		yourTimeTextView = dialogView.findViewById(R.id.textViewTime);	        
		yourBestTimeTextView = dialogView.findViewById(R.id.textViewBestTime);
		yourTurnsTextView = dialogView.findViewById(R.id.textViewTurns);
		yourBestTurnsTextView = dialogView.findViewById(R.id.textViewBestTurns);
		timeTrophyImageView = dialogView.findViewById(R.id.imageViewTimeTrophy);
		turnsTrophyImageView = dialogView.findViewById(R.id.imageViewTurnsTrophy);

		builder.setView(dialogView);
		dialog = builder.create();
		dialog.setCancelable(false);

	}
	
	/**
	 * Creates a player only for types in cardsTypeSet, so it must run after createSetOfCards.
	 * Other animal players stay null, which playMedia and releaseMedia skip. If one create throws,
	 * the players after it are not created.
	 */
	public void loadSounds(){
		
		try {
			if(cardsTypeSet.contains(CardType.CAT))
				catMediaPlayer = MediaPlayer.create(activity, R.raw.cat);
			
			if(cardsTypeSet.contains(CardType.DOG))
				dogMediaPlayer = MediaPlayer.create(activity, R.raw.dog);
			
			if(cardsTypeSet.contains(CardType.DUCK))
				duckMediaPlayer = MediaPlayer.create(activity, R.raw.duck);
			
			if(cardsTypeSet.contains(CardType.OWL))
				owlMediaPlayer = MediaPlayer.create(activity, R.raw.owl);
			
			if(cardsTypeSet.contains(CardType.PIG))
				pigMediaPlayer = MediaPlayer.create(activity, R.raw.pig);
			
			if(cardsTypeSet.contains(CardType.LAMB))
				lambMediaPlayer = MediaPlayer.create(activity, R.raw.lamb);
			
			if(cardsTypeSet.contains(CardType.MONKEY))
				monkeyMediaPlayer = MediaPlayer.create(activity, R.raw.monkey);
			
			applauseMediaPlayer = MediaPlayer.create(activity, R.raw.applause);
			closeMediaPlayer = MediaPlayer.create(activity, R.raw.close);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires cards to be non-null, as onSizeChanged checks. Sets sound to false, so playMedia
	 * does nothing afterwards.
	 */
	public void releaseResources(){
		
		releaseMedia(catMediaPlayer);
		releaseMedia(dogMediaPlayer);
		releaseMedia(duckMediaPlayer);
		releaseMedia(owlMediaPlayer);
		releaseMedia(pigMediaPlayer);
		releaseMedia(lambMediaPlayer);
		releaseMedia(monkeyMediaPlayer);
		releaseMedia(lionMediaPlayer);
		releaseMedia(elephantMediaPlayer);
		releaseMedia(frogMediaPlayer);
		releaseMedia(applauseMediaPlayer);
		releaseMedia(closeMediaPlayer);
		
		if(backgroundBitmap!=null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		
		// Uses cards[0].length for every column; the array built in createSetOfCards is
		// rectangular.
		for(int i=0; i<cards.length; i++)
			for(int k=0; k<cards[0].length; k++){
				if(cards[i][k]!=null){
					cards[i][k].releaseResourcesAndDestroy();
					cards[i][k] = null;
				}
			}
		
		sound=false;
	}
	
	public void releaseMedia(MediaPlayer player){
		
		if(player!=null)
			player.release();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		

		// The source is the whole bitmap and the destination is its own size, which
		// createBackGround already scaled to xMax by yMax.
		canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), paint);

		for(int i=0; i<cards.length; i++){
			for(int k=0; k<cards[0].length; k++){
				cards[i][k].draw(canvas, paint);
			}
		}
		
		// Updating, sleeping 20 ms and invalidating gives at most about 50 frames per second. Any
		// interruption is ignored, and the next frame is still requested.
		try { 
			update();
			Thread.sleep(20);
		} catch (InterruptedException e) {
			
		}
		
		invalidate();
	}
	
	/**
	 * Advances the game by one frame. It flips a touched card, and with two cards chosen it waits
	 * for animationFinished before keeping or turning back the pair.
	 */
	private void update(){
		
		if(gameState==GameState.Playing){
			for(int i=0; i<cards.length; i++){
				for(int k=0; k<cards[0].length; k++){
					
					// A card turns only when it is hit, still shows its back and is not in the
					// middle of an animation.
					if(cards[i][k].collidesWith(touchedX, touchedY) && !cards[i][k].isFront() && !cards[i][k].isAnimating()){
						
						cards[i][k].turnFront();
						touchedX = touchedY = -1;
						
						// The first hit becomes the first selection; the second is compared by
						// getId, blocks further touches and counts as one turn whether or not it
						// matches.
						if(firstCardTouched==null)
							firstCardTouched = cards[i][k];
						else{
							secondCardTouched = cards[i][k];
							disableTouch = true;
							
							if(firstCardTouched.getId()==secondCardTouched.getId()){
								pairFound = true;
								numberOfPairsFound++;
							}
							else
								pairFound=false;
							
							turns++;
						}
					}
					cards[i][k].update();
				}
			}

			// Positive only once the second card's animation has finished; see animationFinished.
			if(animationFinishedTime>0){
				if(firstCardTouched.isFront() && secondCardTouched.isFront()){
					
					// If the animation ended at time t, the result is applied on the first frame
					// after t+1000 ms.
					if((System.currentTimeMillis()-animationFinishedTime>showingResultTime)){
						
						// A match stays face up; it stops shaking, the selection clears and touch
						// is re-enabled. The last pair switches to ShowingResult.
						if(pairFound){
							firstCardTouched.stopShaking();
							secondCardTouched.stopShaking();
							firstCardTouched = null;
							secondCardTouched = null;
							pairFound = false;
							disableTouch = false;
							soundPlayed = false;
							
							if(numberOfPairsFound==numberOfPairs){
								for(int i=0; i<cards.length; i++)
									for(int k=0; k<cards[0].length; k++)
										cards[i][k].stopShaking();
								changeState(GameState.ShowingResult);
							}
							
						}else{
							
							// A mismatch turns both cards back but keeps the selection. When the
							// second card's turn-back animation ends, animationFinished stamps the
							// time again and the branch at the end clears the selection.
							if(vibrate)
								vibrator.vibrate(150);
							
							playMedia(closeMediaPlayer);
							firstCardTouched.turnBack();
							secondCardTouched.turnBack();
						}
						// Reset so this result is applied only once.
						animationFinishedTime = -1;
					}
					// This also runs on the frames before the delay runs out, so the sound and
					// shaking start as soon as the match is seen.
					if(pairFound){
						if(!soundPlayed){
							playAnimalSound();
							soundPlayed = true;
							if(numberOfPairsFound!=numberOfPairs){
								if(vibrate)
									vibrator.vibrate(150);
								firstCardTouched.startShaking();
								secondCardTouched.startShaking();
							}else{ // all pairs found: every card shakes and the total time is taken
								if(vibrate)
									vibrator.vibrate(400);
								for(int i=0; i<cards.length; i++)
									for(int k=0; k<cards[0].length; k++)
										cards[i][k].startShaking();
								// The total time is taken when the last match is seen, before the
								// 1000 ms display delay.
								totalTime = System.currentTimeMillis()-startTime;
							}
						}
					}
					
				}else if(!firstCardTouched.isFront() && !secondCardTouched.isFront()){ // it was to fast, the cards returned to the back and a pair wasn't found
					// Touch is re-enabled and the timer cleared, so the next touch starts a fresh
					// pair.
					firstCardTouched = null;
					secondCardTouched = null;
					disableTouch = false;
					animationFinishedTime = -1;
				}
			}
		}
	}
	
	/**
	 * Chooses the sound from the first card's type; types without a player, and the default case,
	 * play nothing.
	 */
	public void playAnimalSound(){
		
		switch (firstCardTouched.getCardType()) {
			case CAT:
				playMedia(catMediaPlayer);
				break;
			case DOG:
				playMedia(dogMediaPlayer);
				break;
			case DUCK:
				playMedia(duckMediaPlayer);
				break;
			case OWL:
				playMedia(owlMediaPlayer);
				break;
			case PIG:
				playMedia(pigMediaPlayer);
				break;
			case LAMB:
				playMedia(lambMediaPlayer);
				break;
			case MONKEY:
				playMedia(monkeyMediaPlayer);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Plays only when the player exists and sound is on.
	 */
	public void playMedia(MediaPlayer player){
		
		if(player!=null)
			if(sound)
				player.start();	
	}
	
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) { 
		
		// xMax and yMax are the last pixel indexes, e.g. a width of 720 gives 719.
		xMax = w-1; 
	    yMax = h-1;
	    // The last game's players, bitmaps and cards are released; sound stays as set.
	    if(cards!=null){
	    	// releaseResources turns sound off, so the setting is saved and restored around it.
	    	boolean soundSetting = sound;
	    	releaseResources();
	    	sound = soundSetting;
	    }
	    // Every size change starts a new round and discards the current progress.
	    changeState(GameState.Playing);
	} 
	
	/**
	 * Picks a random image from "backgrounds" and stretches it to xMax by yMax. On IOException the
	 * error is printed and the bitmap is not replaced.
	 */
	private void createBackGround(){
		
		try {
			backgroundBitmap = GameBitmapFactory.getRadomBackgroundBitmap(activity.getAssets());
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, xMax, yMax, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the board from the factory's random list. Only 6, 12, 16 and 20 cards, that is 3, 6,
	 * 8 or 10 pairs, get a grid; other counts leave columns and rows at 0.
	 */
	private void createSetOfCards(){
		
		List<Card> cardsList = animalCardSetFactory.createRandomListOfCard(numberOfPairs);
		cardsTypeSet = new HashSet<CardType>();
		
	    int columns=0, rows=0;
		
		switch(numberOfPairs*2){
		
			case 6:
				columns = 2;
				rows = 3;
				break;
			case 12:
				columns = 3;
				rows = 4;
				break;
			case 16:
				columns = 4;
				rows = 4;
				break;
			case 20:
				columns = 4;
				rows = 5;
				break;
		}
		
		// cards are square; the gap between them gets the width left over
		int divider = columns+1;
		// Example with xMax 719 and 3 columns: divider 4, cardSize 179, 719%4=3, cardSpace
		// (179+3)/4=45. With 4 rows, rowsHeight=179*4+45*5=941; with yMax 1279,
		// initialYPos=639-470=169, which centers the grid vertically.
		int cardSize = xMax/(divider);
		int cardSpace = ( cardSize + xMax%(divider) )/(divider);
		int rowsHeight = (cardSize*rows) + (cardSpace*(rows+1)); 
		int initialYPos = (yMax/2) - (rowsHeight/2);
		
		// Indexed [column][row]; taking from the front of the list fills the grid column by
		// column.
		cards = new Card[columns][rows];
		for(int i=0; i<cards.length; i++){
			for(int k=0; k<cards[0].length; k++){
				cards[i][k] = cardsList.remove(0);
				// Column i starts after i+1 gaps and i cards, e.g. column 1 in the example above
				// is at 45*2+179=269.
				cards[i][k].setDefaultXPos( cardSpace*(i+1) + cardSize*i );
				cards[i][k].setDefaultYPos( initialYPos + cardSpace*(k+1) + cardSize*k );
				cards[i][k].setDefaultWidthAndHeight(cardSize, cardSize);
				cards[i][k].setAnimationListener(this);
				cardsTypeSet.add(cards[i][k].getCardType());
			}
		}
	}
	
	/**
	 * Only the second selected card's animation counts, and it gives update the moment to time the
	 * result display from.
	 */
	@Override
	public void animationFinished(Card source) {
		if(secondCardTouched==source)
			animationFinishedTime = System.currentTimeMillis();
	}
	
	/**
	 * Order matters for Playing: the background and cards need xMax and yMax, loadSounds needs
	 * cardsTypeSet from createSetOfCards, and startTime is set last.
	 */
	private void changeState(GameState newState){
		
	    switch (newState) {
	        case Playing:
				initVariables();
	        	createBackGround();
				createSetOfCards();
				loadSounds();
				startTime = System.currentTimeMillis();
	            break;
	        case ShowingResult:
	        	HighScoreDAO highScoreDAO = new HighScoreDAO(activity);
	        	// Stored records are -1 when none exist, so only positive values are shown as best
	        	// results.
	        	long memoryGameBestTime = highScoreDAO.getMemoryGameBestTime(numberOfPairs);
	        	int memoryGameBestTurns = highScoreDAO.getMemoryGameBestTurns(numberOfPairs);
	        	// The values are appended to the text the dialog views already hold.
	        	if(memoryGameBestTime>0)
			        yourBestTimeTextView.append(" "+GameFormater.formatTime(memoryGameBestTime));
	        	if(memoryGameBestTurns>0)
	        		yourBestTurnsTextView.append(" "+memoryGameBestTurns);
	        	yourTimeTextView.append(" "+GameFormater.formatTime(totalTime));
	        	yourTurnsTextView.append(" "+turns);
	        	// A new high score is declared when either record is missing or either one is
	        	// beaten, and each record is saved separately. Example: with a best of 5 turns and
	        	// 60000 ms, a game of 4 turns in 70000 ms saves only the turns.
	        	if(memoryGameBestTime<=0 || memoryGameBestTurns<=0 || totalTime<memoryGameBestTime || turns<memoryGameBestTurns){
	        		titleTextView.setText(activity.getResources().getString(R.string.new_high_score));
	        		if(totalTime<memoryGameBestTime || memoryGameBestTime<=0){
	        			highScoreDAO.saveMemoryGameBestTime(totalTime, numberOfPairs);
	        			timeTrophyImageView.setVisibility(ImageView.VISIBLE);
	        		}
	        		if(turns<memoryGameBestTurns || memoryGameBestTurns<=0){
	        			highScoreDAO.saveMemoryGameBestTurns(turns, numberOfPairs);
	        			turnsTrophyImageView.setVisibility(ImageView.VISIBLE);
	        		}
	        	}
  	        	playMedia(applauseMediaPlayer);
	        	dialog.show();
	            break;
	    }
	    // The state changes only after the new state's setup is done.
	    gameState = newState;
	}
}
