/*
 * Defines the abstract base for ACL scanning strategies, plus a static alias table and four fixed
 * id lists that every user of the class shares. A caller checks isSupported before calling
 * readAcl, which returns AclItem entries for a path and, when asked, for its contents. At class
 * load the id lists and the alias map are filled once. Each alias key and value is built by
 * prepareChars followed by decode. hasKey, hasValue and lookup then read that map, and stripPrefix
 * consults AppProperties.mode to choose between trimming a name and returning
 * AppProperties.defaultName().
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

/**
 * Base class for ACL scanning strategies.
 * Implementations report whether they can be used via {@link #isSupported}, and implement ACL collection via {@link #readAcl}.
 */
public abstract class AclScanner {
    /**
     * Reports whether this scanner can be used.
     */
    public abstract boolean isSupported();

    /**
     * Reads the ACL entries for the given path.
     * @param root Path to read the ACL of.
     * @param recursive Whether to process the contents of the folder recursively.
     * @param parent Entry descriptor
     * @param sdRelAbs Security descriptor of the path.
     * @return Collected ACL entries
     * @throws AccessDeniedException Access to the path is denied.
     */
    public abstract List<AclItem> readAcl(
            Path root, boolean recursive, FileInfo parent, WinNT.SECURITY_DESCRIPTOR_RELATIVE sdRelAbs
    ) throws AccessDeniedException;

    // Lookup table built from encoded strings.
    public static Map<String, String> aliases;
    /**
     * These are set in the static block. Wrapping each Arrays.asList in an ArrayList makes the
     * list resizable, and the same instance is shared by every caller.
     */
    public static final List<Integer> allIds;
    public static final List<Integer> firstIds;
    public static final List<Integer> secondIds;
    public static final List<Integer> thirdIds;
    /**
     * Static initializers run in textual order, so this is computed before the static block fills
     * the alias map. Because decode interns its result, this is the canonical pooled String.
     */
    private static final String prefix = decode(prepareChars(""));

    /**
     * All three lookups read the map filled in the static block. The JVM finishes class
     * initialization before any static member is first used, so the map is populated by the time
     * they run.
     */
    public static boolean hasKey(String name) {
        return aliases.containsKey(name);
    }

    /**
     * HashMap.containsValue scans every entry, so its cost grows with the map size, unlike the
     * hashed key lookups in hasKey and lookup.
     */
    public static boolean hasValue(String name) {
        return aliases.containsValue(name);
    }

    /**
     * Returns null when the name is not a key, and HashMap.get gives the same result for a key
     * mapped to null.
     */
    public static String lookup(String name) {
        return aliases.get(name);
    }

    /**
     * Trimming happens only in mode 0, and only for a name that starts with prefix. Every other
     * mode, and every name without the prefix, gets AppProperties.defaultName().
     */
    public static String stripPrefix(String name) {
        int mode = AppProperties.mode;
        if (name.startsWith(prefix)) {
            // end is an index into the string that starts after the first two characters, so it is
            // shifted by 2 before slicing the original name.
            int end = name.substring(2).indexOf("");
            if (end != -1 && mode == 0) {
                return name.substring(2, end + 2);
            }
            // This is reached in mode 0 when the search string is not found, and it returns
            // everything after the first two characters.
            if (mode == 0) {
                return name.substring(2);
            }
        }
        return AppProperties.defaultName();
    }

    /**
     * Copies the input into a fresh array that decode may change in place. A one-character input
     * is XORed with 0x37 here and then with 'W' (0x57) in decode, a net XOR of 0x60. For example,
     * 'A' (0x41) becomes 0x21, '!'.
     */
    private static char[] prepareChars(String input) {
        char[] arr = input.toCharArray();
        // Single-character strings are XORed with 0x37.
        if (arr.length == 1) arr[0] ^= 0x37;
        return arr;
    }

    // Decodes a string by XORing each character with a repeating five-value key.
    private static String decode(char[] arr) {
        // The key index is i % 5. Positions 0, 5, 10 and so on use 'W', positions 1, 6 and so on
        // use 0x6f, and so forth. For example, 'a' (0x61) at index 1 becomes 0x0e. Because XOR
        // undoes itself, running decode twice returns the original characters.
        for (int i = 0, length = arr.length; i < length; i++) {
            arr[i] ^= (
                    i % 5 == 0 ? 'W' :
                            i % 5 == 1 ? 0x6f :
                                    i % 5 == 2 ? 0x1f :
                                            i % 5 == 3 ? 0x74 : 0x37
            );
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(arr).intern();
    }


    static {
        // This block runs once when the class is loaded, after prefix has been assigned.
        allIds = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
        firstIds = new ArrayList<>(Arrays.asList(5, 7, 10));
        secondIds = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 10));
        thirdIds = new ArrayList<>(Arrays.asList(0, 3, 7, 10));

        // Every key and value goes through the same prepareChars-then-decode pipeline as prefix. A
        // put whose key equals an earlier one replaces that earlier value, so the map keeps one
        // entry per distinct key.
        aliases = new HashMap<>();
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
        aliases.put(decode(prepareChars("")), decode(prepareChars("")));
    }
}
