package com.valvavex.engine

import java.text.Normalizer
import java.util.Locale

/**
 * Text normalization helpers: decomposition, accent and apostrophe stripping,
 * lowercasing, tokenizing and simple English word handling.
 */
object Text {
    private val COMBINING = Regex("\\p{Mn}+")
    private val APOSTROPHES = Regex("['‘’ʼ]")
    private val SPLIT = Regex("[^\\p{L}\\p{N}]+")
    /** Endings whose plural "es" is dropped as a whole. */
    private val ES_SUFFIXES = listOf("ses", "xes", "zes", "ches", "shes")

    fun normalize(input: String): String {
        // NFKD splits accented letters into base plus combining mark, so stripping marks
        // afterwards turns "é" into "e".
        val decomposed = Normalizer.normalize(input, Normalizer.Form.NFKD)
        // Apostrophes are removed rather than split on, so "don't" becomes the single token
        // "dont".
        val stripped = APOSTROPHES.replace(COMBINING.replace(decomposed, ""), "")
        return stripped.lowercase(Locale.ROOT)
    }

    fun tokenize(input: String): List<String> =
        SPLIT.split(normalize(input)).filter { it.isNotEmpty() }

    /**
     * A tiny, conservative singularizer for English so "movies" becomes
     * "movie". Only applies the common "-s"/"-es" rules; words of three
     * letters or fewer and words ending in "ss" are left alone.
     */
    fun singularize(word: String): String {
        if (word.length <= 3) return word
        // Checked before the plain "-s" rule, so "boxes" gives "box", not "boxe".
        if (ES_SUFFIXES.any { word.endsWith(it) }) return word.dropLast(2)
        if (word.endsWith("s") && !word.endsWith("ss")) return word.dropLast(1)
        return word
    }

    /**
     * True when the message is asking a question. Detects a "?" anywhere, or an
     * English question word / auxiliary as the first token of the message (so a
     * question without a question mark still counts).
     */
    fun isQuestion(input: String): Boolean {
        if (input.contains("?")) return true
        // Tokens come out normalized and lowercased, so "What" and "WHAT" both match the sets.
        val first = tokenize(input).firstOrNull() ?: return false
        return first in WH || first in AUX
    }

    private val WH = setOf(
        "who", "what", "when", "where", "why", "how", "which", "whose", "whom"
    )
    private val AUX = setOf(
        "do", "does", "did", "are", "is", "was", "were", "can", "could",
        "would", "will", "have", "has", "should", "any"
    )

    /**
     * True if [phrase] appears in [normalizedText] with no letter or digit directly
     * before or after it (text edges count as boundaries), so "movie" does not match
     * inside "movies". [phrase] must already be in the same normalized form.
     */
    fun containsPhrase(normalizedText: String, phrase: String): Boolean {
        var from = 0
        while (true) {
            val idx = normalizedText.indexOf(phrase, from)
            if (idx < 0) return false
            val before = if (idx == 0) ' ' else normalizedText[idx - 1]
            val afterIdx = idx + phrase.length
            val after = if (afterIdx >= normalizedText.length) ' ' else normalizedText[afterIdx]
            if (!before.isLetterOrDigit() && !after.isLetterOrDigit()) return true
            // Advance by one, not past the match, so a rejected hit can still overlap a later
            // valid one.
            from = idx + 1
        }
    }
}
