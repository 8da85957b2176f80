/*
 * Gson target for an extension's manifest.json; snake_case keys such as content_scripts fill these
 * fields through the lower-case-with-underscores naming policy.
 */
package com.miteno.browser.hs.extensions;

import java.util.List;

public class Manifest {
	public String id;
	public String name;
	public int version;
	public List<ContentScriptGroup> contentScripts;
	public boolean userManaged;
	public int manifestVersion;
	public String setting;

	public class ContentScriptGroup {
		public List<String> matches;
		public List<String> js;
		public String init;
	}
}
