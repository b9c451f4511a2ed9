/*
 * Scores a text against the intent rules and topic dictionaries in EngineData and turns each
 * summed weight w into a 0–1 score with w / (w + k). Both detectors sort their results by score,
 * highest first, with name order breaking ties; topIntent takes the head of detectIntents, which
 * is never empty.
 */
package com.valvavex.engine

/** Intent and topic detection. */
object Detection {

    /**
     * With k = 2.5, a weight of 2.5 gives confidence 0.5 and 7.5 gives 0.75.
     */
    private const val INTENT_K = 2.5
    private const val TOPIC_K = 2.0

    /** Score candidate intents; confidence is w / (w + INTENT_K). */
    fun detectIntents(text: String): List<ScoredIntent> {
        val lowered = Text.normalize(text)
        val tokens = Text.tokenize(text).toHashSet()
        val best = HashMap<String, Double>()

        for (rule in EngineData.intentRules) {
            var w = 0.0
            for (p in rule.phrases) {
                if (Text.containsPhrase(lowered, Text.normalize(p.text))) w += p.weight
            }
            for (k in rule.keywords) {
                if (tokens.contains(Text.normalize(k.text))) w += k.weight
            }
            // Rules sharing an intent add up before conversion, e.g. 1.0 + 1.5 gives 2.5 / 5.0 =
            // 0.5.
            if (w > 0.0) best[rule.intent] = (best[rule.intent] ?: 0.0) + w
        }

        // A question adds a fixed weight to QUESTION.
        if (Text.isQuestion(text)) {
            best["QUESTION"] = (best["QUESTION"] ?: 0.0) + 2.0
        }

        // This fixed fallback keeps first() in topIntent from failing on an empty list.
        if (best.isEmpty()) return listOf(ScoredIntent("STATEMENT", 0.5))

        val scored = best.entries.map { (intent, w) ->
            ScoredIntent(intent, w / (w + INTENT_K))
        }
        return scored.sortedWith(compareByDescending<ScoredIntent> { it.confidence }.thenBy { it.intent })
    }

    /** Highest-confidence intent for a single message. */
    fun topIntent(text: String): ScoredIntent = detectIntents(text).first()

    /** Score topics against the topic dictionaries; relevance is w / (w + TOPIC_K). */
    fun detectTopics(text: String): List<ScoredTopic> {
        // Both tokens and keywords are singularized, so plural and singular forms match.
        val tokens = Text.tokenize(text).map { Text.singularize(it) }.toHashSet()
        val best = HashMap<String, Double>()
        for (topic in EngineData.topicDictionaries) {
            var w = 0.0
            for (k in topic.keywords) {
                if (tokens.contains(Text.singularize(Text.normalize(k.text)))) w += k.weight
            }
            // Unlike intents, a later dictionary with the same topic name replaces the weight
            // instead of adding to it.
            if (w > 0.0) best[topic.topic] = w
        }
        val scored = best.entries.map { (t, w) -> ScoredTopic(t, w / (w + TOPIC_K)) }
        return scored.sortedWith(compareByDescending<ScoredTopic> { it.relevance }.thenBy { it.topic })
    }
}
