/*
 * Models one memory card that draws itself and animates a flip or a shake, advancing one step per
 * update call. A flip narrows the drawn area toward the card's center and swaps to the other
 * bitmap at zero width. It then widens back and notifies the AnimationListener. A shake swings the
 * rotation between 3 and -3 degrees around the resting center.
 */
package br.com.pelvirex.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import br.com.pelvirex.animation.AnimationListener;

public class Card {
	private boolean turningBack;
	private boolean turningFront;
	private boolean shaking;
	
	private int id;
	private CardType cardType;
	private Bitmap bitmapBack;
	private Bitmap bitmapFront;
	private Bitmap currentBitmap;
	private int defaultXPos = 100;
	private int defaultYPos = 100;
	private int currentXPos = defaultXPos;
	private int defaultWidth = 100;
	private int defaultHeight = 100;
	private int currentWidth = defaultWidth;
	private int turnSpeed = 8;
	private float rotateAngle = 0f;
	
	private AnimationListener animationListener;
	
	public Card(int id, Bitmap bitmapFront, Bitmap bitmapBack, CardType cardType) {
		this.id = id;
		this.bitmapFront = bitmapFront;
		this.bitmapBack = bitmapBack;
		this.cardType = cardType;
		currentBitmap = bitmapBack;
	}
	
	public void turnBack() {
		turningBack = true;
		turningFront = false;
	}
	
	public void turnFront() {
		turningBack = false;
		turningFront = true;
	}
	
	public void startShaking() {
		shaking = true;
	}
	
	public void stopShaking() {
		shaking = false;
		rotateAngle = 0f;
	}
	
	public void draw(Canvas canvas, Paint paint) {
		Matrix mat = new Matrix();
		// The target rectangle spans currentXPos to defaultXPos + currentWidth, so each flip step
		// narrows it from both sides; with defaults of 100 and speed 8, one step gives 108 to 192.
		// ScaleToFit.CENTER scales the bitmap uniformly into that rectangle and centers it.
		mat.setRectToRect(new RectF(0, 0, defaultWidth, defaultHeight),  
				new RectF(new Rect(currentXPos, defaultYPos, currentWidth + defaultXPos, defaultHeight + defaultYPos)), 
				Matrix.ScaleToFit.CENTER);
		mat.postRotate(rotateAngle, defaultXPos + defaultWidth/2, defaultYPos + defaultHeight/2);
		canvas.drawBitmap(currentBitmap, mat, paint);
	}
	
	/**
	 * A turn takes priority over shaking; a shaking card keeps its last angle while it turns.
	 */
	public void update() {
		if (turningBack || turningFront) {
			turn();
		} else if (shaking) {
			shake();
		}
	}
	
	private void shake() {
		if (rotateAngle > 0) {
			rotateAngle = -3f;
		} else {
			rotateAngle = 3f;
		}
	}
	
	/**
	 * The first branch runs while the card still shows the side it is leaving: each step moves x
	 * in by turnSpeed until x reaches the center, then the bitmap swaps. Later steps widen it back
	 * to the resting box. A card asked to turn to the side it already shows goes straight to the
	 * second branch and finishes on its first step.
	 */
	private void turn() {
		if ((turningBack && currentBitmap == bitmapFront) || 
				(turningFront && currentBitmap == bitmapBack)) {
			
			if (currentXPos + turnSpeed < (defaultXPos + (defaultWidth/2))) {
				currentXPos += turnSpeed;
				currentWidth -= turnSpeed;
			} else {
				currentXPos = defaultXPos + (defaultWidth/2);
				currentWidth = defaultWidth/2;
				if (turningBack) {
					currentBitmap = bitmapBack;
				} else {
					currentBitmap = bitmapFront;
				}
			}
		} else {
			if (currentXPos - turnSpeed > defaultXPos) {
				currentXPos -= turnSpeed;
				currentWidth += turnSpeed;
			} else {
				currentXPos = defaultXPos;
				currentWidth = defaultWidth;
				
				// A listener must be set; it is called before the turning flags are cleared, so
				// isAnimating still returns true inside the callback.
				animationListener.animationFinished(this);
				
				turningBack = false;
				turningFront = false;
			}
		}
	}
	
	public boolean collidesWith(float x, float y) {
		// The hit test uses the resting box with strict bounds, so edge points and the animated
		// geometry are ignored.
		return x > defaultXPos && x < defaultXPos + defaultWidth && y > defaultYPos 
				&& y < defaultYPos + defaultHeight;
	}

	public int getDefaultXPos() {
		return defaultXPos;
	}

	public void setDefaultXPos(int defaultXPos) {
		// Keeps the flip start point in step with the new resting x; y needs no copy because
		// drawing always uses defaultYPos.
		this.currentXPos = defaultXPos;
		this.defaultXPos = defaultXPos;
	}

	public int getDefaultYPos() {
		return defaultYPos;
	}

	public void setDefaultYPos(int defaultYPos) {
		this.defaultYPos = defaultYPos;
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

	public void setDefaultWidthAndHeight(int defaultWidth, int defaultHeight) {
		this.currentWidth = defaultWidth;
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		// Scales both faces to the new size and re-points currentBitmap at the scaled version of
		// the face it was showing, found by comparing with the old back bitmap.
		Bitmap tempBitmapBack = bitmapBack;
		bitmapBack = Bitmap.createScaledBitmap(bitmapBack, defaultWidth, defaultHeight, true);
		bitmapFront = Bitmap.createScaledBitmap(bitmapFront, defaultWidth, defaultHeight, true);
		if (currentBitmap == tempBitmapBack) {
			currentBitmap = bitmapBack;
		} else {
			currentBitmap = bitmapFront;
		}
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public int getId() {
		return id;
	}

	public AnimationListener getAnimationListener() {
		return animationListener;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}
	
	public boolean isFront() {
		return currentBitmap == bitmapFront;
	}
	
	public boolean isAnimating() {
		return turningBack || turningFront;
	}
	
	public void releaseResourcesAndDestroy() {
		bitmapFront.recycle();
		bitmapBack.recycle();
		currentBitmap.recycle();
	}
}
