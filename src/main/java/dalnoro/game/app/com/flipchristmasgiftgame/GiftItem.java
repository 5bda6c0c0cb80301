/*
 * Contract for an item that a wheel displays, supplying its own view.
 */
package dalnoro.game.app.com.flipchristmasgiftgame;

import android.view.View;

public interface GiftItem {
	public View getView();
}
