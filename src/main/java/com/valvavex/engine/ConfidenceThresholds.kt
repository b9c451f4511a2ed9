/*
 * Holds three minimum thresholds: stage confidence, top score and context token count.
 */
package com.valvavex.engine

data class ConfidenceThresholds(
    val minStageConfidence: Double,
    val minTopScore: Double,
    val minContextTokens: Int,
)
