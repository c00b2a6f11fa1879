/*
 * Turns the text lines supplied by a FileListReader into AclItem objects, one per non-empty line.
 * readAcl strips a fixed nine-character prefix from each line, splits the rest into parts and
 * compares each trimmed part with entries of the static tokens table, which is built at class load
 * by passing each literal through toXorChars and then xorDecode. Matching parts set flags on the
 * item or add permission indices to a set, which PermissionLookup.findGroupId reduces to a group
 * id. A line that fails to parse is logged, reported in a dialog and skipped, so one bad line does
 * not stop the others.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import stubs.win32.WinNT;

import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends PermissionNames, whose allIndices, adminIndices, changeIndices and auditIndices
 * collections the combined tokens below add to the permission set.
 */
public final class AclParser2 extends PermissionNames {

    /**
     * Source of the raw lines; readAcl asks it for its entries on every call, so each result
     * reflects what the reader holds at that moment.
     */
    private FileListReader reader;

    private final static Logger logger = LoggerFactory.getLogger (AclParser2.class.getName ());

    /**
     * Stores the reader without checking it; a null reader makes readAcl throw
     * NullPointerException at its first line, which is outside the per-line catch.
     */
    public AclParser2 (FileListReader r) {
        this.reader = r;
    }
    
    /**
     * Failures inside the loop are caught per line, so the returned list may be shorter than the
     * reader's entry list, and an empty entry list gives an empty result.
     */
    @Override
    public List<AclItem> readAcl (Path path, boolean recursive, FileInfo info,
                                  WinNT.SECURITY_DESCRIPTOR_RELATIVE ignored) throws AccessDeniedException {

        List<String> list = reader.getEntries ();

        List<AclItem> result = new ArrayList<> ();

        // Holds the split separator and then each trimmed part in turn; it is reset at the start
        // of every line because the inner loop overwrites it.
        String et;

        for (String str : list) {
            // A fresh item with its own Member for each line, so flags set while reading one line
            // never carry into the next.
            AclItem item = new AclItem ();
            item.setMember (new Member ());

            try {
                et = "";
                // Drops the fixed nine-character prefix; a line shorter than nine characters
                // throws StringIndexOutOfBoundsException, which the outer catch logs and reports,
                // and that line produces no item.
                str = str.substring (9);
                // A line made only of the prefix leaves nothing here and is skipped with no item
                // and no message.
                if (!str.isEmpty ()) {
                    // String.split treats the separator held in et as a regular expression.
                    String[] parts = str.split (et);
                    int i;
                    // Collects permission indices from every part of the line; being a set, an
                    // index added by several tokens, or added twice by one branch, is kept once.
                    Set<Integer> ps = new HashSet<> ();

                    // i lives outside the loop header because the fallback branch needs the
                    // position: only the first part may become the member name.
                    for (i = 0; i < parts.length; i++) {
                        et = parts[i];
                        // Trimming lets parts match table entries despite surrounding whitespace;
                        // the trimmed text is also what becomes the member name.
                        et = et.trim ();
                        // For each part the first matching test wins, so branch order decides the
                        // outcome whenever two table entries are equal.
                        if (et.equals (tokens[27])) {
                            item.setListAllowed (true);
                        } else if (et.equals (tokens[50])) {
                            item.setListAllowed (false);
                        } else if (et.equals (tokens[28])) {
                            item.setRecursive (true);
                        } else if (et.equals (tokens[13])) {
                            item.setRecursive (false);
                        } else if (et.equals (tokens[31])) {
                            item.fetchMember (false).setGroup (false);
                            item.fetchMember (false).setGroup (true);
                            item.setInherited (true);
                        } else if (et.equals (tokens[0])) {
                            item.fetchMember (false).setGroup (true);
                            item.setInherited (true);
                        } else if (et.equals (tokens[35])) {
                            item.setInherited (true);
                        } else if (et.equals (tokens[49])) {
                            item.setObjectInherit (true);
                        } else if (et.equals (tokens[29])) {
                            item.setContainerInherit (true);
                        } else if (et.equals (tokens[1])) {
                            item.setInheritOnly (true);
                        } else if (et.equals (tokens[42])) {
                            // Simple permissions add every index listed for them in
                            // SIMPLE_PERMISSION_INDICES; a stored value that is not an Integer
                            // array throws ClassCastException, which the outer catch reports for
                            // this line.
                            ps.addAll (Arrays.asList ((Integer[]) PermissionLookup.SIMPLE_PERMISSION_INDICES.get (PermissionLookup.SimplePermission.READ)));
                        } else if (et.equals (tokens[23])) {
                            ps.addAll (Arrays.asList ((Integer[]) PermissionLookup.SIMPLE_PERMISSION_INDICES.get (PermissionLookup.SimplePermission.READ_EXECUTE)));
                        } else if (et.equals (tokens[4])) {
                            ps.addAll (Arrays.asList ((Integer[]) PermissionLookup.SIMPLE_PERMISSION_INDICES.get (PermissionLookup.SimplePermission.LIST_FOLDER_CONTENT)));
                        } else if (et.equals (tokens[6])) {
                            ps.addAll (Arrays.asList ((Integer[]) PermissionLookup.SIMPLE_PERMISSION_INDICES.get (PermissionLookup.SimplePermission.WRITE)));
                        } else if (et.equals (tokens[12])) {
                            ps.addAll (Arrays.asList ((Integer[]) PermissionLookup.SIMPLE_PERMISSION_INDICES.get (PermissionLookup.SimplePermission.MODIFY)));
                        } else if (et.equals (tokens[40])) {
                            ps.addAll (Arrays.asList ((Integer[]) PermissionLookup.SIMPLE_PERMISSION_INDICES.get (PermissionLookup.SimplePermission.FULL)));
                        } else if (et.equals (tokens[39])) {
                            // Special permissions add one index, the constant's ordinal, so
                            // reordering PermissionLookup.SpecialPermission changes the indices
                            // later passed to findGroupId.
                            ps.add (PermissionLookup.SpecialPermission.APPEND_DATA.ordinal ());
                        } else if (et.equals (tokens[22])) {
                            ps.add (PermissionLookup.SpecialPermission.WRITE_ACL.ordinal ());
                        } else if (et.equals (tokens[21])) {
                            ps.add (PermissionLookup.SpecialPermission.APPEND_DATA.ordinal ());
                        } else if (et.equals (tokens[44])) {
                            ps.add (PermissionLookup.SpecialPermission.WRITE_DATA.ordinal ());
                        } else if (et.equals (tokens[16])) {
                            ps.add (PermissionLookup.SpecialPermission.DELETE.ordinal ());
                        } else if (et.equals (tokens[25])) {
                            ps.add (PermissionLookup.SpecialPermission.DELETE_CHILD.ordinal ());
                        } else if (et.equals (tokens[7])) {
                            ps.add (PermissionLookup.SpecialPermission.EXECUTE.ordinal ());
                        } else if (et.equals (tokens[32])) {
                            ps.add (PermissionLookup.SpecialPermission.READ_ATTRIBUTES.ordinal ());
                        } else if (et.equals (tokens[2])) {
                            ps.add (PermissionLookup.SpecialPermission.READ_DATA.ordinal ());
                        } else if (et.equals (tokens[17])) {
                            ps.add (PermissionLookup.SpecialPermission.READ_NAMED_ATTRS.ordinal ());
                        } else if (et.equals (tokens[30])) {
                            ps.add (PermissionLookup.SpecialPermission.READ_ACL.ordinal ());
                        } else if (et.equals (tokens[51])) {
                            ps.add (PermissionLookup.SpecialPermission.WRITE_OWNER.ordinal ());
                        } else if (et.equals (tokens[37])) {
                            ps.add (PermissionLookup.SpecialPermission.EXECUTE.ordinal ());
                        } else if (et.equals (tokens[26])) {
                            ps.add (PermissionLookup.SpecialPermission.WRITE_ATTRIBUTES.ordinal ());
                        } else if (et.equals (tokens[9])) {
                            ps.add (PermissionLookup.SpecialPermission.WRITE_DATA.ordinal ());
                        } else if (et.equals (tokens[3])) {
                            ps.add (PermissionLookup.SpecialPermission.WRITE_NAMED_ATTRS.ordinal ());
                        } else if (et.equals (tokens[8]) || et.equals (tokens[14])) {
                            // Sets the all-allowed flag and adds every index from allIndices.
                            item.setAllAllowed (true);
                            ps.addAll (allIndices);
                        } else if (et.equals (tokens[41]) || et.equals (tokens[19])) {
                            // Sets inherit and audit allowed and adds admin and change indices,
                            // but leaves the admin flag and the audit indices untouched, unlike
                            // the four branches that follow.
                            item.setInheritAllowed (true);
                            item.setAuditAllowed (true);
                            ps.addAll (adminIndices);
                            ps.addAll (changeIndices);
                        } else if (et.equals (tokens[43]) || et.equals (tokens[15])) {
                            // The resulting state matches the tokens[34] branch: inherit, audit
                            // and admin allowed, plus admin, change and audit indices; the
                            // repeated setters and adds do not change it further.
                            item.setAuditAllowed (true);
                            ps.addAll (adminIndices);
                            item.setInheritAllowed (true);
                            ps.addAll (changeIndices);
                            item.setAuditAllowed (true);
                            ps.addAll (auditIndices);
                            item.setInheritAllowed (true);
                            item.setAuditAllowed (true);
                            item.setAdminAllowed (true);
                            ps.addAll (adminIndices);
                            ps.addAll (changeIndices);
                            ps.addAll (auditIndices);
                        } else if (et.equals (tokens[10]) || et.equals (tokens[33])) {
                            // Ends in the same state as the branch above and the two below.
                            item.setInheritAllowed (true);
                            ps.addAll (changeIndices);
                            item.setAuditAllowed (true);
                            ps.addAll (auditIndices);
                            item.setInheritAllowed (true);
                            item.setAuditAllowed (true);
                            item.setAdminAllowed (true);
                            ps.addAll (adminIndices);
                            ps.addAll (changeIndices);
                            ps.addAll (auditIndices);
                        } else if (et.equals (tokens[38]) || et.equals (tokens[46])) {
                            item.setAuditAllowed (true);
                            ps.addAll (auditIndices);
                            item.setInheritAllowed (true);
                            item.setAuditAllowed (true);
                            item.setAdminAllowed (true);
                            ps.addAll (adminIndices);
                            ps.addAll (changeIndices);
                            ps.addAll (auditIndices);
                        } else if (et.equals (tokens[34]) || et.equals (tokens[45])) {
                            item.setInheritAllowed (true);
                            item.setAuditAllowed (true);
                            item.setAdminAllowed (true);
                            ps.addAll (adminIndices);
                            ps.addAll (changeIndices);
                            ps.addAll (auditIndices);
                        } else if (et.equals (tokens[18]) || et.equals (tokens[11])) {
                            // known token without any effect on the item
                        } else {
                            // An unrecognised first part becomes the member name; any later
                            // unrecognised part only logs a warning, so the name must come before
                            // all flag and permission tokens.
                            try {
                                if (i == 0) {
                                    item.fetchMember (false).setName (et);
                                } else {
                                    logger.warn (tokens[36] + et);
                                }
                            } catch (Exception e) {
                                // Rethrows to the outer catch, which abandons this line without
                                // adding the item.
                                throw e;
                            }
                        }
                    }

                    try {
                        // Runs once per line after all parts are read, so the group id reflects
                        // the union of every permission token on the line; an empty set is still
                        // passed.
                        item.setGroupId (PermissionLookup.findGroupId (ps));

                        // Without FileInfo the propagated flag keeps the value a new AclItem
                        // starts with; with it, directories are marked propagated.
                        if (info != null) {
                            item.setPropagated (info.isDirectory ());
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    // Reached only after the group id step succeeds, so a failing lookup leaves no
                    // partial item in the result.
                    result.add (item);

                    // The guard avoids building the toString text when trace logging is off.
                    if (logger.isTraceEnabled ()) {
                        logger.trace (tokens[5] + item.toString ());
                    }
                }
            } catch (Exception e) {
                // Logs with the stack trace and shows one dialog for each failed line, then the
                // loop continues with the next entry.
                logger.error (tokens[24] + str, e);
                MessageDialogs.showMessage (1, tokens[47], tokens[48] + str + tokens[20] + e.getMessage ());
            }
        }

        return result;
    }

    @Override
    public boolean isEnabled () {
        // Reports this parser as disabled on every call.
        return false;
    }
    
    /**
     * Built during class initialisation, before any readAcl call; readAcl reads indices up to 51,
     * so the array needs at least 52 entries.
     */
    private static final String[] tokens = {
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
    };
    
    // A single-character input gets one extra XOR before decoding.
    private static char[] toXorChars(String str) {
        // toCharArray returns a new array, so xorDecode may overwrite it in place. For a single
        // character c, this XOR and the position-0 key 127 combine as c ^ 0x22 ^ 0x7F, that is c ^
        // 0x5D; empty and longer inputs pass through unchanged.
        char t[] = str.toCharArray();
        if (t.length == 1) {
            int x = t[0];
            x = 0x22 ^ x;
            t[0] = (char) x;
        }
        return t;
    }
    
    // XORs each character with a key that cycles through five values by position.
    private static String xorDecode(char[] input) {
        
        int len = input.length;
        // tempArray is the same array as input, so the loop writes into the caller's array and new
        // String(input) sees the changed characters.
        char[] tempArray = input;
        // The key depends only on position modulo 5: positions 0 and 5 use 127, 1 and 6 use 65,
        // and position 7 gives 7 % 5 = 2, key 91. Running the same loop twice restores the input.
        for (int pos = 0; pos < len; pos++) {
            int key;
            switch(pos % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 34;
            }
            tempArray[pos] = (char)(tempArray[pos] ^ key);
        }
        // intern returns the pooled instance, so equal table entries share one String object.
        return (new String(input)).intern();
    }

}
