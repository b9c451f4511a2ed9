/*
 * Tests the keyboard service end to end through Host, which binds the service to a focused
 * EditText and taps buttons by their labels. Each test then checks the field's text or the editor
 * action. The cases cover letters, shift, space, backspace, return and switching pages, and they
 * check that layouts load from the assets and fall back when the assets are missing.
 */
package com.valvavex.keyboard

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import android.text.InputType
import android.view.inputmethod.EditorInfo
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeyboardServiceTest {

    @Test
    fun typingPutsCharactersIntoTheField() {
        val host = Host()
        host.tap("h", "i")
        assertEquals("hi", host.text)
    }

    @Test
    fun shiftCapitalisesTheNextCharacterOnly() {
        val host = Host()
        host.tap("h", "i", "⇧", "A", "b")
        assertEquals("hiAb", host.text)
    }

    @Test
    fun spaceBackspaceAndReturnEditTheField() {
        val host = Host(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        // The backspace removes the "c", and in a multi-line field return inserts a newline,
        // giving "ab \n".
        host.tap("a", "b", "space", "c", "⌫", "return")
        assertEquals("ab \n", host.text)

        val send = Host(imeOptions = EditorInfo.IME_ACTION_SEND)
        var action = -1
        send.editText.setOnEditorActionListener { _, id, _ -> action = id; true }
        // With IME_ACTION_SEND, return fires the editor action and adds no newline, so the text
        // stays "x".
        send.tap("x", "return")
        assertEquals(EditorInfo.IME_ACTION_SEND, action)
        assertEquals("x", send.text)
    }

    @Test
    fun modeKeysSwitchPagesAndTheirKeysType() {
        val host = Host()
        // 123 types "1", #+= types "%", 123 goes back to the numbers for "2", and ABC returns to
        // the letters for "q".
        host.tap("123", "1", "#+=", "%", "123", "2", "ABC", "q")
        assertEquals("1%2q", host.text)
    }

    @Test
    fun pagesComeFromTheAssetsAndFallBackWithoutThem() {
        val host = Host()
        fun shown() = host.buttons(host.keyboard).map { it.text.toString() }
        fun asset(name: String) = KeyboardLayoutLoader.load(host.service, name)!!.flatten().map { it.label }
        assertEquals(asset("qwerty_en.json"), shown())
        host.tap("123")
        assertEquals(asset("number.json"), shown())
        host.tap("#+=")
        assertEquals(asset("symbol.json"), shown())

        // The system assets lack the layout files, so load returns null, yet KeyboardView still
        // shows the same labels as qwerty_en.json.
        val noAssets = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getAssets(): AssetManager = Resources.getSystem().assets
        }
        assertNull(KeyboardLayoutLoader.load(noAssets, "qwerty_en.json"))
        assertEquals(asset("qwerty_en.json"), host.buttons(KeyboardView(noAssets)).map { it.text.toString() })
        assertThrows(JSONException::class.java) { KeyboardLayoutLoader.parse("""{"rows": [{"key": []}]}""") }
    }
}
