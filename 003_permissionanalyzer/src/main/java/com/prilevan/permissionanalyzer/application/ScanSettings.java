/*
 * Holds one settings record: text fields (title, subtitle, hint, summary, source, target,
 * comment), priority and sequence numbers, an EncryptionMode policy, an AuthMode phase, and
 * several flags. toString joins most of these into one string, with separators from the STRINGS
 * table, which is built at class load. While ScanFolder.debugCounter is nonzero, it also
 * increments DBObject.debugCounter.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

public class ScanSettings {

    private int priority;

    private String title;

    private String subtitle;

    private int sequence;

    private String hint;

    private String summary;

    private boolean visible;

    /**
     * Its setter takes a parameter named status; the value goes straight into policy.
     */
    private EncryptionMode policy;

    /**
     * Its setter takes a parameter named authentication; the value goes straight into phase.
     */
    private AuthMode phase;

    /**
     * enabled, readonly, hiddenFlag and verified all start true, while visible uses the boolean
     * default of false.
     */
    private boolean enabled = true;

    private boolean readonly = true;

    private boolean hiddenFlag = true;

    private String source;

    private String target;

    private boolean verified = true;

    private String comment;

    /**
     * Separator pieces for toString, used by index and not in table order.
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
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int seq) {
        this.sequence = seq;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public EncryptionMode getPolicy() {
        return policy;
    }

    public void setPolicy(EncryptionMode status) {
        this.policy = status;
    }

    public AuthMode getPhase() {
        return phase;
    }

    public void setPhase(AuthMode authentication) {
        this.phase = authentication;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReadonly() {
        return readonly;
    }

    /**
     * The parameter name differs, but the value goes straight into readonly.
     */
    public void setReadonly(boolean nativeSetting) {
        this.readonly = nativeSetting;
    }

    public boolean isHidden() {
        return hiddenFlag;
    }

    /**
     * Stores into hiddenFlag, which isHidden returns; the field is separate from visible, so both
     * flags can be true at once.
     */
    public void setHidden(boolean invisible) {
        this.hiddenFlag = invisible;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Fields follow a fixed order, and nulls show as "null". The summary and visible fields are
     * left out, and STRINGS[0] and STRINGS[1] are placed next to each other with no field between
     * them.
     */
    @Override
    public String toString() {
        int i = ScanFolder.debugCounter;
        final String csv = STRINGS[4] + priority + STRINGS[5] + title + STRINGS[10] + subtitle + STRINGS[8] + sequence
                + STRINGS[12] + hint + STRINGS[0] + STRINGS[1] + STRINGS[6] + policy + STRINGS[9] + phase
                + STRINGS[13] + enabled + STRINGS[3] + readonly + STRINGS[7] + hiddenFlag + STRINGS[11]
                + source + STRINGS[14] + target + STRINGS[2] + verified + STRINGS[15] + comment + "";
        // Reads ScanFolder's counter as a gate. When it is nonzero, DBObject.debugCounter is read
        // and then written back one higher, so a value of 7 becomes 8.
        if (i != 0) {
            i = DBObject.debugCounter;
            i++;
            DBObject.debugCounter = i;
        }
        return csv;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Applies the extra flip only to one-character literals.
     */
    private static char[] toXorChars(String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5, then interns the result
     * so equal texts share one instance.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 107 : i % 5 == 1 ? 121 : i % 5 == 2 ? 30 : i % 5 == 3 ? 8 : 85));
        final String newString = new String(chars);
        return newString.intern();
    }

}
