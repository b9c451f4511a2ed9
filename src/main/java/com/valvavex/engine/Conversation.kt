/*
 * Scores a chat between a user and a match and decides which named conversation stage it has
 * reached. Each message is reduced to intents, topics, a question flag and a token count, and
 * those results are folded into conversation-wide signals. assessSafety looks only at the match's
 * last three messages for disengagement intents and pushy phrases and picks one user-facing
 * reason. decideStage checks safety first and only then runs the stage state machine, returning
 * the new stage, the reasons and a confidence. Any analyses list passed to computeSignals or
 * decideStage must line up index by index with context.messages.
 */
package com.valvavex.engine

import kotlin.math.max
import kotlin.math.min

/**
 * Conversation analysis + stage/safety intelligence.
 */
object Conversation {
    /**
     * Intents scored below this are ignored by the safety check, so a BOUNDARY scored at 0.49
     * neither adds a signal nor sets a hard boundary.
     */
    private const val MIN_SIGNAL_CONFIDENCE = 0.5

    /**
     * Matched as plain substrings after normalization, with no word boundaries, so a short entry
     * such as "dtf" also hits when those letters sit inside a longer token.
     */
    private val PUSHY_PHRASES = listOf(
        "send nudes", "send nude", "send pics", "send a pic", "send me pics", "send me a pic",
        "send me nudes", "send photos of",
        "what are you wearing", "take your clothes off", "show me your body",
        "come over tonight", "dtf", "netflix and chill", "hook up tonight",
        "why are you ignoring me", "answer me now", "you owe me",
        "stop playing hard to get", "dont be a tease",
    )

    private fun detectPushy(text: String): Boolean {
        val n = Text.normalize(text)
        // Each phrase goes through the same normalize call as the text, so both sides are compared
        // in one form; the phrases are re-normalized on every call.
        return PUSHY_PHRASES.any { n.contains(Text.normalize(it)) }
    }

    /** Per-message analysis: tokenize, detect topics/intents, mark question. */
    fun analyzeMessage(message: ConversationMessage): MessageAnalysis =
        MessageAnalysis(
            message.id,
            Detection.detectIntents(message.text),
            Detection.detectTopics(message.text),
            Text.isQuestion(message.text),
            Text.tokenize(message.text).size,
        )

    /** Conversation-level analysis: per-message + stage + safety. */
    fun analyzeConversation(context: ConversationContext): ConversationAnalysis {
        // Messages are analyzed once here and the results reused by decideStage, while
        // assessSafety re-analyzes the match messages on its own.
        val messages = context.messages.map(::analyzeMessage)
        val stage = decideStage(context, messages)
        val safety = assessSafety(context)
        return ConversationAnalysis(messages, stage, safety)
    }

    /** Conversation-level signals (no stage decision). */
    fun computeSignals(context: ConversationContext, analyses: List<MessageAnalysis>): ConversationSignals {
        val messages = context.messages
        val messageCount = messages.size
        var userCount = 0
        var matchCount = 0
        var questionCount = 0
        var matchTokensTotal = 0
        var totalTokenCount = 0
        // Sets keep each intent once per speaker no matter how many messages carry it; the stage
        // rules only test presence.
        val matchIntents = HashSet<String>()
        val userIntents = HashSet<String>()
        val topicCounts = HashMap<String, Int>()

        // Indexes analyses by the message position, so a shorter analyses list throws here.
        for (i in messages.indices) {
            val message = messages[i]
            val analysis = analyses[i]
            totalTokenCount += analysis.tokenCount
            if (analysis.isQuestion) questionCount++
            analysis.intents.forEach { score ->
                if (message.speaker == Speaker.MATCH) matchIntents.add(score.intent)
                else userIntents.add(score.intent)
            }
            // Every speaker other than MATCH is counted on the user side.
            if (message.speaker == Speaker.MATCH) {
                matchCount++
                matchTokensTotal += analysis.tokenCount
            } else {
                userCount++
            }
            analysis.topics.forEach { t ->
                topicCounts[t.topic] = (topicCounts[t.topic] ?: 0) + 1
            }
        }

        // Averages fall back to 0.0 when there is nothing to divide by. Example: 4 messages with 1
        // question and 40 tokens give a question frequency of 0.25 and an average length of 10.0;
        // topic continuity counts the topics tallied at least twice.
        return ConversationSignals(
            messageCount,
            userCount,
            matchCount,
            if (messageCount > 0) questionCount.toDouble() / messageCount else 0.0,
            if (messageCount > 0) totalTokenCount.toDouble() / messageCount else 0.0,
            if (matchCount > 0) matchTokensTotal.toDouble() / matchCount else 0.0,
            topicCounts.values.count { it >= 2 },
            userCount > 0 && matchCount > 0,
            matchIntents,
            userIntents,
        )
    }

