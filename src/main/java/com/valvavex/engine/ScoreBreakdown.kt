package com.valvavex.engine

/** Per-criterion scores and their weighted total. */
data class ScoreBreakdown(
    val stageCompatibility: Double,
    val intentCompatibility: Double,
    val topicRelevance: Double,
    val toneCompatibility: Double,
    val styleCompatibility: Double,
    val historicalFeedback: Double,
    val diversity: Double,
    val weightedTotal: Double,
)
