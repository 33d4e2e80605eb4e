package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

/** Stand-in for the card library's card (name as left by a shrinker). */
public class b_2 {
	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	/** The card's context. */
	public Context m() {
		return context;
	}

	/** Puts the card's views into the card view; a plain card has none. */
	public void render(ViewGroup cardView) {
	}
}
