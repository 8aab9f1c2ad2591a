/*
 * Persists one integer, the start count, in the private "general" SharedPreferences file.
 * saveStartCount writes it and getStartCount reads it back, returning 0 when nothing has been
 * saved yet.
 */
package br.com.pelvirex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GeneralDAO {
	
	private final String GENERAL = "general";
	private final String START_COUNT = "startCount";
	private Context context;
	
	public GeneralDAO(Context context) {
		this.context = context;
	}
	
	public void saveStartCount(int startCount){
		SharedPreferences sharedPreferences = context.getSharedPreferences(GENERAL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(START_COUNT, startCount);
		// commit writes synchronously on the calling thread, so a following getStartCount sees the
		// new value.
		editor.commit();
	}
	
	public int getStartCount(){
		SharedPreferences sharedPreferences = context.getSharedPreferences(GENERAL, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(START_COUNT, 0);
	}
}
