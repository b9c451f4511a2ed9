/*
 * Scores response templates as a weighted sum of seven components and picks a ranked shortlist
 * from the active ones. The components are stage distance, intent affinity, topic relevance, tone
 * match, style affinity, mean feedback and diversity, with tables and weights read from
 * EngineData. rankCandidates picks one template per round and rescores all the remaining ones each
 * round, because diversity depends on what has already been picked. Ties are broken by quality and
 * then by id, so the same inputs always give the same order.
 */
package com.valvavex.engine

import kotlin.math.abs

/**
 * Deterministic candidate ranking.
 */
object Ranking {
    private val order = EngineData.stageOrder
    private val n = order.size

    /** Mean of the Beta posterior defaulting to a flat Beta(1,1) prior. */
    fun posteriorMean(f: TemplateFeedback?): Double {
        val alpha = f?.alpha ?: 1.0
        val beta = f?.beta ?: 1.0
        val total = alpha + beta
        // A total of zero or less falls back to 0.5. For example, alpha 3 and beta 1 give 3/4 =
        // 0.75.
        return if (total > 0) alpha / total else 0.5
    }

    /** Beta update: adds the given deltas to alpha and beta, starting from the flat prior. */
    fun applyFeedback(current: TemplateFeedback?, templateId: String, dAlpha: Double, dBeta: Double): TemplateFeedback =
        TemplateFeedback(templateId, (current?.alpha ?: 1.0) + dAlpha, (current?.beta ?: 1.0) + dBeta)

    /**
     * Pairs missing from the affinity table get a low default of 0.2.
     */
    private fun intentCompatibility(incoming: String, response: String): Double =
        EngineData.responseIntentAffinity[incoming]?.get(response) ?: 0.2

    /**
     * The primary style counts in full and each secondary style counts at half, and the best
     * product wins. For example, primary 0.4 and secondary 0.9 give max(0.4, 0.45) = 0.45. If no
     * style lists the tone, the result is 0.
     */
    fun styleCompatibility(prefs: UserPreferences, tone: String): Double {
        var best = 0.0
        for ((style, scale) in listOf(prefs.primaryStyle to 1.0) + prefs.secondaryStyles.map { it to 0.5 }) {
            val aff = EngineData.styleToneAffinity[style]
            aff?.get(tone)?.let { best = maxOf(best, it * scale) }
        }
        return best
    }

    private fun stageComponent(a: String, b: String): Double {
        val d = abs(order.indexOf(a) - order.indexOf(b))
        // Falls linearly with distance in the stage order. For example, with 5 stages and indices
        // 1 and 3, d = 2 and the result is 1 - 2/4 = 0.5.
        return 1.0 - d.toDouble() / (n - 1)
    }

    private fun topicComponent(t: ResponseTemplate, detected: List<ScoredTopic>): Double {
        if (t.topicTags.isEmpty()) return 0.5
        val tags = t.topicTags.toHashSet()
        val matched = detected.filter { it.topic in tags }.maxOfOrNull { it.relevance } ?: 0.0
        // A template with tags that matches no detected topic scores 0.2. A template with no tags
        // scores a neutral 0.5.
        return if (matched > 0) matched else 0.2
    }

    private fun toneComponent(t: ResponseTemplate, requested: String?): Double = when {
        requested == null -> 0.6
        t.tone == requested -> 1.0
        else -> 0.3
    }

    private fun jaccard(a: Set<String>, b: Set<String>): Double {
        if (a.isEmpty() && b.isEmpty()) return 0.0
        val inter = a.count { it in b }
        // Intersection over union. For example, {a,b} and {b,c} give 1/3.
        return inter.toDouble() / (a.size + b.size - inter)
    }

    private fun diversityComponent(t: ResponseTemplate, picked: List<ResponseTemplate>): Double {
        if (picked.isEmpty()) return 1.0
        val mine = Text.tokenize(t.text).toHashSet()
        val maxSim = picked.maxOf { jaccard(mine, Text.tokenize(it.text).toHashSet()) }
        return 1.0 - maxSim
    }

    fun scoreCandidate(
        t: ResponseTemplate,
        detectedStage: String,
        incomingIntent: String,
        detectedTopics: List<ScoredTopic>,
        prefs: UserPreferences,
        requestedTone: String?,
        feedback: TemplateFeedback?,
        picked: List<ResponseTemplate>,
    ): ScoredCandidate {
        val w = EngineData.scoringWeights
        val stage = stageComponent(t.stage, detectedStage) * w.stageCompatibility
        val intent = intentCompatibility(incomingIntent, t.intent) * w.intentCompatibility
        val topic = topicComponent(t, detectedTopics) * w.topicRelevance
        val tone = toneComponent(t, requestedTone) * w.toneCompatibility
        val style = styleCompatibility(prefs, t.tone) * w.styleCompatibility
        val hist = w.historicalFeedback * posteriorMean(feedback)
        val div = w.diversity * diversityComponent(t, picked)
        val total = stage + intent + topic + tone + style + hist + div
        // The reported score is scaled by 100, while the breakdown keeps the unscaled parts.
        return ScoredCandidate(t, total * 100.0, ScoreBreakdown(stage, intent, topic, tone, style, hist, div, total))
    }

    /**
     * A negative result means a ranks first: higher score wins, then higher qualityScore, then the
     * smaller id.
     */
    private fun compare(a: ScoredCandidate, b: ScoredCandidate): Int {
        if (a.score != b.score) return if (b.score > a.score) 1 else -1
        if (a.template.qualityScore != b.template.qualityScore) return b.template.qualityScore - a.template.qualityScore
        return a.template.id.compareTo(b.template.id) // stable tie-break
    }

    fun rankCandidates(
        templates: List<ResponseTemplate>,
        detectedStage: String,
        incomingIntent: String,
        detectedTopics: List<ScoredTopic>,
        prefs: UserPreferences,
        requestedTone: String?,
        feedback: Map<String, TemplateFeedback>,
        limit: Int,
        alreadyPicked: List<ResponseTemplate> = emptyList(),
    ): List<ScoredCandidate> {
        // Only active templates are considered. A limit of zero or less returns an empty list.
        val remaining = templates.filter { it.active }.toMutableList()
        val picked = mutableListOf<ScoredCandidate>()
        // alreadyPicked lowers the diversity of similar templates but is never included in the
        // returned list.
        val pickedTemplates = alreadyPicked.toMutableList()
        while (picked.size < limit && remaining.isNotEmpty()) {
            var best: ScoredCandidate? = null
            for (t in remaining) {
                val s = scoreCandidate(t, detectedStage, incomingIntent, detectedTopics, prefs,
                    requestedTone, feedback[t.id], pickedTemplates)
                // best is replaced only when s is strictly better, so the full tie-break decides
                // the winner rather than list order.
                if (best == null || compare(s, best) < 0) best = s
            }
            if (best == null) break
            picked.add(best)
            pickedTemplates.add(best.template)
            remaining.remove(best.template)
        }
        return picked
    }
}
