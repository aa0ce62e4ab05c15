/*
 * Mutable holder for one expanded flag, with value-based equality, hashing and string form.
 */
package com.elremex.ringtone.utils;

public final class ExpandedStatus {
    private boolean expanded;

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean getExpanded() {
        return this.expanded;
    }

    public ExpandedStatus(boolean expanded) {
        this.expanded = expanded;
    }

    public String toString() {
        return "ExpandedStatus(expanded=" + this.expanded + ")";
    }

    public int hashCode() {
        // The hash is 1 when expanded and 0 otherwise, matching equals, which compares only the
        // flag.
        int value = this.expanded ? 1 : 0;
        return value != 0 ? 1 : value;
    }

    /**
     * Because setExpanded changes the hash, an instance must not be mutated while it is a HashMap
     * key or HashSet member.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ExpandedStatus) {
                ExpandedStatus status = (ExpandedStatus)other;
                if (this.expanded == status.expanded) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
