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

    fun <T : View> find(type: Class<T>, from: View = view): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(from) }?.cast(from)) +
            if (from is ViewGroup) (0 until from.childCount).flatMap { find(type, from.getChildAt(it)) } else emptyList()

    fun buttons(from: View = view): List<Button> = find(Button::class.java, from)

    val keyboard: KeyboardView get() = find(KeyboardView::class.java).single()
    val panel: CopilotPanel get() = find(CopilotPanel::class.java).single()

    /** Taps the first button with each label in turn, looking again after each tap. */
    fun tap(vararg labels: String) = labels.forEach { label ->
        buttons().first { it.text.toString() == label }.performClick()
    }

    /** Types lower-case text on the keys, going to the 123 page and back for what letters lack. */
    fun type(text: String) = text.forEach { char ->
        val label = if (char == ' ') "space" else char.toString()
        if (buttons(keyboard).any { it.text.toString() == label }) tap(label) else tap("123", label, "ABC")
    }
}
