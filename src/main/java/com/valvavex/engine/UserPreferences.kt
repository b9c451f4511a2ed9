package com.valvavex.engine

/**
 * User style settings. Every field has a default, so UserPreferences() gives a CASUAL primary
 * style, PLAYFUL secondary style and language "en".
 */
data class UserPreferences(
    val primaryStyle: String = "CASUAL",
    val secondaryStyles: List<String> = listOf("PLAYFUL"),
    val messageLength: Int = 3,
    val emojiFrequency: Int = 2,
    val humorIntensity: Int = 3,
    val flirtingIntensity: Int = 2,
    val formality: Int = 2,
    val preferredLanguage: String = "en"
)
