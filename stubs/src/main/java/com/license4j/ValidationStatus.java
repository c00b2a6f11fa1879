// Stand-in for License4J's com.license4j.ValidationStatus (the licence library is served by no registry).
// Part of a licence-server stand-in that always refuses: no key validates.
package com.license4j;

public enum ValidationStatus {
    LICENSE_VALID,
    LICENSE_INVALID,
    LICENSE_EXPIRED,
    LICENSE_MAINTENANCE_EXPIRED,
    MISMATCH_HARDWARE_ID,
    INCORRECT_SYSTEM_TIME
}
