// Stand-in for Google+ sign-in: the signed-in person.
package com.google.android.gms.plus.model.people;

public final class Person {

	private final String id, displayName;

	public Person(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
