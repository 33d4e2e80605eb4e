package com.wellaren.data;

/** The web record of a module: a URL when its type is "Link", otherwise HTML. */
public final class Web {
	private final String type;
	private final String data;

	public Web(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
