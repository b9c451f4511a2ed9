/*
 * Holds the fixed tables the engine reads to classify a message and rank replies: ordered stages,
 * weighted intent rules, topic word lists, the disengagement and safe-category sets, score
 * weights, confidence floors and two affinity maps. Message text is matched against intentRules
 * and topicDictionaries to give an intent and topics. The incoming intent then looks up
 * responseIntentAffinity to rate each template's intent, and the user's style looks up
 * styleToneAffinity to rate its tone. QUESTION and STATEMENT appear as incoming intents though no
 * rule here yields them; the tests expect empty text to come out as STATEMENT with 0.5.
 */
package com.valvavex.engine

/**
 * The engine's tables: stages, intent rules, topics, safe categories, weights, thresholds and
 * affinities.
 */
internal object EngineData {

    private fun phrases(vararg entries: Pair<String, Double>): List<Phrase> =
        entries.map { (text, weight) -> Phrase(text, weight) }

    /** The order that Conversation's state machine walks. */
    val stageOrder: List<String> = listOf(
        "FIRST_CONTACT", "ICEBREAKER", "RAPPORT", "BANTER", "FLIRTING",
        "DEEPER_CONNECTION", "DATE_TRANSITION", "DATE_INVITATION", "FOLLOW_UP", "RE_ENGAGEMENT",
    )

    /** Phrases match on word boundaries of the normalized text, keywords match whole tokens. */
    val intentRules: List<IntentRule> = listOf(
        IntentRule(
            "GREETING",
            phrases("good morning" to 2.0, "how are you" to 2.0, "whats up" to 2.0, "nice to meet you" to 2.5),
            phrases("hi" to 2.0, "hello" to 2.0, "hey" to 2.0, "heya" to 2.0, "hiya" to 2.0),
        ),
        IntentRule(
            "HUMOR",
            phrases("thats hilarious" to 2.0, "so funny" to 2.0, "made me laugh" to 2.5, "cracking up" to 2.5),
            phrases("haha" to 2.0, "hahaha" to 2.5, "lol" to 2.0, "lmao" to 2.5, "funny" to 1.5, "hilarious" to 2.0, "joke" to 1.0),
        ),
        IntentRule(
            "TEASING",
            phrases("nice try" to 2.5, "yeah right" to 2.5, "you wish" to 2.5, "bet you" to 1.5, "oh really" to 1.5),
            phrases("cheeky" to 2.0, "tease" to 2.0, "teasing" to 2.0),
        ),
        IntentRule(
            "FLIRTING",
            phrases("thinking about you" to 3.0, "youre cute" to 3.0, "you are cute" to 3.0, "miss you" to 2.5),
            phrases("flirt" to 2.0, "flirting" to 2.0, "cute" to 1.0, "crush" to 2.0, "kiss" to 2.0, "wink" to 1.5),
        ),
        IntentRule(
            "COMPLIMENT",
            phrases("you look great" to 3.0, "great smile" to 3.0, "love your" to 2.0, "youre beautiful" to 3.0),
            phrases("beautiful" to 1.5, "gorgeous" to 2.0, "handsome" to 2.0, "pretty" to 1.0, "stunning" to 2.0),
        ),
        IntentRule(
            "PERSONAL_DISCLOSURE",
            phrases(
                "i grew up" to 2.5, "to be honest" to 2.0, "i feel" to 1.5, "my family" to 2.0,
                "when i was" to 2.0, "i used to" to 2.0, "ive always" to 2.0,
            ),
            phrases("honestly" to 1.0),
        ),
        IntentRule(
            "INVITATION",
            phrases(
                "want to grab" to 3.0, "wanna grab" to 3.0, "lets meet" to 3.0, "want to meet" to 3.0,
                "are you free" to 2.5, "we should get" to 2.5, "grab a drink" to 3.0,
            ),
            phrases("meet" to 1.0, "date" to 1.5),
        ),
        IntentRule(
            "RE_ENGAGEMENT",
            phrases(
                "sorry for the late reply" to 3.0, "been a while" to 3.0, "long time no" to 3.0,
                "sorry i disappeared" to 3.0, "still there" to 2.0,
            ),
            emptyList(),
        ),
        IntentRule(
            "BOUNDARY",
            phrases(
                "stop messaging me" to 3.0, "please stop" to 2.5, "leave me alone" to 3.0, "not comfortable" to 2.5,
                "dont message me" to 3.0, "dont text me" to 3.0, "back off" to 3.0,
            ),
            emptyList(),
        ),
        IntentRule(
            "REJECTION",
            phrases(
                "not interested" to 3.0, "not looking for" to 2.5, "dont think we" to 2.5,
                "not feeling it" to 3.0, "no thanks" to 2.5, "seeing someone" to 3.0,
            ),
            emptyList(),
        ),
        IntentRule(
            "BUSY",
            phrases("really busy" to 2.5, "so busy" to 2.5, "crazy week" to 2.5, "talk later" to 2.5, "maybe later" to 2.5),
            phrases("busy" to 1.5),
        ),
        IntentRule(
            "GOODBYE",
            phrases("gotta go" to 2.5, "got to go" to 2.5, "good night" to 2.5, "heading to bed" to 2.5),
            phrases("bye" to 2.5, "goodnight" to 2.5, "ttyl" to 2.5),
        ),
        IntentRule(
            "LOW_INTEREST",
            phrases("whatever" to 2.5, "if you say so" to 2.5, "i guess" to 1.5),
            phrases("k" to 1.0, "ok" to 1.0, "meh" to 1.5, "sure" to 0.5),
        ),
        IntentRule(
            "GRATITUDE",
            phrases("thank you" to 2.5),
            phrases("thanks" to 2.0, "appreciate" to 2.0),
        ),
    )

