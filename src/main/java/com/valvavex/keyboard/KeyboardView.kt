package com.valvavex.keyboard

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * A data-driven English (QWERTY) keyboard painted from plain [Key] data.
 *
 * Three modes switched via [KeyType.MODE] keys: [Mode.ALPHA] (QWERTY + shift + 123), [Mode.NUMBER]
 * (digits and punctuation, #+= / ABC), [Mode.SYMBOL] (symbols, 123 / ABC). Shift capitalises a single
 * character, then turns off. In-memory only: no logging, no network, no persisted state.
 */
class KeyboardView(context: Context) : LinearLayout(context) {

    /** Which page of keys is shown. */
    enum class Mode { ALPHA, NUMBER, SYMBOL }

    interface KeyListener {
        fun onChar(text: String)
        fun onSpace()
        fun onBackspace()
        fun onEnter()
        fun onShift()
        fun onMode(mode: Mode)
    }

    enum class KeyType { CHAR, SHIFT, BACKSPACE, SPACE, ENTER, MODE }

    /** Pure data for one key. */
    data class Key(
        val label: String,
        val type: KeyType = KeyType.CHAR,
        val weight: Float = 1f,
        val mode: Mode? = null, // MODE keys: which page they switch to
    )

    /**
     * With no listener, taps still change shift and mode but send no text.
     */
    var listener: KeyListener? = null
    private var shifted = false
    private var mode = Mode.ALPHA
    // Layouts loaded once per mode and kept for the lifetime of the view.
    private val layoutCache = HashMap<Mode, List<List<Key>>>()

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.kb_background))
        val pad = dp(4)
        setPadding(pad, pad, pad, pad)
        // The first render runs in init, before any listener can be set, and shows ALPHA.
        render()
    }

    fun setMode(newMode: Mode) { mode = newMode; render() }

    /** Toggle shift (capitalise character keys) and redraw. */
    fun toggleShift() { shifted = !shifted; render() }

    /**
     * getOrPut also caches the fallback, so a failed asset is not retried while this view lives.
     */
    private fun layoutFor(mode: Mode): List<List<Key>> = layoutCache.getOrPut(mode) {
        val asset = when (mode) {
            Mode.ALPHA -> "qwerty_en.json"
            Mode.NUMBER -> "number.json"
            Mode.SYMBOL -> "symbol.json"
        }
        // A bad/missing asset must not break the keyboard — fall back to the built-in layout.
        KeyboardLayoutLoader.load(context, asset) ?: fallbackFor(mode)
    }

    // Built-in fallback matching the asset contract, used if an asset is missing or unparseable.
    private fun fallbackFor(mode: Mode): List<List<Key>> = when (mode) {
        Mode.ALPHA -> listOf(
            "q w e r t y u i o p".split(" ").map { Key(it) },
            "a s d f g h j k l".split(" ").map { Key(it) },
            listOf(Key("⇧", KeyType.SHIFT, 1.5f)) + "z x c v b n m".split(" ").map { Key(it) } +
                listOf(Key("⌫", KeyType.BACKSPACE, 1.5f)),
            bottomRow(switchTo = Mode.NUMBER, label = "123"),
        )
        Mode.NUMBER -> listOf(
            "1 2 3 4 5 6 7 8 9 0".split(" ").map { Key(it) },
            "- / : ; ( ) $ & @ \"".split(" ").map { Key(it) },
            listOf(Key("#+=", KeyType.MODE, 1.5f, Mode.SYMBOL)) +
                ". , ? ! '".split(" ").map { Key(it) } + listOf(Key("⌫", KeyType.BACKSPACE, 1.5f)),
            bottomRow(switchTo = Mode.ALPHA, label = "ABC"),
        )
        Mode.SYMBOL -> listOf(
            "[ ] { } # % ^ * + =".split(" ").map { Key(it) },
            "_ \\ | ~ < > ` · … •".split(" ").map { Key(it) },
            listOf(Key("123", KeyType.MODE, 1.5f, Mode.NUMBER)) +
                ". , ? ! '".split(" ").map { Key(it) } + listOf(Key("⌫", KeyType.BACKSPACE, 1.5f)),
            bottomRow(switchTo = Mode.ALPHA, label = "ABC"),
        )
    }

    private fun bottomRow(switchTo: Mode, label: String): List<Key> = listOf(
        Key(label, KeyType.MODE, 1.5f, switchTo),
        Key(",", KeyType.CHAR),
        Key("space", KeyType.SPACE, 4f),
        Key(".", KeyType.CHAR),
        Key("return", KeyType.ENTER, 1.5f),
    )

    private fun render() {
        // Every render rebuilds all buttons, so shift and mode changes always go through here.
        removeAllViews()
        for (row in layoutFor(mode)) {
            val rowView = LinearLayout(context).apply {
                orientation = HORIZONTAL
                // Height 0 with weight 1 shares the view's height evenly between rows.
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            }
            for (key in row) rowView.addView(buildKey(key))
            addView(rowView)
        }
    }

    private fun buildKey(key: Key): Button {
        // Only CHAR labels follow shift; Locale.ROOT keeps case mapping independent of the device
        // language.
        val text = if (key.type == KeyType.CHAR && shifted) key.label.uppercase(Locale.ROOT) else key.label
        return Button(context).apply {
            this.text = text
            isAllCaps = false
            // Multi-character labels such as "space" or "123" get the smaller size.
            textSize = if (key.label.length > 1) 13f else 18f
            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (key.type == KeyType.CHAR || key.type == KeyType.SPACE) R.color.key_background
                    else R.color.key_special,
                ),
            )
            setTextColor(ContextCompat.getColor(context, R.color.key_text))
            // Width 0 plus weight splits the row by weight: the fallback ALPHA third row totals
            // 1.5 + 7 + 1.5 = 10, so shift and backspace each get 15%.
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, key.weight).apply {
                val m = dp(2)
                setMargins(m, m, m, m)
            }
            minHeight = dp(44) // large touch targets
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            setOnClickListener { onKey(key) }
        }
    }

    private fun onKey(key: Key) {
        when (key.type) {
            KeyType.CHAR -> {
                // Uppercase using the current shift state before clearing it; clearing first would
                // send lower case.
                listener?.onChar(if (shifted) key.label.uppercase(Locale.ROOT) else key.label)
                if (shifted) { shifted = false; render() } // single-shot shift: one capital, then off
            }
            KeyType.SHIFT -> { listener?.onShift(); toggleShift() }
            KeyType.BACKSPACE -> listener?.onBackspace()
            KeyType.SPACE -> listener?.onSpace()
            KeyType.ENTER -> listener?.onEnter()
            // A MODE key without a mode is ignored. A page switch does not reset shift.
            KeyType.MODE -> key.mode?.let { listener?.onMode(it); setMode(it) }
        }
    }

    /**
     * Truncates toward zero: 4 dp at density 2.625 is 10.5, giving 10 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
