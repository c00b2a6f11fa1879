/*
 * Abstract base for access-control-list readers: each subclass says whether it is enabled and
 * turns a path, its file information and a relative security descriptor into a list of ACL
 * entries. The static side is shared by all subclasses: fixed index lists, and a string map filled
 * once at class load from literals run through toXorChars and then xorDecode. hasKey, hasValue and
 * lookup query that map, while decodeName uses the separately decoded prefix and
 * AppProperties.mode to pick a display name.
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

public abstract class PermissionNames {

    /**
     * Holds the thirteen indices 0 to 12, and each subset below is drawn from that range; final
     * fixes only the references, so the lists themselves stay modifiable by any caller.
     */
    public static final List<Integer> allIndices = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
    public static final List<Integer> firstIndexSubset = new ArrayList<>(Arrays.asList(5, 7, 10));
    public static final List<Integer> secondIndexSubset = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 10));
    public static final List<Integer> thirdIndexSubset = new ArrayList<>(Arrays.asList(0, 3, 7, 10));
    /**
     * Static initializers run in textual order, so this map must be created here, before the
     * static block further down writes into it.
     */
    public static Map<String, String> mapping = new HashMap<>();

    public abstract boolean isEnabled();

    /**
     * Callers must handle AccessDeniedException, the one checked exception this signature
     * declares.
     */
    public abstract List<AclItem> readAcl(Path path, boolean flag, FileInfo fileInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE securityDescriptor) throws AccessDeniedException;

    /**
     * Computed during class initialization, ahead of the static block, so decodeName sees the
     * prefix as soon as the class is loaded.
     */
    private static final String prefix = xorDecode(toXorChars(""));

    static {
        // Each put goes into a HashMap, so if two entries produce the same key, the later value
        // silently replaces the earlier one.
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        mapping.put(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    }

    public static boolean hasKey(String key) {
        return mapping.containsKey(key);
    }

    /**
     * Scans every value in the map, so its cost grows with the map's size, unlike the key lookup
     * above.
     */
    public static boolean hasValue(String val) {
        return mapping.containsValue(val);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value; use hasKey to
     * tell the two apart.
     */
    public static String lookup(String key) { return mapping.get(key); }

    // Strips the two-character prefix and cuts at the separator; otherwise falls back to the default name.
    public static String decodeName(String in) {
        // Only mode 0 produces a name taken from the input; every other mode ends at the default
        // name.
        int mode = AppProperties.mode;
        // A null input throws NullPointerException here.
        if (in.startsWith(prefix)) {
            // The search runs on the text after the first two characters, so idx counts from there
            // and must be shifted by 2 to index the original string.
            final int idx = in.substring(2).indexOf("");
            if (idx != -1) {
                // For example, a separator found at idx 3 gives substring(2, 5), the three
                // characters following the prefix.
                final String sub = in.substring(2, idx + 2);
                if (mode == 0) {
                    return sub;
                }
            }
            // In mode 0 this line runs only when no separator was found, so the whole remainder
            // after the first two characters is returned.
            final String rest = in.substring(2);
            if (mode == 0) {
                return rest;
            }
        }
        // Reached for inputs without the prefix and for any mode other than 0.
        return AppProperties.defaultName();
    }

    /**
     * toCharArray gives a new array, so the in-place XOR in xorDecode never touches the source
     * string.
     */
    private static char[] toXorChars(final String in) {
        final char[] src = in.toCharArray();
        // Only one-character inputs get this extra pass; at index 0 xorDecode then applies 'M', so
        // the net XOR is 0x51 ^ 0x4D = 0x1C.
        if (src.length == 1) { src[0] = (char) (src[0] ^ 'Q'); }
        return src;
    }

    // Decodes in place with a repeating five-character XOR key.
    private static String xorDecode(final char[] input) {
        char[] dst = input;
        for (int len = dst.length, idx = 0; len > idx; len = dst.length, idx++) {
            final int key;
            // The key cycles by position; for example, index 7 gives 7 % 5 = 2, which selects '|'.
            switch (idx % 5) {
                case 0: { key = 'M'; break; }
                case 1: { key = 't'; break; }
                case 2: { key = '|'; break; }
                case 3: { key = 'X'; break; }
                default: { key = 'Q'; break; }
            }
            dst[idx] = (char) (dst[idx] ^ key);
        }
        // Interning means that equal decoded results share one String instance.
        return new String(dst).intern();
    }

}
