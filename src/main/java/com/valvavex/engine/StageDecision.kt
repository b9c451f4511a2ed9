package com.valvavex.engine

/** Result of evaluating the stage for one conversation. */
data class StageDecision(
    val stage: String,
    val previousStage: String,
    val reasons: List<String>,
    val confidence: Double,
)
