/*
 * Shows a short screen before each game. Every time it resumes, it shows a progress view and loads
 * a blank HTML page into a transparent WebView. After 1.5 seconds it reveals the WebView, and
 * after 3 seconds it swaps the progress view for a skip button. The skip button opens GameActivity
 * with the extras this activity was started with, so difficulty and sound settings pass straight
 * through.
 */
package br.com.pelvirex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

@SuppressLint("SetJavaScriptEnabled")
public class AdsActivity extends Activity {
	
    private View loadingAdView;
    private WebView webView;
    private Button skipButton;
    private String webViewHtml;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(R.layout.ads);
	    
	    loadingAdView = findViewById(R.id.progressBar);
	    skipButton = findViewById(R.id.skip);
	    webView = findViewById(R.id.webView);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setBackgroundColor(Color.TRANSPARENT);
	    // Minimal page with no margins; loadAd loads it again on every resume.
	    webViewHtml = "<html><body style='margin:0;padding:0;'></body></html>";
	    
	    skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdsActivity.this, GameActivity.class);
				// Forwards the whole extras bundle unchanged; GameActivity reads its pair count,
				// sound and vibrate flags from it.
				intent.putExtras(AdsActivity.this.getIntent().getExtras());
				AdsActivity.this.startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
	}
	
	/**
	 * Resets the three views to the loading state before the timers are posted, so each return to
	 * this screen starts the 3-second wait again.
	 */
	private void loadAd() {
		loadingAdView.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		
		webView.loadData(webViewHtml, "text/html", "utf-8");
		
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	webView.setVisibility(View.VISIBLE);
		    }
		}, 1500);
		
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	finishLoadingAd();
		    }
		}, 3000);
	}
	
	private void finishLoadingAd() {
		loadingAdView.setVisibility(View.GONE);
		skipButton.setVisibility(View.VISIBLE);
	}
}
