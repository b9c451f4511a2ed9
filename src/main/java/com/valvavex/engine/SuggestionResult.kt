/*
 * Holds a suggestion outcome: either a prompt asking the user for more context, or cards with a
 * stage decision.
 */
package com.valvavex.engine

sealed interface SuggestionResult {
    data class NeedsContext(val reason: String, val prompt: String): SuggestionResult
    /**
     * coachNote stays null unless a caller supplies it.
     */
    data class Success(val cards: List<SuggestionCard>, val stage: StageDecision, val safetyLimited: Boolean, val coachNote: String? = null): SuggestionResult
}
