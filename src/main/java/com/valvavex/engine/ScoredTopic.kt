package com.valvavex.engine

/** Topic with its relevance score. */
data class ScoredTopic(val topic: String, val relevance: Double)
