// Stand-in for the phone's (DoJa) runtime: a sound resource that holds nothing.
package com.nttdocomo.ui;

public interface MediaSound {
	default void use() {
	}

	default void unuse() {
	}

	default void dispose() {
	}
}
