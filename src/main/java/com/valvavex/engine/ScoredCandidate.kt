/*
 * Pairs a response template with its numeric score and its per-criterion score breakdown.
 */
package com.valvavex.engine

data class ScoredCandidate(
    val template: ResponseTemplate,
    val score: Double,
    val breakdown: ScoreBreakdown,
)
