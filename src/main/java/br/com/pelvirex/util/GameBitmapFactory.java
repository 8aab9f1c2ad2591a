/*
 * Loads bitmaps from the app's assets. getRadomBackgroundBitmap lists the "backgrounds" asset
 * folder, prefixes each name with that folder and passes the list to getRadomBitmapFromPaths,
 * which picks one path at random and decodes it.
 */
package br.com.pelvirex.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GameBitmapFactory {
	
	public static Bitmap getRadomBackgroundBitmap(AssetManager assetManager) throws IOException{
		
		String[] arrayBackGroundImages = assetManager.list("backgrounds");
		List<String> listBackgroundImages = new LinkedList<String>();
		for(int i=0; i<arrayBackGroundImages.length; i++)
			listBackgroundImages.add("backgrounds/"+arrayBackGroundImages[i]);
		
		return getRadomBitmapFromPaths(listBackgroundImages, assetManager);
	}
	
	public static Bitmap getRadomBitmapFromPaths(List<String> assetsPathsList, AssetManager assetManager) throws IOException{
		
		// The chosen path is removed from the caller's list, so the list shrinks by one on each
		// call; an empty list makes nextInt(0) throw IllegalArgumentException.
		String imagePath = assetsPathsList.remove(new Random().nextInt(assetsPathsList.size()));
		
		InputStream inputStream = assetManager.open(imagePath); 
		// decodeStream returns null when the asset cannot be decoded as an image.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		
		return bitmap;
	}
	
	public static Bitmap getBitmapFromPath(String imageCompletePath, AssetManager assetManager) throws IOException{
		
		InputStream inputStream = assetManager.open(imageCompletePath);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		
		return bitmap;
	} 
}
