// Stand-in for License4J's com.license4j.ActivationStatus (the licence library is served by no registry).
// Part of a licence-server stand-in that always refuses: no activation completes.
package com.license4j;

public enum ActivationStatus {
    ACTIVATION_REQUIRED,
    ACTIVATION_NOT_REQUIRED,
    ACTIVATION_COMPLETED,
    ACTIVATION_SERVER_CONNECTION_ERROR,
    ACTIVATION_HARDWAREID_ERROR,
    ACTIVATION_NOT_FOUND_ON_SERVER,
    ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER,
    LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER,
    MULTIPLE_ACTIVATION_LIMIT_REACHED,
    MULTIPLE_DEACTIVATION_LIMIT_REACHED,
    DEACTIVATION_COMPLETED
}
