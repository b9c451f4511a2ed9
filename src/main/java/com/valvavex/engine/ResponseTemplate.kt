/*
 * Describes one response template: its matching attributes, its text with slots, and a quality
 * score used in tie-breaks.
 */
package com.valvavex.engine

data class ResponseTemplate(
    val id: String,
    val category: String,
    val stage: String,
    val intent: String,
    val tone: String,
    val topicTags: List<String>,
    val text: String,
    val slots: List<String>,
    val qualityScore: Int,
    val language: String,
    val active: Boolean,
    val contentPackId: String,
)
