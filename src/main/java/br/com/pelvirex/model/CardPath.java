package br.com.pelvirex.model;

/**
 * An asset path of a card face and the animal it shows.
 */
public class CardPath {
	private String path;
	private CardType cardType;
	
	public CardPath(String path, CardType cardType) {
		this.path = path;
		this.cardType = cardType;
	}

	public String getPath() {
		return path;
	}

	public CardType getCardType() {
		return cardType;
	}
}
