/*
 * Animal kinds a card can show, one per asset folder.
 */
package br.com.pelvirex.model;

public enum CardType {
	CAT, DOG, DUCK, OWL, PIG , LAMB, MONKEY
}
