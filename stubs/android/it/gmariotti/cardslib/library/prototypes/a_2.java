package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list (name as left by a shrinker): a header and one
 * row view per item, a tap on a row going to the row's listener.
 */
public abstract class a_2 extends b_2 {
	private i header;
	private List<c> rows;
	private boolean flag;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the card: its header, its setup, then its rows. */
	public void A() {
		header = a();
		b();
		rows = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	/** Binds one row view. */
	public abstract View a(c item, View view);

	/** The row layout. */
	public abstract int d();

	/** A flag that the card sets in its setup. */
	protected void a(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void render(ViewGroup cardView) {
		if (header != null) {
			cardView.addView(header.inflate(cardView));
		}
		LayoutInflater inflater = LayoutInflater.from(m());
		for (final c row : rows) {
			View view = a(row, inflater.inflate(d(), cardView, false));
			if (row instanceof a_3) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((a_3) row).click();
					}
				});
			}
			cardView.addView(view);
		}
	}

	/** A row of the list. */
	public interface c {
	}

	/** Listens for taps on a row. */
	public interface d {
		void a(c item);
	}

	/** A row with a tap listener. */
	public static class a_3 implements c {
		private d listener;

		public a_3(b_2 parentCard) {
		}

		public void a(d listener) {
			this.listener = listener;
		}

		void click() {
			if (listener != null) {
				listener.a(this);
			}
		}
	}
}
