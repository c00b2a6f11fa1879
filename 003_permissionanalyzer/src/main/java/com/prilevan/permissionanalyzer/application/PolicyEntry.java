/*
 * Holds one policy row as plain mutable properties with getters and setters, and builds a one-line
 * text form of it in toString. The labels placed between the values come from a static table built
 * once at class initialization by running toXorChars and then decodeString, so the table is ready
 * before any toString call. toString also touches shared static state: it reads
 * ShareEntry.instanceCount and may flip DBObject.stateFlag, which ShareEntry.toString reads in
 * turn.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

public class PolicyEntry {
	
	private String title;
	
	private String description;
	
	private int level;
	
	private String source;
	
	private String target;
	
	private int sequence;
	
	private ScanMode kind;
	
	private AuthMethod scope;
	
	private boolean active;
	
	/**
	 * visible, editable, selectable and enabled start true while active starts false, so a new
	 * entry is shown, editable and enabled until a setter changes it.
	 */
	private boolean visible = true;
	
	private boolean editable = true;
	
	private boolean selectable = true;
	
	private String label;
	
	private String tooltip;
	
	private boolean enabled = true;
	
	private String note;
	
	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public int getLevel() {
		return level;
	}


	public void setLevel(int level) {
		this.level = level;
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


	public int getSequence() {
		return sequence;
	}


	public void setSequence(int sequence) {
		this.sequence = sequence;
	}


	public ScanMode getKind() {
		return kind;
	}


	public void setKind(ScanMode kind) {
		this.kind = kind;
	}


	public AuthMethod getScope() {
		return scope;
	}


	public void setScope(AuthMethod scope) {
		this.scope = scope;
	}


	public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	public boolean isEditable() {
		return editable;
	}


	public void setEditable(boolean editable) {
		this.editable = editable;
	}


	public boolean isSelectable() {
		return selectable;
	}


	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public String getTooltip() {
		return tooltip;
	}


	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}


	@Override
	public String toString() {
		// Appends every field except target and active, each behind a label from strings; the
		// label indices are not in order, so reordering the table changes which label precedes
		// which value, and null fields append as the text null.
		String ret = new StringBuilder().append(strings[9]).append(sequence).append(strings[13]).append(title)
				.append(strings[0]).append(description).append(strings[7])
				.append(level).append(strings[8]).append(source).append(strings[12]).append(strings[1]).append(strings[10])
				.append(kind).append(strings[5]).append(scope)
				.append(strings[2]).append(visible)
				.append(strings[3]).append(editable).append(strings[14]).append(selectable).append(strings[4]).append(label).append(strings[6])
				.append(tooltip).append(strings[15]).append(enabled).append(strings[11]).append(note).append("").toString(); //$NON-NLS-1$
        // Each call flips DBObject.stateFlag when ShareEntry.instanceCount is nonzero, so two
        // calls restore it and the parity of calls decides what ShareEntry.toString later sees.
        if(ShareEntry.instanceCount!=0)DBObject.stateFlag=!DBObject.stateFlag;
		return ret;
	}


	public boolean isActive() {
		return active;
	}


	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Sixteen labels, every one read by toString.
	 */
	private static final String[] strings = {
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		decodeString(toXorChars("")) //$NON-NLS-1$
	};

	private static char[] toXorChars(String value) {
		char[] chars=value.toCharArray();
		// Only a one-character input gets this extra XOR; empty and longer inputs pass through,
		// and decodeString applies its cycle on top.
		if(chars.length==1)chars[0]^='\u001c';
		return chars;
	}

	// XOR-decodes the characters with a repeating cycle of five keys.
	private static String decodeString(char[] data) {
	    int len = data.length,i = 0;
	    while(len>i) {
	        char x = data[i];
	        // The key is chosen by i % 5: index 7 gives 2 and takes the third key, while indices 4
	        // and 9 fall to default.
	        switch (i % 5) {
	            case 0: x ^= 'O'; break;
	            case 1: x ^= 't'; break;
	            case 2: x ^= '~'; break;
	            case 3: x ^= '('; break;
	            default: x ^= '\u001c'; break;
	        }
	        data[i]=x; i++;
	    }
	    // intern returns the pooled canonical instance, so equal decoded labels share one String
	    // object.
	    return new String(data).intern();
	}
}
