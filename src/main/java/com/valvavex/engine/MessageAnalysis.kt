package com.valvavex.engine

/** Per-message analysis. */
data class MessageAnalysis(
    val messageId: String,
    val intents: List<ScoredIntent>,
    val topics: List<ScoredTopic>,
    val isQuestion: Boolean,
    val tokenCount: Int,
)