    /** Disengagement / pushy-advance safety assessment. */
    fun assessSafety(context: ConversationContext): SafetyAssessment {
        val signals = ArrayList<String>()
        var hardBoundary = false
        var pushyAdvance = false

        // Only the last three match messages count, so older disengagement no longer restricts
        // suggestions once the match has sent three newer messages without it.
        val recentMatch = context.messages.filter { it.speaker == Speaker.MATCH }.takeLast(3)
        for (message in recentMatch) {
            val analysis = analyzeMessage(message)
            for (score in analysis.intents) {
                // The same intent can be added more than once if it appears in several of the
                // three messages.
                if (score.intent in EngineData.disengagementIntents && score.confidence >= MIN_SIGNAL_CONFIDENCE) {
                    signals.add(score.intent)
                    // Only these two intents count as a hard boundary; other disengagement intents
                    // only mark the conversation as disengaged.
                    if (score.intent == "BOUNDARY" || score.intent == "REJECTION") {
                        hardBoundary = true
                    }
                }
            }
            // A pushy phrase sets restricted mode even when no disengagement intent was found.
            if (detectPushy(message.text)) {
                pushyAdvance = true
            }
        }

        val isDisengaged = signals.isNotEmpty()
        val restrictedMode = isDisengaged || pushyAdvance
        // Precedence is pushy, then hard boundary, then plain disengagement, so a message that is
        // both pushy and a rejection gets the pushy text.
        val reason = when {
            pushyAdvance ->
                "That message reads as a pushy or explicit advance. You never owe anyone a response to that. " +
                    "Suggestions are limited to calm, clear ways to decline or set a boundary. Trust your comfort first."
            hardBoundary ->
                "The other person expressed a boundary or clear disinterest. The respectful move is to " +
                    "acknowledge it gracefully and not push. Suggestions are limited to brief, respectful replies."
            isDisengaged ->
                "The other person may be winding the conversation down. Consider a light, low-pressure " +
                    "reply and give them space."
            else -> "No disengagement signals detected."
        }

        return SafetyAssessment(
            isDisengaged,
            signals,
            hardBoundary,
            pushyAdvance,
            restrictedMode,
            reason,
        )
    }

    /** Stage state-machine. Advances at most one stage per observation. */
    fun decideStage(
        context: ConversationContext,
        analyses: List<MessageAnalysis>,
    ): StageDecision {
        val previousStage = context.currentStage
        val signals = computeSignals(context, analyses)
        val safety = assessSafety(context)

        val reasons = ArrayList<String>()

        // Disengagement overrides the state machine: with 4 or more messages the stage jumps to
        // RE_ENGAGEMENT, otherwise it stays put, and confidence is a fixed 0.5, cut to 0.3 for one
        // message or none.
        if (safety.disengaged) {
            reasons.add(safety.reason)
            val newStage = if (signals.messageCount >= 4) "RE_ENGAGEMENT" else previousStage
            return StageDecision(newStage, previousStage, reasons, clampConfidence(0.5, signals))
        }

        // The candidate rules add a reason only when they move the stage, which the empty-reasons
        // check below relies on.
        var candidate = nextStageCandidate(previousStage, signals, reasons)

        // One-stage-per-observation guard.
        val order = EngineData.stageOrder
        // A stage missing from the order gives -1 here, so any candidate past the first entry is
        // pulled back to the first entry.
        val prevIndex = order.indexOf(previousStage)
        val candidateIndex = order.indexOf(candidate)
        // Only forward skips are limited; a candidate earlier in the order passes through
        // unchanged.
        if (candidateIndex > prevIndex + 1) {
            candidate = order.getOrElse(prevIndex + 1) { previousStage }
            reasons.add("Held advancement to one stage at a time ($previousStage -> $candidate).")
        }

        // An empty reasons list means no rule fired, so a holding message is added to keep reasons
        // non-empty.
        if (candidate == previousStage && reasons.isEmpty()) {
            reasons.add(
                "Signals do not yet justify leaving $previousStage " +
                    "(messages=${signals.messageCount}, mutual=${signals.mutualEngagement})."
            )
        }

        return StageDecision(
            candidate,
            previousStage,
            reasons,
            clampConfidence(baseConfidence(signals), signals),
        )
    }

