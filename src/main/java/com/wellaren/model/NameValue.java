/*
 * A plain pair of a name and its value.
 */
package com.wellaren.model;

public final class NameValue {
	public String name;
	public String value;
}
