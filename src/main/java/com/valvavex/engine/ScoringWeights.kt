package com.valvavex.engine

/** Weights for suggestion scoring, one per criterion. */
data class ScoringWeights(
    val stageCompatibility: Double,
    val intentCompatibility: Double,
    val topicRelevance: Double,
    val toneCompatibility: Double,
    val styleCompatibility: Double,
    val historicalFeedback: Double,
    val diversity: Double,
)