    /**
     * Each branch tests only the exit rule of the current stage, so one call moves at most one
     * named step.
     */
    private fun nextStageCandidate(current: String, s: ConversationSignals, reasons: ArrayList<String>): String {
        fun has(set: Set<String>, intent: String) = intent in set

        return when (current) {
            "FIRST_CONTACT" -> {
                if (s.mutualEngagement) {
                    reasons.add("Both people have replied; moving past first contact.")
                    "ICEBREAKER"
                } else {
                    current
                }
            }
            "ICEBREAKER" -> {
                // Example: 4 messages where one topic shows up in two of them move ICEBREAKER to
                // RAPPORT.
                if (s.messageCount >= 4 && s.topicContinuity >= 1) {
                    reasons.add("A topic is being carried across messages; rapport is forming.")
                    "RAPPORT"
                } else {
                    current
                }
            }
            "RAPPORT" -> {
                if (s.mutualEngagement &&
                    (has(s.matchIntents, "HUMOR") || has(s.userIntents, "HUMOR") ||
                        has(s.matchIntents, "TEASING") || has(s.userIntents, "TEASING"))
                ) {
                    reasons.add("Playful humor/teasing detected; banter is emerging.")
                    "BANTER"
                } else {
                    current
                }
            }
            "BANTER" -> {
                if (has(s.matchIntents, "FLIRTING") || has(s.userIntents, "FLIRTING") ||
                    has(s.matchIntents, "COMPLIMENT") || has(s.userIntents, "COMPLIMENT")
                ) {
                    reasons.add("Flirtatious or complimentary tone detected.")
                    "FLIRTING"
                } else {
                    current
                }
            }
            "FLIRTING" -> {
                // Reply length is the average token count of match messages, so disclosure alone
                // is not enough when the match writes under 6 tokens on average.
                if ((has(s.matchIntents, "PERSONAL_DISCLOSURE") ||
                        has(s.userIntents, "PERSONAL_DISCLOSURE")) &&
                    s.matchAvgReplyLength >= 6
                ) {
                    reasons.add("Personal disclosure with substantial replies; going deeper.")
                    "DEEPER_CONNECTION"
                } else {
                    current
                }
            }
            "DEEPER_CONNECTION" -> {
                // Example: 8 messages with 2 questions give a frequency of exactly 0.25, which
                // passes.
                if (s.questionFrequency >= 0.25 && s.messageCount >= 8) {
                    reasons.add("Sustained, curious back-and-forth; nudging toward a meetup.")
                    "DATE_TRANSITION"
                } else {
                    current
                }
            }
            "DATE_TRANSITION" -> {
                if (has(s.matchIntents, "INVITATION") || has(s.userIntents, "INVITATION")) {
                    reasons.add("An invitation to meet was raised.")
                    "DATE_INVITATION"
                } else {
                    current
                }
            }
            "DATE_INVITATION" -> {
                // Moves to FOLLOW_UP on the very next call, with no condition.
                reasons.add("Invitation stage handled; shifting to follow-up.")
                "FOLLOW_UP"
            }
            else -> {
                // Catches every stage not named above, including FOLLOW_UP, RE_ENGAGEMENT and
                // unknown names.
                if (has(s.matchIntents, "RE_ENGAGEMENT") || has(s.userIntents, "RE_ENGAGEMENT")) {
                    reasons.add("Re-engagement cue detected.")
                    "RE_ENGAGEMENT"
                } else {
                    current
                }
            }
        }
    }

    /**
     * Grows by 0.05 per message from a 0.2 base, capped at 0.6, plus 0.15 for mutual engagement.
     * Example: 3 mutual messages give 0.35 + 0.15 = 0.5, and 10 messages give 0.6 + 0.15 = 0.75.
     */
    private fun baseConfidence(s: ConversationSignals): Double {
        if (s.messageCount <= 1) return 0.25
        var confidence = min(0.6, s.messageCount * 0.05 + 0.2)
        if (s.mutualEngagement) confidence += 0.15
        return min(0.9, confidence)
    }

    private fun clampConfidence(value: Double, s: ConversationSignals): Double {
        // With one message or none the value is capped at 0.3 but gets no lower bound; otherwise
        // it is clamped to the range 0 to 1.
        if (s.messageCount <= 1) return min(value, 0.3)
        return max(0.0, min(1.0, value))
    }
}
