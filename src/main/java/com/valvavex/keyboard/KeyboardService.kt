package com.valvavex.keyboard

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.EditorInfo

/**
 * The input method that Android starts: its input view is a [KeyboardView] whose keys edit the
 * field that the host hands over. Shift and page changes stay in [KeyboardView].
 */
class KeyboardService : InputMethodService(), KeyboardView.KeyListener {

    override fun onCreateInputView(): View = KeyboardView(this).also { it.listener = this }

    override fun onChar(text: String) {
        currentInputConnection?.commitText(text, 1)
    }

    override fun onSpace() = onChar(" ")

    override fun onBackspace() {
        currentInputConnection?.deleteSurroundingText(1, 0)
    }

    /** Performs the field's editor action when it has one, else enters a new line. */
    override fun onEnter() {
        val options = currentInputEditorInfo?.imeOptions ?: EditorInfo.IME_NULL
        val action = options and EditorInfo.IME_MASK_ACTION
        if (options and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0 &&
            action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED
        ) {
            currentInputConnection?.performEditorAction(action)
        } else {
            onChar("\n")
        }
    }

    override fun onShift() {}

    override fun onMode(mode: KeyboardView.Mode) {}
}
