/* Stand-in for the Bukkit API's chat colours: only the ones the plugin uses, with their '\u00a7' codes. */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	DARK_GRAY('8'), GREEN('a'), RED('c'), GOLD('6'), YELLOW('e'), STRIKETHROUGH('m');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/** Turns altColorChar into '\u00a7' wherever a colour or format code follows it. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		// Keeps the code's case; Bukkit lowercases it.
		return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}
}
