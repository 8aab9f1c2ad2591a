/*
 * Hosts a full-screen GameView built from the launching intent's extras and releases that view's
 * resources when the activity is destroyed.
 */
package br.com.pelvirex;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import br.com.pelvirex.view.GameView;

public class GameActivity extends Activity {
	
	/**
	 * Extras keys shared with IndexActivity, which writes them when it starts a game.
	 */
	public static final String NUMBER_OF_PAIRS = "numberOfPairs";
	public static final String SOUND = "sound";
	public static final String VIBRATE = "vibrate";
    
	private GameView gameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Expects the launching intent to carry extras; keys that are absent fall back to the
	    // Bundle defaults of 0 and false.
	    int numberOfPairs = getIntent().getExtras().getInt(NUMBER_OF_PAIRS);
	    boolean sound = getIntent().getExtras().getBoolean(SOUND);
	    boolean vibrate = getIntent().getExtras().getBoolean(VIBRATE);
	    boolean noAds = getIntent().getExtras().getBoolean("pelvirex_remove_ads");
	    gameView = new GameView(this, numberOfPairs, sound, vibrate, noAds);
	    setContentView(gameView);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    gameView.releaseResources();
	}
}
