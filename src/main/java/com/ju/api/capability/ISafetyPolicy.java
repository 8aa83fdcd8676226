/*
 * A single check for whether compliance inspection mode is active; the BaseLibEvn fallback answers
 * false.
 */
package com.ju.api.capability;

public interface ISafetyPolicy {
    boolean isComplianceInspection();
}
