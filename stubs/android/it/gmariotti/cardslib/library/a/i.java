package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the card library's card header (name as left by a shrinker). */
public class i {
	private final Context context;
	private final int layout;
	/** The header's title. */
	public String A;

	public i(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	/** Sets the title. */
	public void a(String title) {
		A = title;
	}

	/** Binds the inflated header layout. */
	public void a(View view) {
	}

	/** Inflates the header layout into the card view and binds it. */
	public View inflate(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		a(view);
		return view;
	}
}
