/*
 * Turns a conversation into ranked reply suggestions or a request for more context. suggest runs
 * the conversation analysis once, then takes the total token count, the intent of the newest MATCH
 * message and the best relevance per topic from its per-message results. A safety flag from the
 * analysis leads straight to respectful-category templates ranked as re-engagement. Otherwise, too
 * little text returns NeedsContext before any retrieval. Templates are fetched for a window of
 * stages around the decided stage, ranked with any requested tone first, gated on the top score
 * and turned into cards with slots filled.
 */
package com.valvavex.engine

import kotlin.math.roundToInt

/**
 * Entry point of the conversation engine: analyses a conversation and returns
 * ranked reply suggestions, or asks for more context.
 */
internal object Engine {

    /**
     * Window radius of up to two stages on each side of the centre, five in total. For a centre at
     * index 0, the range -2..2 keeps only indices 0, 1 and 2.
     */
    private const val STAGE_WINDOW = 2
    private val SAFE_CATEGORIES = EngineData.safeCategories

    /** Ordered neighbours of [center] for stage-aware retrieval. */
    private fun stageWindow(center: String): List<String> {
        val idx = EngineData.stageOrder.indexOf(center)
        // getOrNull drops indices that fall out of range. An unknown centre gives an indexOf of
        // -1, so the range -3..1 yields just the first two stages.
        return ((idx - STAGE_WINDOW)..(idx + STAGE_WINDOW)).mapNotNull { EngineData.stageOrder.getOrNull(it) }
    }

    /**
     * Keeps each topic's highest relevance across all messages, so 0.4 in one message and 0.7 in
     * another become 0.7. Because the default is 0.0, a topic whose relevance never exceeds zero
     * is left out. Ties in relevance sort by topic name, which keeps the order stable.
     */
    private fun aggregateTopics(analyses: List<MessageAnalysis>): List<ScoredTopic> {
        val best = HashMap<String, Double>()
        for (a in analyses) for (st in a.topics) {
            val prev = best[st.topic] ?: 0.0
            if (st.relevance > prev) best[st.topic] = st.relevance
        }
        return best.map { (topic, rel) -> ScoredTopic(topic, rel) }
            .sortedWith(compareByDescending<ScoredTopic> { it.relevance }.thenBy { it.topic })
    }

    private fun incomingIntentOf(context: ConversationContext, analyses: List<MessageAnalysis>): String {
        // Scans messages from newest to oldest and reads analyses at the same index i, so it
        // relies on the analyses lining up one to one with context.messages. With no MATCH
        // message, or no intent on it, it falls back to STATEMENT.
        for (i in context.messages.indices.reversed()) {
            if (context.messages[i].speaker == Speaker.MATCH) {
                return analyses[i].intents.firstOrNull()?.intent ?: "STATEMENT"
            }
        }
        return "STATEMENT"
    }

    private fun toCards(
        ranked: List<ScoredCandidate>,
        slotValues: Map<String, String>,
    ): List<SuggestionCard> = ranked.map { sc ->
        SuggestionCard(
            templateId = sc.template.id,
            text = Slots.fill(sc.template, slotValues),
            tone = sc.template.tone,
            score = sc.score.roundToInt(),
            topicTags = sc.template.topicTags,
            breakdown = sc.breakdown,
        )
    }

    fun suggest(
        context: ConversationContext,
        source: TemplateSource,
        prefs: UserPreferences,
        feedback: Map<String, TemplateFeedback> = emptyMap(),
        requestedTone: String? = null,
        slotValues: Map<String, String> = emptyMap(),
        limit: Int = 3,
    ): SuggestionResult {
        val thresholds = EngineData.confidenceThresholds
        val lang = prefs.preferredLanguage

        // Analyse the context.
        val ca = Conversation.analyzeConversation(context)
        val totalTokens = ca.messages.sumOf { it.tokenCount }
        val incomingIntent = incomingIntentOf(context, ca.messages)
        val detectedTopics = aggregateTopics(ca.messages)

        // Safety: only respectful categories, ranked as re-engagement.
        if (ca.safety.limitToRespectful) {
            // This check comes before the token threshold, so even a short conversation gets
            // safety-limited suggestions. No stage filter and no requested tone apply here.
            val candidates = source.query(lang, categories = SAFE_CATEGORIES)
            val ranked = Ranking.rankCandidates(
                candidates, "RE_ENGAGEMENT", incomingIntent, detectedTopics,
                prefs, null, feedback, limit,
            )
            return SuggestionResult.Success(
                cards = toCards(ranked, slotValues),
                stage = ca.stage,
                safetyLimited = true,
                coachNote = ca.safety.reason,
            )
        }

        // Insufficient input.
        if (context.messages.isEmpty() || totalTokens < thresholds.minContextTokens) {
            return SuggestionResult.NeedsContext(
                reason = "TOO_LITTLE_TEXT",
                prompt = "I need a little more to work with. Paste the last message you received, " +
                    "or tell me what they said.",
            )
        }

        val decidedStage = ca.stage.stage

        // Stage-aware retrieval, falling back to all templates of the language.
        var candidates = source.query(lang, stages = stageWindow(decidedStage))
        // If the stage window yields fewer than limit templates, retrieval widens to every stage
        // and category of the language.
        if (candidates.size < limit) candidates = source.query(lang)

        // Rank, taking templates of the requested tone first.
        val ranked: List<ScoredCandidate>
        if (requestedTone != null) {
            val preferred = candidates.filter { it.tone == requestedTone }
            val others = candidates.filter { it.tone != requestedTone }
            val fromPreferred = Ranking.rankCandidates(
                preferred, decidedStage, incomingIntent, detectedTopics, prefs, requestedTone, feedback, limit,
            )
            // Other tones only fill the slots left over, so preferred-tone results always come
            // first; the filler is kept diverse from them.
            ranked = if (fromPreferred.size < limit) {
                // For example, with limit 3 and one preferred result, two other-tone slots are
                // ranked.
                fromPreferred + Ranking.rankCandidates(
                    others, decidedStage, incomingIntent, detectedTopics, prefs, requestedTone, feedback,
                    limit - fromPreferred.size, fromPreferred.map { it.template },
                )
            } else fromPreferred
        } else {
            ranked = Ranking.rankCandidates(
                candidates, decidedStage, incomingIntent, detectedTopics, prefs, null, feedback, limit,
            )
        }

        // Confidence gate.
        val topScore = ranked.firstOrNull()?.score ?: 0.0
        // Uses the first ranked entry's score. An empty ranking counts as a score of 0.0 and also
        // asks for more context.
        if (ranked.isEmpty() || topScore < thresholds.minTopScore) {
            return SuggestionResult.NeedsContext(
                reason = "LOW_CANDIDATE_SCORE",
                prompt = "Nothing I have fits this well yet. Tell me a bit more about what they " +
                    "said or what you want to convey.",
            )
        }

        // Success.
        return SuggestionResult.Success(
            cards = toCards(ranked, slotValues),
            stage = ca.stage,
            safetyLimited = false,
        )
    }
}
