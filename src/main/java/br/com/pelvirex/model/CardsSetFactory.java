/*
 * Builds a shuffled deck of matching card pairs from bitmap assets. loadBitmapsPaths lists every
 * image in the seven animal folders and the backs folder. createRandomListOfCard then picks one
 * random back for the whole deck and draws content images without replacement, creating two cards
 * per image.
 */
package br.com.pelvirex.model;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import br.com.pelvirex.util.GameBitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CardsSetFactory {

	private AssetManager assetManager;
	private List<String> cardsBacksPaths;
	private List<CardPath> cardsContentsPaths;
	private Random random;
	
	public CardsSetFactory(AssetManager assetManager) {
		this.assetManager = assetManager;
		this.random = new Random();
	}
	
	public List<Card> createRandomListOfCard(int numberOfCouples) {
		List<Card> cardsSet = new ArrayList<Card>();
		// Rebuilds the candidate lists on every call, so images removed while building one deck
		// are available again for the next.
		loadBitmapsPaths();
		try {
			Bitmap radomCardBack = GameBitmapFactory.getRadomBitmapFromPaths(
					cardsBacksPaths, assetManager);
			for (int i = 0; i < numberOfCouples; i++) {
				// Removing the chosen path keeps any image from appearing in two pairs.
				CardPath currentPath = cardsContentsPaths.remove(random.nextInt(
						cardsContentsPaths.size()));
				if (numberOfCouples == 3) {
					// with only three pairs, every pair shows a different animal
					boolean currentAlreadyContained = false;
					do {
						currentAlreadyContained = false;
						for (Card otherCard : cardsSet) {
							currentAlreadyContained = otherCard.getCardType() 
									== currentPath.getCardType();
							if (currentAlreadyContained) {
								break;
							}
						}
						
						// Rejected paths are removed and not put back, so each retry draws a
						// different image.
						if (currentAlreadyContained) {
							currentPath = cardsContentsPaths.remove(random.nextInt(
									cardsContentsPaths.size()));
						}
					} while (currentAlreadyContained);
				}
				Bitmap cardContentBitmap = GameBitmapFactory.getBitmapFromPath(
						currentPath.getPath(), assetManager);
				// Both cards of a pair get id i and share the same content and back bitmaps.
				Card card1 = new Card(i, cardContentBitmap, radomCardBack, 
						currentPath.getCardType());
				Card card2 = new Card(i, cardContentBitmap, radomCardBack, 
						currentPath.getCardType());
				cardsSet.add(card1);
				cardsSet.add(card2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when no pair was built, such as for a count of 0 or a load failure on the
		// first image. After a later failure, the pairs built so far are still shuffled and
		// returned.
		if (cardsSet.size() == 0) {
			return null;
		}
		Collections.shuffle(cardsSet, new Random(System.nanoTime()));
		return cardsSet;
	}
	

	/**
	 * Each asset file name is prefixed with its folder to form the path, and the folder fixes the
	 * card type.
	 */
	public void loadBitmapsPaths() {
		try {
			cardsContentsPaths = new ArrayList<CardPath>();
			String[] catsNames = assetManager.list("cats");
			for (String catName : catsNames) {
				cardsContentsPaths.add(new CardPath("cats/" + catName, CardType.CAT));
			}
			String[] dogsNames = assetManager.list("dogs");
			for (String dogName : dogsNames) {
				cardsContentsPaths.add(new CardPath("dogs/" + dogName, CardType.DOG));
			}
			String[] ducksNames = assetManager.list("ducks");
			for (String duckName : ducksNames) {
				cardsContentsPaths.add(new CardPath("ducks/" + duckName, CardType.DUCK));
			}
			String[] owlsNames = assetManager.list("owls");
			for (String owlName : owlsNames) {
				cardsContentsPaths.add(new CardPath("owls/" + owlName, CardType.OWL));
			}
			String[] pigsNames = assetManager.list("pigs");
			for (String pigName : pigsNames) {
				cardsContentsPaths.add(new CardPath("pigs/" + pigName, CardType.PIG));
			}
			String[] lambsNames = assetManager.list("lambs");
			for (String lambName : lambsNames) {
				cardsContentsPaths.add(new CardPath("lambs/" + lambName, CardType.LAMB));
			}
			String[] monkeysNames = assetManager.list("monkeys");
			for (String monkeyName : monkeysNames) {
				cardsContentsPaths.add(new CardPath("monkeys/" + monkeyName, CardType.MONKEY));
			}
			String[] cardsBacksNames = assetManager.list("backs");
			cardsBacksPaths = new LinkedList<String>();
			for (String cardsBacksName : cardsBacksNames) {
				cardsBacksPaths.add("backs/" + cardsBacksName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
