package com.valvavex.engine

/**
 * A scored suggestion built from a template: its text, tone, integer score, topic tags
 * and the per-criterion score breakdown.
 */
data class SuggestionCard(
    val templateId: String,
    val text: String,
    val tone: String,
    val score: Int,
    val topicTags: List<String>,
    val breakdown: ScoreBreakdown,
)
