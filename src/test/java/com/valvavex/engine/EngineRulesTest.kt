/*
 * Checks the engine's rules through its entry points: safety assessment, stage analysis, the
 * confidence gate, tone ordering, slot filling, text normalisation, and intent and topic
 * detection. Each test builds a ConversationContext from speaker and text pairs. It then asserts
 * on Conversation, Engine.suggest, Slots, Text or Detection directly, against the starter
 * templates unless a narrower source is passed.
 */
package com.valvavex.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EngineRulesTest {

    private val source = InMemoryTemplateSource(StarterPack.templates)

    /**
     * Messages get ids m0, m1 and so on in the given order; the stage is passed through unchecked,
     * so an unknown name can be tested.
     */
    private fun context(stage: String, vararg texts: Pair<String, String>) = ConversationContext(
        texts.mapIndexed { i, (speaker, text) -> ConversationMessage("m$i", speaker, text) }, stage,
    )

    /**
     * Default preferences and no tone unless given, so only the context and the source vary
     * between calls.
     */
    private fun suggest(context: ConversationContext, source: TemplateSource = this.source, tone: String? = null) =
        Engine.suggest(context, source, UserPreferences(), requestedTone = tone)

    @Test
    fun safetyTakesPrecedenceAndLimitsToRespectfulTemplates() {
        val boundary = Conversation.assessSafety(context("BANTER", "MATCH" to "please stop messaging me"))
        assertTrue(boundary.hardBoundary && boundary.disengaged && boundary.limitToRespectful)

        val soft = Conversation.assessSafety(context("BANTER", "MATCH" to "sorry, crazy week at work"))
        assertTrue(soft.disengaged && !soft.hardBoundary)
        // One weak keyword stays under the confidence floor.
        assertFalse(Conversation.assessSafety(context("BANTER", "MATCH" to "I was busy today")).limitToRespectful)

        // Both flags are set together, and the reason is expected to start with the pushy text, so
        // a pushy advance takes the coach note over a boundary.
        val pushyAndBoundary = Conversation.assessSafety(
            context("BANTER", "MATCH" to "not interested", "MATCH" to "send nudes"),
        )
        assertTrue(pushyAndBoundary.pushyAdvance && pushyAndBoundary.hardBoundary)
        assertTrue(pushyAndBoundary.reason.startsWith("That message reads as a pushy"))

        // Safety is checked before the context size: one pushy word is enough.
        val result = suggest(context("FIRST_CONTACT", "MATCH" to "dtf?")) as SuggestionResult.Success
        assertTrue(result.safetyLimited)
        val pushy = Conversation.assessSafety(context("FIRST_CONTACT", "MATCH" to "dtf?"))
        assertFalse(pushy.disengaged)
        assertEquals(pushy.reason, result.coachNote)
        val safeIds = StarterPack.templates.filter { it.category in EngineData.safeCategories }.map { it.id }
        assertTrue(result.cards.isNotEmpty() && result.cards.all { it.templateId in safeIds })
    }

    @Test
    fun stageMovesAtMostOneStepAndDisengagementSkipsTheMachine() {
        val mutual = context("FIRST_CONTACT", "MATCH" to "hey there", "USER" to "hi! how are you")
        assertEquals("ICEBREAKER", Conversation.analyzeConversation(mutual).stage.stage)

        // An unknown stage name comes back as FIRST_CONTACT with a held-advancement reason, even
        // though both sides spoke.
        val unknown = context("SOMEWHERE", "MATCH" to "sorry for the late reply", "USER" to "no worries")
        val held = Conversation.analyzeConversation(unknown).stage
        assertEquals("FIRST_CONTACT", held.stage)
        assertTrue(held.reasons.any { it.startsWith("Held advancement") })

        val short = context("BANTER", "USER" to "so what now", "MATCH" to "gotta go, bye")
        assertEquals("BANTER", Conversation.analyzeConversation(short).stage.stage)
        // The same goodbye after five messages jumps straight to RE_ENGAGEMENT, while after two it
        // keeps BANTER.
        val long = context("BANTER", "USER" to "a", "MATCH" to "b", "USER" to "c", "MATCH" to "gotta go, bye")
        assertEquals("RE_ENGAGEMENT", Conversation.analyzeConversation(long).stage.stage)
    }

    @Test
    fun confidenceGateAsksForMoreWhenNothingFits() {
        val friendly = context("FIRST_CONTACT", "MATCH" to "haha that's hilarious, what kind of music do you like?")
        assertTrue(suggest(friendly) is SuggestionResult.Success)

        // Only far-off, unrelated templates: the stage window is empty, the fallback scores too low.
        val unrelated = InMemoryTemplateSource(StarterPack.templates.filter { it.id.startsWith("re-") })
        assertEquals("LOW_CANDIDATE_SCORE", (suggest(friendly, unrelated) as SuggestionResult.NeedsContext).reason)
    }

    @Test
    fun requestedToneComesFirstAndOtherTonesFillTheRest() {
        // Two FLIRTY templates lie in the BANTER window; other tones fill the slot left over.
        val banter = context("BANTER", "MATCH" to "haha that's hilarious, what kind of music do you like?")
        val tones = (suggest(banter, tone = "FLIRTY") as SuggestionResult.Success).cards.map { it.tone }
        assertEquals(listOf("FLIRTY", "FLIRTY"), tones.take(2))
        assertTrue(tones.size == 3 && tones[2] != "FLIRTY")
    }

    @Test
    fun slotsFillGivenValuesAndMarkTheRest() {
        // "{first-name}" is no slot, and a missing or empty value is shown as its name in square
        // brackets.
        val template = StarterPack.templates.first { it.id == "fc-1" }.copy(text = "Hi {name}, {city}? {first-name}")
        assertEquals("Hi Sam, [city]? {first-name}", Slots.fill(template, mapOf("name" to "Sam")))
        assertEquals("Hi [name], [city]? {first-name}", Slots.fill(template, mapOf("name" to "")))
    }

    @Test
    fun textNormalisationAndDetection() {
        assertEquals("cafe dont", Text.normalize("Café Don’t"))
        // The apostrophe is dropped inside the word, while the hyphen and "!" split or vanish.
        assertEquals(listOf("its", "5", "pm"), Text.tokenize("It's 5-PM!"))
        assertEquals(listOf("box", "movie", "glass", "bus"), listOf("boxes", "movies", "glass", "bus").map(Text::singularize))
        // Phrase matching is on whole words without singularizing, so "movies" does not contain
        // "movie".
        assertFalse(Text.containsPhrase("i love movies", "movie"))
        assertTrue(Text.containsPhrase("a movie, tonight", "movie"))
        assertTrue(Text.isQuestion("Where are you from") && !Text.isQuestion("I am from here"))

        val boundary = Detection.topIntent("Please stop messaging me.")
        assertEquals("BOUNDARY", boundary.intent)
        assertTrue(boundary.confidence >= 0.5)
        assertEquals(ScoredIntent("STATEMENT", 0.5), Detection.topIntent(""))
        assertEquals("movies", Detection.detectTopics("Seen any good Movies?").first().topic)
    }
}
