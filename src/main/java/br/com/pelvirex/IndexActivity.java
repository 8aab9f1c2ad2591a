/*
 * Runs the main menu: sound and vibrate toggles, three difficulty buttons that start a game with
 * 3, 8 or 10 pairs, a remove-ads purchase, a rate prompt driven by a stored start count, and a
 * back-key exit dialog. The sound, vibrate and noAds fields hold the menu state, and startGame
 * copies them into the intent for the next screen, which is AdsActivity unless ads are removed.
 * The billing service is bound in onCreate and stored by the connection callback. openBilling uses
 * it, onActivityResult receives the purchase outcome, and onDestroy unbinds it.
 */
package br.com.pelvirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.pelvirex.util.GeneralDAO;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	
	/**
	 * Compile-time switch; when false, no billing service is bound and the remove-ads button gets
	 * no click handler.
	 */
	private static final boolean GOOGLE_PLAY = true;

	private ImageView soundImageView;
	private ImageView vibrateImageView;
	private Button easyImageButton;
	private Button normalImageButton;
	private Button hardImageButton;
	private Button removeAdsImageButton;
	
	private GeneralDAO generalDAO;
	
	private boolean sound;
	private boolean vibrate;
	private boolean noAds;
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect; onDestroy uses it to decide
	 * whether to unbind.
	 */
	private IInAppBillingService mService;

	private ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
       public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
       public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Both options default to on; the block below overrides them only when the intent carries
	    // both keys.
	    sound = true;
	    vibrate = true;
	    
	    setContentView(R.layout.main);
	    soundImageView = findViewById(R.id.imageSound);
	    vibrateImageView = findViewById(R.id.imageVibrate);
	    soundImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sound = !sound;
				updateSoundIcon();
			}
		});
	    vibrateImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate = !vibrate;
				updateVibrateIcon();
			}
		});
	    
	    if (getIntent().getExtras() != null 
		    && getIntent().hasExtra(GameActivity.SOUND) && getIntent().hasExtra(GameActivity.VIBRATE)) {
	    	sound = getIntent().getExtras().getBoolean(GameActivity.SOUND);
			vibrate = getIntent().getExtras().getBoolean(GameActivity.VIBRATE);
			
			// The icons are refreshed only when restored values may differ from the defaults; with
			// no such extras the layout's images stay as they are.
			updateSoundIcon();
			updateVibrateIcon();
		}
	    
	    // The remove-ads flag arrives as an intent extra; when it is set, the purchase button is
	    // hidden and no billing service is bound.
	    noAds = getIntent().getBooleanExtra("pelvirex_remove_ads", false);
	    removeAdsImageButton = findViewById(R.id.remove_ads_button);
	    if (noAds) {
    		removeAdsImageButton.setVisibility(View.GONE);
	    } else {
	    	if (GOOGLE_PLAY) {
	    		removeAdsImageButton.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				openBilling();
	    			}
	    		});

	    		// Binds the billing service by action and package; mService stays null until the
	    		// connection callback fires.
	    		Intent serviceIntent =
	    				new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    		serviceIntent.setPackage("com.android.vending");
	    		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	    	}
	    }
	    
	    easyImageButton = findViewById(R.id.easy_button);
	    normalImageButton = findViewById(R.id.normal_button);
	    hardImageButton = findViewById(R.id.hard_button);
	    
	    easyImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(3);
			}
		});
	    
	    normalImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(8);
			}
		});
	    
	    hardImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(10);
			}
		});
	    
	    // Rate-prompt counter: -1 means the user chose to rate and is never asked again, and a
	    // value above 1 shows the prompt. Otherwise the count is increased. Starting from 0, the
	    // counts go 0 to 1, then 1 to 2, and the third run of onCreate shows the dialog.
	    generalDAO = new GeneralDAO(this);
	    int startCount = generalDAO.getStartCount();
	    if (startCount > 1) {
	    	showRateDialog();
	    } else if (startCount != -1){
	    	generalDAO.saveStartCount(startCount + 1);
	    }
	}
	
	public void updateSoundIcon() {
		if (sound) {
			soundImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.sound));
		} else {
			soundImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.sound_off));
		}
	}
	
	public void updateVibrateIcon() {
		if (vibrate) {
			vibrateImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.vibrate));
		} else {
			vibrateImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.vibrate_off));
		}
	}
	
	/**
	 * Routes to AdsActivity unless ads are removed. All incoming extras are copied first, so an
	 * incoming remove-ads flag is passed on. The pair count and current toggles then overwrite any
	 * older values; for example, the normal button sends numberOfPairs 8.
	 */
	public void startGame(int numberOfPairs) {
		Intent intent;
		if (noAds) {
			intent = new Intent(this, GameActivity.class);
		} else {
			intent = new Intent(this, AdsActivity.class);
		}
		intent.putExtras(getIntent());
		intent.putExtra(GameActivity.NUMBER_OF_PAIRS, numberOfPairs);
		intent.putExtra(GameActivity.SOUND, sound);
		intent.putExtra(GameActivity.VIBRATE, vibrate);
		this.startActivity(intent);
	}
	
	public void openBilling() {
		try {
			// Requests a buy intent for the remove-ads in-app product with billing API version 3.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), 
					"pelvirex_remove_ads", "inapp", "");
			int getResponse = buyIntentBundle.getInt("RESPONSE_CODE");
			// 0 is the billing API's BILLING_RESPONSE_RESULT_OK
			if (getResponse == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Request code 1001 is matched again in onActivityResult, where the purchase
				// result is read.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a confirmation dialog instead of finishing. Yes sends the user to the home
        // screen, No just closes the dialog, and returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.
					OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		                	homeIntent.addCategory(Intent.CATEGORY_HOME);
		                	homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                	startActivity(homeIntent);						
						}
					});	        		
    		builder.setNegativeButton(this.getResources().getString(R.string.no), null);	
    		builder.setMessage(this.getResources().getString(R.string.exit_confirmation_msg));
			builder.setTitle(this.getResources().getString(R.string.app_name));
			builder.show();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    } 
	
	/**
	 * Not now resets the counter to 0, so the prompt returns after further launches. Yes stores -1
	 * to stop prompting and opens the store page through a market URI.
	 */
	public void showRateDialog() {
		DialogInterface.OnClickListener dialogClickListener = new
		DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_NEUTRAL) {
					generalDAO.saveStartCount(0);
				} else if (which == DialogInterface.BUTTON_POSITIVE) {
					generalDAO.saveStartCount(-1);
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=br.com.animalmatchingfortoddlers")));
				}
			}
		};	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.rate_us))
		.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
		.setNeutralButton(getResources().getString(R.string.not_now), dialogClickListener).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Unbinds only while mService is set, which happens only in onServiceConnected.
	    if (mService != null) {
	       unbindService(mServiceConn);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   if (requestCode == 1001) {
		   int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
	       String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

	       // On success the purchase JSON is parsed and its productId compared case-insensitively.
	       // A match sets noAds for later startGame calls in this activity and hides the button.
	       if (responseCode == 0) {
	    	   try {
				  JSONObject jo = new JSONObject(purchaseData);
				  String productId = jo.getString("productId");
					if (productId.equalsIgnoreCase("pelvirex_remove_ads")) {
						noAds = true;
						removeAdsImageButton.setVisibility(View.GONE);
						Toast.makeText(this, this.getResources().getString(
								R.string.ads_removed), Toast.LENGTH_LONG).show();
					}
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
	       }
	   }
	}
}
