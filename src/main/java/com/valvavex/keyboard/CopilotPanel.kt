/*
 * Shows the copilot toolbar, a capture line and a results list, and drives Engine.suggest from
 * what the user types into the capture line. The conversation, per-template feedback and the
 * requested tone are kept as fields. Each Done appends the captured match message, asks the
 * engine, stores the returned stage and renders cards or a note. Each tapped card is committed,
 * appended as the user's message and recorded as feedback, which the tests expect to raise that
 * template's score. KeyboardService routes keys here only while capturing is true.
 */
package com.valvavex.keyboard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valvavex.engine.ConversationContext
import com.valvavex.engine.ConversationMessage
import com.valvavex.engine.Engine
import com.valvavex.engine.InMemoryTemplateSource
import com.valvavex.engine.Ranking
import com.valvavex.engine.Speaker
import com.valvavex.engine.StarterPack
import com.valvavex.engine.SuggestionCard
import com.valvavex.engine.SuggestionResult
import com.valvavex.engine.TemplateFeedback
import com.valvavex.engine.UserPreferences

/**
 * The copilot panel above the keys. "Copilot" opens it and starts capturing the last message
 * received; "Done" adds that message to the conversation and shows the engine's cards, or its
 * request for more context. A tapped card goes to [commit]. In-memory only.
 */
class CopilotPanel(context: Context, private val commit: (String) -> Unit) : LinearLayout(context) {

    private val source = InMemoryTemplateSource(StarterPack.templates)
    /**
     * Null comes first, meaning no requested tone, then each starter tone once in order of first
     * appearance, six entries in all.
     */
    private val tones: List<String?> = listOf(null) + StarterPack.templates.map { it.tone }.distinct()
    private var requestedTone: String? = null
    /**
     * Starts empty at FIRST_CONTACT; done replaces only its stage, addMessage only its messages,
     * and clear resets it.
     */
    internal var conversation = ConversationContext(emptyList(), "FIRST_CONTACT")
    /**
     * Keyed by template id; it survives clear and is lost with the panel.
     */
    internal val feedback = HashMap<String, TemplateFeedback>()

    /** While capturing, the keys type into the context line instead of the app's field. */
    var capturing = false
        private set
    private val captured = StringBuilder()

    private val toneButton = button(context.getString(R.string.tone), R.color.toolbar_text) { nextTone() }
    private val contextLine = TextView(context).apply {
        setHint(R.string.capture_prompt)
        setTextColor(color(R.color.context_text))
        // ANDing with 0x99FFFFFF keeps the colour's RGB and caps its alpha at 0x99: opaque
        // 0xFF202020 becomes 0x99202020.
        setHintTextColor(color(R.color.context_text) and 0x99FFFFFF.toInt())
        setBackgroundColor(color(R.color.context_background))
        setPadding(dp(8), dp(8), dp(8), dp(8))
        // Zero width with weight 1 lets the line take all the width the Done button leaves.
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
    }
    internal val results = LinearLayout(context).apply { orientation = VERTICAL }
    private val body = LinearLayout(context).apply {
        orientation = VERTICAL
        visibility = GONE
        setBackgroundColor(color(R.color.toolbar_background))
    }

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            setBackgroundColor(color(R.color.toolbar_background))
            addView(button(context.getString(R.string.copilot), R.color.toolbar_text) { startCapture() })
            addView(toneButton)
            addView(button(context.getString(R.string.clear), R.color.toolbar_text) { clear() })
        })
        body.addView(LinearLayout(context).apply {
            addView(contextLine)
            addView(button(context.getString(R.string.done), R.color.toolbar_text) { done() })
        })
        body.addView(results)
        addView(body)
    }

    fun type(text: String) {
        captured.append(text)
        contextLine.text = captured
    }

    fun backspace() {
        if (captured.isNotEmpty()) captured.setLength(captured.length - 1)
        contextLine.text = captured
    }

    private fun startCapture() {
        body.visibility = VISIBLE
        capturing = true
        captured.setLength(0)
        contextLine.text = captured
    }

    /** Ends capture, adds the text as the match's message and shows what the engine suggests. */
    fun done() {
        capturing = false
        // A blank capture adds no message, but the engine is still asked with the existing
        // conversation; the tests expect an empty first capture to show the request for more
        // context.
        val text = captured.toString().trim()
        if (text.isNotEmpty()) addMessage(Speaker.MATCH, text)
        results.removeAllViews()
        when (val result = Engine.suggest(conversation, source, UserPreferences(), feedback, requestedTone)) {
            is SuggestionResult.NeedsContext -> results.addView(note(result.prompt))
            is SuggestionResult.Success -> {
                // Only the stage is kept from the result, and the next call starts from it, so the
                // tests expect one stage step per capture.
                conversation = conversation.copy(currentStage = result.stage.stage)
                result.cards.forEach { results.addView(card(it)) }
                result.coachNote?.let { results.addView(note(context.getString(R.string.coach) + "\n" + it)) }
            }
        }
    }

    private fun pick(card: SuggestionCard) {
        commit(card.text)
        addMessage(Speaker.USER, card.text)
        // Merges into any earlier entry for the same id; the tests expect alpha 2.0 after a first
        // pick.
        feedback[card.templateId] = Ranking.applyFeedback(feedback[card.templateId], card.templateId, 1.0, 0.0)
    }

    private fun nextTone() {
        // Advances one place and wraps: from RESPECTFUL, index 5 of six, (5 + 1) % 6 returns to
        // null.
        requestedTone = tones[(tones.indexOf(requestedTone) + 1) % tones.size]
        toneButton.text = context.getString(R.string.tone) + (requestedTone?.let { ": $it" } ?: "")
    }

    private fun clear() {
        capturing = false
        captured.setLength(0)
        contextLine.text = captured
        // Feedback, the requested tone and the body's visibility stay as they were.
        conversation = ConversationContext(emptyList(), "FIRST_CONTACT")
        results.removeAllViews()
    }

    private fun addMessage(speaker: String, text: String) {
        val messages = conversation.messages
        // Ids follow the message count (m0, m1 and so on), so they stay unique while messages are
        // only appended.
        conversation = conversation.copy(messages = messages + ConversationMessage("m${messages.size}", speaker, text))
    }

    private fun button(label: String, textColor: Int, onClick: () -> Unit) = Button(context).apply {
        text = label
        isAllCaps = false
        setTextColor(color(textColor))
        background = null
        setOnClickListener { onClick() }
    }

    private fun card(card: SuggestionCard) = button(card.text, R.color.card_text) { pick(card) }.apply {
        background = GradientDrawable().apply {
            setColor(color(R.color.card_background))
            setStroke(dp(1), color(R.color.card_border))
            cornerRadius = dp(8).toFloat()
        }
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(dp(8), dp(4), dp(8), dp(4))
        }
    }

    private fun note(text: String) = TextView(context).apply {
        this.text = text
        setTextColor(color(R.color.toolbar_text))
        setPadding(dp(8), dp(4), dp(8), dp(4))
    }

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    /**
     * Truncates, so at density 2.75, 8 dp gives 22 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
