/*
 * Holds the authority and notes URI through which the notes provider is reached; the authority
 * must match the provider's declared one for the URI to resolve.
 */
package com.telvavo.launcher_cameragame;

import android.net.Uri;

/**
 * 授权记录（便签）提供者的地址
 */
public final class NotePad {
	public static final String AUTHORITY = "com.telvavo.launcher_cameragame.NotePad";

	public static final class Notes {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
	}
}
