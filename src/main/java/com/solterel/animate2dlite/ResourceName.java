/*
 * Holds an integer id paired with a name; both fields are fixed once constructed.
 */
package com.solterel.animate2dlite;

public class ResourceName {
	public final int id;
	public final String name;
	public ResourceName(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
}
