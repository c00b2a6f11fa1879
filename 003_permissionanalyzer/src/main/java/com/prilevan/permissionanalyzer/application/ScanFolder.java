/*
 * Holds one folder entry for a scan: the path, a numeric index and count, on/off options for the
 * scan (recursion, hidden items, files, folders, links, errors), a label, and an access rule.
 * toString joins most of these fields into one string, with separators taken from the STRINGS
 * table. STRINGS is built at class initialization, so it is ready before the label default reads
 * it. toString also updates the shared static debugCounter while DBObject.debugCounter is nonzero.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;

public class ScanFolder {

    /**
     * Starts at -1 until setIndex assigns a position.
     */
    private int index = -1;
    private String folderPath = "";
    private int count = 0;
    private boolean recursive = true;
    private boolean includeHidden = true;
    private boolean scanFiles = true;
    private boolean scanFolders = true;
    private boolean followLinks = false;
    private boolean skipErrors = false;
    /**
     * STRINGS is static and is filled during class initialization, so by the time any instance is
     * built, this default reads an entry that already exists.
     */
    private String label = ScanFolder.STRINGS[12];
    private String name;
    private String description;
    private String pattern;

    private AccessLevel rule;

    private boolean enabled = true;

    /**
     * A public static counter shared by all instances; ScanSettings.toString reads it as well.
     */
    public static int debugCounter;

    /**
     * Holds the pieces that toString places between fields; the entries are used by index and not
     * in table order.
     */
    private static final String[] STRINGS = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * The parameter is reassigned before the store, so any appended File.separator is part of the
     * stored path; a null argument throws NullPointerException at the endsWith call.
     */
    public void setFolderPath(String folderPath) {
        if (folderPath.endsWith("")) {
            folderPath += File.separator;
        }
        this.folderPath = folderPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Concatenates fields in a fixed order, and null fields appear as the text "null". The
     * description, skipErrors and rule fields are left out.
     */
    @Override
    public String toString() {
        int i = debugCounter;
        final String csv = STRINGS[2] + index + STRINGS[0] + folderPath + STRINGS[3] + count + STRINGS[10] + recursive + STRINGS[8]
                + includeHidden + STRINGS[4] + scanFiles + STRINGS[9] + scanFolders + STRINGS[11] + followLinks + STRINGS[7]
                + label + STRINGS[5] + name + STRINGS[1] + pattern + STRINGS[6] + enabled + "";
        // debugCounter only moves when DBObject's counter is nonzero; it then becomes one more
        // than the value read at the start, so a read of 3 stores 4.
        if (DBObject.debugCounter != 0) {
            i++;
            debugCounter = i;
        }
        return csv;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(final boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isScanFiles() {
        return scanFiles;
    }

    /**
     * The parameter name differs from the field, but the value goes straight into scanFiles.
     */
    public void setScanFiles(boolean includeFiles) {
        scanFiles = includeFiles;
    }

    public boolean isScanFolders() {
        return scanFolders;
    }

    public void setScanFolders(boolean includeFolders) {
        scanFolders = includeFolders;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public void setIncludeHidden(boolean hidden) {
        includeHidden = hidden;
    }

    public AccessLevel getRule() {
        return rule;
    }

    /**
     * May stay null; nothing here sets a default rule.
     */
    public void setRule(AccessLevel rule) {
        this.rule = rule;
    }

    public boolean isFollowLinks() {
        return followLinks;
    }

    public void setFollowLinks(boolean followLinks) {
        this.followLinks = followLinks;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSkipErrors() {
        return skipErrors;
    }

    public void setSkipErrors(boolean skipErrors) {
        this.skipErrors = skipErrors;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Applies the extra flip only to one-character literals; other lengths are returned as they
     * are.
     */
    private static char[] toXorChars(String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x09;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5 and returns the interned
     * String.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 69 : i % 5 == 1 ? 40 : i % 5 == 2 ? 27 : i % 5 == 3 ? 27 : 9));
        final String newString = new String(chars);
        return newString.intern();
    }

}
