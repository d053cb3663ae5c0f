// Stand-in for the phone's (DoJa) runtime: a decoded image resource.
package com.nttdocomo.ui;

public interface MediaImage {
	default void use() {
	}

	Image getImage();
}
