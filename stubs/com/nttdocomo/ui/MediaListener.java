// Stand-in for the phone's (DoJa) runtime: receives media player events.
package com.nttdocomo.ui;

public interface MediaListener {
	void mediaAction(MediaPresenter presenter, int action, int param);
}
