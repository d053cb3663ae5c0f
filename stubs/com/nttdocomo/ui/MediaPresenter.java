// Stand-in for the phone's (DoJa) runtime: a media player.
package com.nttdocomo.ui;

public interface MediaPresenter {
}
