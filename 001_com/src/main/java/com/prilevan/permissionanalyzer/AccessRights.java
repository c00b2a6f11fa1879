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
 * Base class for readers of access control lists.
 *
 * <p>
 * Implementations read the ACL entries of a path. This class also holds shared
 * lists of permission indices and a lookup table of permission labels.
 */
public abstract class AccessRights {

    public static int decodeMode;

    /**
     * A list containing the indices from 0 to 12.
     */
    public static final List<Integer> allIndices = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));

    /**
     * A list of indices: 5, 7, and 10.
     */
    public static final List<Integer> ownerFlagIndices = new ArrayList<>(Arrays.asList(5, 7, 10));

    /**
     * A list of indices: 1, 2, 4, 8, and 10.
     */
    public static final List<Integer> userFlagIndices = new ArrayList<>(Arrays.asList(1, 2, 4, 8, 10));

    /**
     * A list of indices: 0, 3, 7, and 10.
     */
    public static final List<Integer> groupFlagIndices = new ArrayList<>(Arrays.asList(0, 3, 7, 10));

    /**
     * A lookup table from names to labels.
     * This map is pre-populated in the static initializer block.
     */
    public static Map<String, String> permissionLabels = new HashMap<>();

    /**
     * Retrieves a list of access control list (ACL) items for the specified path.
     *
     * @param path      The path to the file or directory.
     * @param inherited A flag passed on to the implementation.
     * @param fileInfo  The file information associated with the file or directory.
     * @param sd        The self-relative security descriptor.
     * @return A list of {@link AclItem} objects.
     * @throws AccessDeniedException If access to the specified path is denied.
     */
    public abstract List<AclItem> readAcl(Path path, boolean inherited, FileInfo fileInfo, WinNT.SECURITY_DESCRIPTOR_RELATIVE sd) throws AccessDeniedException;

    public static boolean containsName(String name) {
        return permissionLabels.containsKey(name);
    }

    public static boolean containsLabel(String label) {
        return permissionLabels.containsValue(label);
    }

    public static String labelFor(String name) {
        return permissionLabels.get(name);
    }

    /**
     * Removes the two-character prefix and cuts at the first separator; names
     * without the prefix fall back to the application's default.
     */
    public static String extractName(String prefixedName) {
        String result;
        int mode = decodeMode;
        if (prefixedName.startsWith(lookupPrefix)) {
            int idx = prefixedName.substring(2).indexOf("");
            if (idx != -1) {
                result = prefixedName.substring(2, idx + 2);
                if (mode == 0) return result;
            }
            result = prefixedName.substring(2);
            if (mode == 0) return result;
        }
        result = AppProperties.defaultName();
        return result;
    }

    private static final String lookupPrefix = decodeString(toXorChars(""));

    static {
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        permissionLabels.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    }

    // Prepares an encoded string constant for decodeString.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'c';
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char key = switch (i % 5) {
                case 0 -> 's';
                case 1 -> '(';
                case 2 -> '|';
                case 3 -> 'j';
                default -> 'c';
            };
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
