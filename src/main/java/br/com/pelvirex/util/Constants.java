/*
 * Defines one shared string constant, the ads-removal SKU identifier.
 */
package br.com.pelvirex.util;

public class Constants {
	
	public static final String SKU_NO_ADS = "pelvirex_remove_ads";
}
