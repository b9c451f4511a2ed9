/*
 * Returned by analyzeConversation: per-message analyses, stage decision and safety assessment.
 */
package com.valvavex.engine

data class ConversationAnalysis(
    val messages: List<MessageAnalysis>,
    val stage: StageDecision,
    val safety: SafetyAssessment,
)
