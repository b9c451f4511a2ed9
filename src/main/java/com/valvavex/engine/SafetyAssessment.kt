/*
 * Records the outcome of a safety check, with its flags and a reason.
 */
package com.valvavex.engine

data class SafetyAssessment(
    val disengaged: Boolean,
    val signals: List<String>,
    val hardBoundary: Boolean,
    val pushyAdvance: Boolean,
    val limitToRespectful: Boolean,
    val reason: String,
)
