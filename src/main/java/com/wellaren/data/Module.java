package com.wellaren.data;

/** One module of the app, as listed on the start screen. Its type names the screen that opens it. */
public final class Module {
	private final long id;
	private final String guid;
	private final String name;
	private final String type;

	public Module(long id, String guid, String name, String type) {
		this.id = id;
		this.guid = guid;
		this.name = name;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}
}
