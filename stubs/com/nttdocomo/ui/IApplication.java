// Stand-in for the phone's (DoJa) runtime: the application base class.
package com.nttdocomo.ui;

public abstract class IApplication {
	static {
		Schemes.register();
	}

	static String[] args = new String[0];

	/** Called by the launcher before it creates the application. */
	public static void setArgs(String[] launcherArgs) {
		args = launcherArgs;
	}

	public String[] getArgs() {
		return args;
	}

	public abstract void start();

	public void resume() {
	}

	public void terminate() {
		System.exit(0);
	}

	/** Launches nothing. */
	public void launch(int type, String[] args) {
	}
}
