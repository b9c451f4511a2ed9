/*
 * Drives the panel under Robolectric as a user would: it taps buttons by label and types through
 * host, then reads cards and notes back from the results view. Cards are mapped to starter
 * templates by text, so the tests can check their category, tone and id. Whatever a tapped card
 * commits shows up in host.text.
 */
package com.valvavex.keyboard

import android.widget.TextView
import com.valvavex.engine.Engine
import com.valvavex.engine.EngineData
import com.valvavex.engine.InMemoryTemplateSource
import com.valvavex.engine.Slots
import com.valvavex.engine.StarterPack
import com.valvavex.engine.SuggestionResult
import com.valvavex.engine.TemplateFeedback
import com.valvavex.engine.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CopilotPanelTest {

    private val friendly = "haha that's hilarious, what kind of music do you like?"
    private val host = Host()

    private fun capture(message: String) {
        host.tap("Copilot")
        host.type(message)
        host.tap("Done")
    }

    private fun cards() = host.buttons(host.panel.results)

    /**
     * Cards are Buttons, which are TextViews too, so the notes are the TextViews left once the
     * cards are removed.
     */
    private fun notes() = host.find(TextView::class.java, host.panel.results).filter { it !in cards() }.map { it.text.toString() }

    /**
     * Filled with no values, a template's text shows its slots as [name] and so on, matching a
     * card's text; single fails unless exactly one template matches.
     */
    private fun templateOf(card: TextView) = StarterPack.templates.single { Slots.fill(it, emptyMap()) == card.text.toString() }

    @Test
    fun capturedMessageGivesCardsAndATappedCardGoesToTheField() {
        capture(friendly)
        // While capturing, typed keys go to the context line, not the field.
        assertEquals("", host.text)
        val cards = cards()
        assertEquals(3, cards.size)
        cards.forEach { templateOf(it) }
        cards[1].performClick()
        assertEquals(cards[1].text.toString(), host.text)
    }

    @Test
    fun slotWithoutAValueShowsItsName() {
        capture("hey there! how is your week going?")
        assertEquals("Hey [name]! How's your week going so far?", cards().first().text.toString())
    }

    @Test
    fun tooLittleContextShowsTheEnginesRequest() {
        capture("")
        assertTrue(cards().isEmpty())
        assertTrue(notes().single().startsWith("I need a little more"))
        capture("hey you")
        assertTrue(notes().single().startsWith("I need a little more"))
    }

    @Test
    fun boundaryGivesOnlyRespectfulCardsAndTheCoachNote() {
        capture("please stop messaging me")
        assertTrue(cards().isNotEmpty())
        assertTrue(cards().all { templateOf(it).category in EngineData.safeCategories })
        assertTrue(notes().single().startsWith("Coach\nThe other person expressed a boundary"))
    }

    @Test
    fun stageMovesOneStepPerCapture() {
        val stages = listOf(
            "hey there! how is your week going?",
            "pretty good, i just got back from a trip to the beach",
            "the beach trip was amazing, such a great vacation",
            "haha you are so funny",
        ).map { message ->
            capture(message)
            // Picking the first card adds the user's reply before the next capture.
            cards().first().performClick()
            host.panel.conversation.currentStage
        }
        assertEquals(listOf("FIRST_CONTACT", "ICEBREAKER", "RAPPORT", "BANTER"), stages)
    }

    @Test
    fun requestedToneComesFirst() {
        // Three taps step the tone from none through CASUAL and PLAYFUL to WARM.
        host.tap("Tone", "Tone: CASUAL", "Tone: PLAYFUL")
        capture(friendly)
        assertEquals(listOf("WARM", "WARM", "WARM"), cards().map { templateOf(it).tone })
    }

    @Test
    fun pickedCardScoresHigherOnTheNextCapture() {
        capture(friendly)
        val picked = templateOf(cards().first())
        cards().first().performClick()
        capture("haha you are so funny, tell me more")
        // A limit of 40 exceeds the 36 starter templates, so the picked one is expected among the
        // cards.
        fun score(feedback: Map<String, TemplateFeedback>) =
            (Engine.suggest(host.panel.conversation, InMemoryTemplateSource(StarterPack.templates), UserPreferences(), feedback, limit = 40)
                as SuggestionResult.Success).cards.single { it.templateId == picked.id }.score
        assertEquals(2.0, host.panel.feedback.getValue(picked.id).alpha, 0.0)
        assertTrue(score(host.panel.feedback) > score(emptyMap()))
    }
}
