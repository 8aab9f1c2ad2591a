/*
 * Callback a Card invokes when a turn animation completes.
 */
package br.com.pelvirex.animation;

import br.com.pelvirex.model.Card;

public interface AnimationListener {
	public void animationFinished(Card card);
}
