package com.valvavex.keyboard

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

/**
 * The input method that Android starts: its input view is the [CopilotPanel] above a
 * [KeyboardView] whose keys edit the field that the host hands over, or the panel's context line
 * while it captures. Shift and page changes stay in [KeyboardView].
 */
class KeyboardService : InputMethodService(), KeyboardView.KeyListener {

    private var panel: CopilotPanel? = null
    private val capture: CopilotPanel? get() = panel?.takeIf { it.capturing }

    override fun onCreateInputView(): View = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(CopilotPanel(this@KeyboardService, ::commit).also { panel = it })
        addView(KeyboardView(this@KeyboardService).also { it.listener = this@KeyboardService })
    }

    private fun commit(text: String) {
        currentInputConnection?.commitText(text, 1)
    }

    override fun onChar(text: String) {
        capture?.type(text) ?: commit(text)
    }

    override fun onSpace() = onChar(" ")

    override fun onBackspace() {
        capture?.backspace() ?: currentInputConnection?.deleteSurroundingText(1, 0)
    }

    /**
     * Ends a capture; otherwise performs the field's editor action when it has one, else enters
     * a new line.
     */
    override fun onEnter() {
        capture?.let { it.done(); return }
        val options = currentInputEditorInfo?.imeOptions ?: EditorInfo.IME_NULL
        val action = options and EditorInfo.IME_MASK_ACTION
        if (options and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0 &&
            action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED
        ) {
            currentInputConnection?.performEditorAction(action)
        } else {
            commit("\n")
        }
    }

    override fun onShift() {}

    override fun onMode(mode: KeyboardView.Mode) {}
}
