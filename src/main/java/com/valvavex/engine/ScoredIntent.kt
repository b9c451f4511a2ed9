package com.valvavex.engine

/** Intent label with its confidence. */
data class ScoredIntent(val intent: String, val confidence: Double)
