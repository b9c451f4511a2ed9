package com.valvavex.engine

/** One message in a thread. */
data class ConversationMessage(
    val id: String,
    val speaker: String,
    val text: String,
    val timestampMs: Long? = null,
)
