/*
 * Stores the memory game's best time and best turn count in private SharedPreferences, one file
 * per board size, so records for different pair counts never mix. Each save opens the file and
 * commits one value synchronously. Each read returns -1 when no record exists, which callers treat
 * as "no record".
 */
package br.com.pelvirex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class HighScoreDAO {

	private final String MEMORY_GAME = "memory_game";
	private final String BEST_TURNS = "turns";
	private final String BEST_TIME = "time";
	private Context context;
	
	public HighScoreDAO(Context context){
		this.context = context;
	}
	
	public void saveMemoryGameBestTime(long bestTime, int numberOfPairs){
		// The file name is the prefix plus the pair count, e.g. 6 pairs gives "memory_game6".
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEMORY_GAME+numberOfPairs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(BEST_TIME, bestTime);
		editor.commit();
	}
	
	public void saveMemoryGameBestTurns(int bestTurns, int numberOfPairs){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEMORY_GAME+numberOfPairs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(BEST_TURNS, bestTurns);
		editor.commit();
	}
	
	public int getMemoryGameBestTurns(int numberOfPairs){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEMORY_GAME+numberOfPairs, Context.MODE_PRIVATE);
		// -1 means no record; GameView treats any value of 0 or below as absent.
		return sharedPreferences.getInt(BEST_TURNS, -1);
	}
	
	public long getMemoryGameBestTime(int numberOfPairs){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEMORY_GAME+numberOfPairs, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(BEST_TIME, -1);
	}
}
