/*
 * Mutable holder for the outcome of a permission evaluation: a map of ACL items keyed by integer
 * plus flags for granted, inherited, denied, owner, admin and system. Callers fill it through the
 * setters, and toString renders every field after a label taken from a table built at class load.
 */
package com.prilevan.permissionanalyzer.data;

import java.util.Map;

/** 
 * Holds the ACL items and flags that make up a set of effective permissions.
 */
public class EffectivePermissions
{
    private Map<Integer, AclItem> items;
    /**
     * A Boolean rather than a boolean, so it can be null as well as true or false; toString then
     * prints null.
     */
    private Boolean granted;
    private boolean inherited;
    private boolean denied;
    /**
     * owner, admin and system start false; inherited and denied get the same default implicitly.
     */
    private boolean owner = false;
    private boolean admin = false;
    private boolean system = false;

    public Map<Integer, AclItem> getItems() {
        return items;
    }

    public void setItems(Map<Integer, AclItem> items) {
        this.items = items;
    }

    public Boolean getGranted() {
        return granted;
    }

    public void setGranted(Boolean granted) {
        this.granted = granted;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unused")
    public boolean isAdmin() {
        return admin;
    }

    @SuppressWarnings("unused")
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @SuppressWarnings("unused")
    public boolean isSystem() {
        return system;
    }

    @SuppressWarnings("unused")
    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * Seven labels, one per field that toString prints, decoded once when the class loads.
     */
    private static final String[] labels = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
    };

    @Override
    public String toString( ) {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[2]);
        // The map is appended through its own toString, or as "null" if setItems was never called.
        sb.append(items);
        sb.append(labels[1]);
        sb.append(granted);
        sb.append(labels[5]);
        sb.append(inherited);
        sb.append(labels[4]);
        sb.append(denied);
        sb.append(labels[6]);
        sb.append(owner);
        sb.append(labels[3]);
        sb.append(admin);
        sb.append(labels[0]);
        sb.append(system);
        sb.append("");
        return sb.toString();
    }

    private static char[] xorChars(
            final String value
    ) {
        char[] data = value.toCharArray();

        // Only a one-character input gets this extra XOR with 125.
        if ( data.length == 1 )
            data[0] ^= 125;

        return data;
    }

    private static String xorString(final char[] data) {

        for (int i = 0, j = data.length; i < j; i++) {
            // The key cycles by index mod 5 through 17, 39, 78, 35, then 125 at position 4.
            int key = 125;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
