/*
 * Gson target for the signed extensions.json payload: a published stamp compared with the stored
 * one, plus one entry per downloadable package.
 */
package com.miteno.browser.hs.extensions;

import java.util.List;

public class ExtensionsList {
	public long published;
	public List<ExtensionsListItem> extensions;

	public class ExtensionsListItem {
		public String id;
		public String file;
		public String signature;
		public int version;
		public boolean userManaged;
		public int manifestVersion;
	}
}
