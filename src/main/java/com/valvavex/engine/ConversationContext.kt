/*
 * Conversation input: ordered message history and the current stage name, plus options.
 */
package com.valvavex.engine

data class ConversationContext(
    val messages: List<ConversationMessage>,
    val currentStage: String,
    val memoryEnabled: Boolean = false,
    val userProvidedContext: String? = null,
)