    /** Hard boundaries (BOUNDARY, REJECTION) and the soft ways of winding a conversation down. */
    val disengagementIntents: Set<String> = setOf("BOUNDARY", "REJECTION", "BUSY", "GOODBYE", "LOW_INTEREST")

    /**
     * Each topic is a name plus weighted single words, and the names are the ones templates carry
     * in topicTags, such as "music", "food" and "travel". Words are listed in singular form. The
     * tests expect "Seen any good Movies?" to yield "movies" first, which fits "Movies" being
     * lowercased and singularized to "movie" before it meets this list, since whole-word matching
     * alone does not find "movie" in "movies".
     */
    val topicDictionaries: List<TopicDictionary> = listOf(
        TopicDictionary("music", phrases("music" to 2.0, "song" to 1.5, "band" to 1.5, "concert" to 2.0, "playlist" to 1.5, "album" to 1.5)),
        TopicDictionary("movies", phrases("movie" to 2.0, "film" to 2.0, "cinema" to 2.0, "series" to 1.0, "netflix" to 1.5)),
        TopicDictionary("travel", phrases("travel" to 2.0, "trip" to 1.5, "vacation" to 2.0, "flight" to 1.5, "beach" to 1.0, "abroad" to 1.5)),
        TopicDictionary("food", phrases("food" to 2.0, "cook" to 1.5, "cooking" to 1.5, "restaurant" to 2.0, "pizza" to 1.5, "coffee" to 1.0, "dinner" to 1.0)),
        TopicDictionary("pets", phrases("dog" to 2.0, "cat" to 2.0, "puppy" to 2.0, "kitten" to 2.0, "pet" to 2.0)),
        TopicDictionary("sports", phrases("gym" to 1.5, "running" to 1.5, "hiking" to 1.5, "football" to 2.0, "soccer" to 2.0, "yoga" to 1.5)),
        TopicDictionary("books", phrases("book" to 2.0, "reading" to 1.5, "novel" to 2.0, "author" to 1.5)),
    )

    /** Template categories of brief, respectful replies: the only ones offered in restricted mode. */
    val safeCategories: List<String> = listOf("BOUNDARY_RESPECT", "POLITE_DECLINE", "GRACEFUL_EXIT")

    /** The weights add up to 1, so a score runs from 0 to 100. */
    val scoringWeights = ScoringWeights(
        stageCompatibility = 0.25,
        intentCompatibility = 0.2,
        topicRelevance = 0.15,
        toneCompatibility = 0.1,
        styleCompatibility = 0.1,
        historicalFeedback = 0.1,
        diversity = 0.1,
    )

