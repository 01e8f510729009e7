package com.me4android.me4android;

import java.io.InputStream;

/**
 * Stand-in for the me4android runtime, which no registry serves: only the call that the game
 * makes. The game passes String.class or its own class, so the resource is looked up by name in
 * the application's classpath whatever class is given.
 */
public final class Me4Android {

	public static InputStream getResourceAsStream(Class owner, String name) {
		return Me4Android.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}
}
