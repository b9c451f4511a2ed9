package com.valvavex.engine

/** Conversation-level signals. */
data class ConversationSignals(
    val messageCount: Int,
    val userMessageCount: Int,
    val matchMessageCount: Int,
    val questionFrequency: Double,
    val avgReplyLength: Double,
    val matchAvgReplyLength: Double,
    val topicContinuity: Int,
    val mutualEngagement: Boolean,
    val matchIntents: Set<String>,
    val userIntents: Set<String>,
)
