/*
 * Formats a millisecond duration as minutes and seconds, e.g. 125000 as "2m 5s".
 */
package br.com.pelvirex.util;

public class GameFormater {
	
	public static String formatTime(long milliSeconds){
		
		long time = milliSeconds/1000;
		long seconds = time%60;
		long minutes = time/60;
		
		return ((minutes>0)?(minutes+"m "):"") + seconds + "s";
	}
}
