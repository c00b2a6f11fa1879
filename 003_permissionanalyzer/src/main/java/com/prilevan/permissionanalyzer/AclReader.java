/*
 * Holds shared lookup data for reading file access-control lists and declares what each concrete
 * reader must provide. The static fields and the static block run once, in source order, when the
 * class loads; every label key and value is rebuilt at that point by passing a literal through
 * toKeyChars and then decodeChars. The static helpers then look names up in that map, and
 * decodeName turns a raw name into a display name or a default. Subclasses supply the
 * platform-specific reading through readAcl and report through isSupported whether they can run.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import stubs.win32.WinNT;

import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AclReader {

	/**
	 * Public and not final, so any code can replace or edit the map the helpers below read; it is
	 * filled only by the static block.
	 */
	public static Map<String, String> permissionLabels;
	/**
	 * Built in a field initializer that runs before the static block, using the same two-step
	 * decoding as the map entries.
	 */
	private static final String prefix = decodeChars(toKeyChars(""));
	/**
	 * Backed by a mutable ArrayList, so callers can change these shared lists; the three lists
	 * below use only values from this one, and 10 appears in all three.
	 */
	public static final List<Integer> allCodes = new ArrayList<>(Arrays.asList(0,1,2,3,4,5,6,7,8,9,10,11,12));
	public static final List<Integer> inheritCodes = new ArrayList<>(Arrays.asList(5,7,10));
	public static final List<Integer> writeCodes = new ArrayList<>(Arrays.asList(1,2,4,8,10));
	public static final List<Integer> readCodes = new ArrayList<>(Arrays.asList(0,3,7,10));

	static {
		// Each put replaces any earlier entry with an equal key, so the map's final size depends
		// on how many decoded keys differ.
		permissionLabels = new HashMap<>();
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
		permissionLabels.put(decodeChars(toKeyChars("")), decodeChars(toKeyChars("")));
	}

	/**
	 * Subclasses use this no-argument constructor; it sets no state, as everything shared here is
	 * static.
	 */
	public AclReader() {
	}

	public static boolean hasLabel(String key) {
		return permissionLabels.containsKey(key);
	}

	/**
	 * containsValue scans every entry, so this costs time linear in the map's size, unlike
	 * hasLabel.
	 */
	public static boolean isLabel(String value) {
		return permissionLabels.containsValue(value);
	}

	/**
	 * Returns null both for an unknown key and for a key mapped to null, so check hasLabel first
	 * when the two cases must differ.
	 */
	public static String translate(String key) {
		return permissionLabels.get(key);
	}

	/**
	 * A null argument throws NullPointerException at startsWith.
	 */
	public static String decodeName(String str) {
		if (str.startsWith(prefix)) {
			// Drops exactly two leading characters whatever the prefix length, then keeps only the
			// text before the first occurrence of the marker, or the whole remainder if the marker
			// is absent.
			str = str.substring(2);
			int index = str.indexOf("");
			if (index != -1) {
				return str.substring(0, index);
			}
		} else {
			// Any name without the prefix is replaced by the configured default rather than
			// returned unchanged.
			str = AppProperties.defaultName();
		}
		return str;
	}

	/**
	 * Only a one-character input is changed, by XOR with 0x40; empty and longer inputs are
	 * returned as plain char arrays.
	 */
	private static char[] toKeyChars(String name) {
		char[] chars = name.toCharArray();
		// Combined with decodeChars, whose key at position 0 is 0x63, a single char ends up XORed
		// with 0x40 ^ 0x63 = 0x23.
		if (chars.length==1) chars[0] ^= 0x40;
		return chars;
	}

	/**
	 * Decodes the given chars in place by XORing them with a repeating five-char key.
	 *
	 * @param encoded char[]
	 * @return decoded string
	 */
	private static String decodeChars(char[] encoded) {
		for (int i = 0; i < encoded.length; i++) {
			// The switch below covers every value of i % 5, so this starting value is always
			// overwritten; for example, i = 7 gives 7 % 5 = 2 and key 0x40.
			char key = 0x40;
			switch (i % 5) {
				case 0:
					key = 0x63;
					break;
				case 1:
					key = 0x2c;
					break;
				case 2:
					key = 0x40;
					break;
				case 3:
					key = 0x14;
					break;
				case 4:
					key = 0x40;
			}
			// Changes the caller's array; that is harmless here because toKeyChars hands over a
			// fresh array from toCharArray.
			encoded[i] = (char) (encoded[i] ^ key);
		}
		// Interning makes equal decoded strings the same instance, so map keys and the prefix
		// built from equal input share one object.
		return new String(encoded).intern();
	}

	/**
	 * Implementations receive the file, a summary flag, file details and a security descriptor,
	 * return its access entries, and may report a refusal as AccessDeniedException.
	 */
	public abstract List<AclItem> readAcl(Path file, boolean summary, FileInfo fileInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE pSD) throws AccessDeniedException;

	/**
	 * Lets callers skip a reader that cannot work on the current platform before calling readAcl.
	 */
	public abstract boolean isSupported();
}
