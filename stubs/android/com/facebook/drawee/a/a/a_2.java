package com.facebook.drawee.a.a;

/** Stand-in for Fresco's entry point (name as left by a shrinker). */
public final class a_2 {
	private a_2() {
	}

	/** A new controller builder. */
	public static c a() {
		return new c();
	}
}
