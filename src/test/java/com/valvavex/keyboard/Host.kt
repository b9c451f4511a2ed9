package com.valvavex.keyboard

import android.app.Activity
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.Button
import android.widget.EditText
import org.robolectric.Robolectric

/**
 * Does the host's part, as Android does: creates the input method from its class, binds it to a
 * focused EditText of an activity and asks it for its input view.
 */
class Host(inputType: Int = InputType.TYPE_CLASS_TEXT, imeOptions: Int = EditorInfo.IME_NULL) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val editText = EditText(activity).also {
        it.inputType = inputType
        it.imeOptions = imeOptions
        activity.setContentView(it)
        it.requestFocus()
    }
    val service: KeyboardService = Robolectric.setupService(KeyboardService::class.java)
    val view: View

    init {
        val info = EditorInfo()
        (service.onCreateInputMethodInterface() as InputMethod).startInput(editText.onCreateInputConnection(info), info)
        view = service.onCreateInputView()
    }

    val text: String get() = editText.text.toString()

    fun buttons(from: View = view): List<Button> = when (from) {
        is Button -> listOf(from)
        is ViewGroup -> (0 until from.childCount).flatMap { buttons(from.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the first button with each label in turn, looking again after each tap. */
    fun tap(vararg labels: String) = labels.forEach { label ->
        buttons().first { it.text.toString() == label }.performClick()
    }
}