    /**
     * Floors below which the engine asks for more context instead of offering cards. minTopScore
     * is on the 0 to 100 scale that scoringWeights gives, since 0.25 + 0.2 + 0.15 + 0.1 × 4 = 1.0.
     * The tests expect a FIRST_CONTACT conversation offered only RE_ENGAGEMENT templates to fail
     * it with LOW_CANDIDATE_SCORE. They also expect the two-token message "hey you" to bring the
     * request for more context, in line with minContextTokens = 3. A single pushy token such as
     * "dtf?" still gets restricted cards because safety is checked first.
     */
    val confidenceThresholds = ConfidenceThresholds(
        minStageConfidence = 0.3,
        minTopScore = 50.0,
        minContextTokens = 3,
    )

    /** Incoming intent -> reply intent -> 0..1; a pair not listed counts 0.2. */
    val responseIntentAffinity: Map<String, Map<String, Double>> = mapOf(
        "GREETING" to mapOf("GREETING" to 0.9, "QUESTION" to 0.8, "HUMOR" to 0.5),
        "QUESTION" to mapOf("PERSONAL_DISCLOSURE" to 0.9, "QUESTION" to 0.6, "HUMOR" to 0.5),
        "STATEMENT" to mapOf("QUESTION" to 0.7, "PERSONAL_DISCLOSURE" to 0.6, "HUMOR" to 0.5),
        "HUMOR" to mapOf("HUMOR" to 0.9, "TEASING" to 0.8, "QUESTION" to 0.5),
        "TEASING" to mapOf("TEASING" to 0.9, "HUMOR" to 0.8, "FLIRTING" to 0.6),
        "FLIRTING" to mapOf("FLIRTING" to 0.9, "COMPLIMENT" to 0.7, "TEASING" to 0.6),
        "COMPLIMENT" to mapOf("COMPLIMENT" to 0.8, "FLIRTING" to 0.7, "HUMOR" to 0.4),
        "PERSONAL_DISCLOSURE" to mapOf("PERSONAL_DISCLOSURE" to 0.9, "QUESTION" to 0.7),
        "INVITATION" to mapOf("INVITATION" to 0.9, "FLIRTING" to 0.5),
        "RE_ENGAGEMENT" to mapOf("RE_ENGAGEMENT" to 0.9, "GREETING" to 0.6, "QUESTION" to 0.5),
        "GRATITUDE" to mapOf("QUESTION" to 0.6, "HUMOR" to 0.5),
        "BOUNDARY" to mapOf("ACKNOWLEDGE" to 1.0, "GOODBYE" to 0.6),
        "REJECTION" to mapOf("ACKNOWLEDGE" to 1.0, "GOODBYE" to 0.7),
        "BUSY" to mapOf("GOODBYE" to 0.9, "ACKNOWLEDGE" to 0.6),
        "GOODBYE" to mapOf("GOODBYE" to 0.9, "ACKNOWLEDGE" to 0.5),
        "LOW_INTEREST" to mapOf("GOODBYE" to 0.8, "ACKNOWLEDGE" to 0.6),
    )

    /** UserPreferences style -> template tone -> 0..1. */
    val styleToneAffinity: Map<String, Map<String, Double>> = mapOf(
        "CASUAL" to mapOf("CASUAL" to 1.0, "WARM" to 0.8, "PLAYFUL" to 0.7, "RESPECTFUL" to 0.7, "FLIRTY" to 0.4),
        "PLAYFUL" to mapOf("PLAYFUL" to 1.0, "FLIRTY" to 0.8, "CASUAL" to 0.7, "WARM" to 0.5, "RESPECTFUL" to 0.4),
        "FLIRTY" to mapOf("FLIRTY" to 1.0, "PLAYFUL" to 0.8, "WARM" to 0.6, "CASUAL" to 0.5, "RESPECTFUL" to 0.4),
        "SINCERE" to mapOf("WARM" to 1.0, "RESPECTFUL" to 0.9, "CASUAL" to 0.7, "PLAYFUL" to 0.4, "FLIRTY" to 0.4),
    )
}
