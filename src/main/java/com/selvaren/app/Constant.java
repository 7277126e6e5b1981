package com.selvaren.app;

/**
 * Shared values that any screen may read or change while the app runs.
 */
public class Constant {
	/** The app's API server; a run points it at the server it uses. */
	public static String SERVER_URL = "http://localhost:8080";

	/** The last location report, as "&lat=...&lng=..." parameters. */
	public static String USER_LOCATION = "";
}
