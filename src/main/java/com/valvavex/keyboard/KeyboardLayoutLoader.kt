package com.valvavex.keyboard

import android.content.Context
import org.json.JSONObject

/**
 * Loads a keyboard layout from an asset JSON file (see assets/layouts/). Returns null on any error so
 * callers can fall back to a built-in layout — a bad/missing asset must never break the keyboard.
 */
object KeyboardLayoutLoader {

    /**
     * Asset names are resolved under layouts/; any exception, from a missing file or malformed
     * JSON, becomes null.
     */
    fun load(context: Context, assetName: String): List<List<KeyboardView.Key>>? =
        try {
            val text = context.assets.open("layouts/$assetName").bufferedReader().use { it.readText() }
            parse(text)
        } catch (e: Exception) {
            null
        }

    /**
     * Throws JSONException when "rows" or a row's "keys" is absent; an empty "rows" array gives an
     * empty layout.
     */
    fun parse(json: String): List<List<KeyboardView.Key>> {
        val rows = JSONObject(json).getJSONArray("rows")
        return (0 until rows.length()).map { r ->
            val keys = rows.getJSONObject(r).getJSONArray("keys")
            (0 until keys.length()).map { k -> parseKey(keys.getJSONObject(k)) }
        }
    }

    private fun parseKey(o: JSONObject): KeyboardView.Key {
        val weight = o.optDouble("w", 1.0).toFloat()
        val c = o.optString("c", "")
        // A non-empty "c" makes a plain character key, and "t", "mode" and "label" are then
        // ignored.
        if (c.isNotEmpty()) return KeyboardView.Key(c, KeyboardView.KeyType.CHAR, weight)

        val type = when (o.optString("t", "char")) {
            "shift" -> KeyboardView.KeyType.SHIFT
            "backspace" -> KeyboardView.KeyType.BACKSPACE
            "space" -> KeyboardView.KeyType.SPACE
            "enter" -> KeyboardView.KeyType.ENTER
            "mode" -> KeyboardView.KeyType.MODE
            else -> KeyboardView.KeyType.CHAR  // unknown type defaults to a character key
        }
        // Mode names must match the enum exactly, e.g. "NUMBER"; any other value leaves mode null,
        // and such a MODE key does nothing when tapped.
        val mode = o.optString("mode", "").takeIf { it.isNotEmpty() }
            ?.let { runCatching { KeyboardView.Mode.valueOf(it) }.getOrNull() }
        val explicit = o.optString("label", "")
        val label = explicit.ifEmpty { defaultLabel(type) }
        return KeyboardView.Key(label, type, weight, mode)
    }

    private fun defaultLabel(type: KeyboardView.KeyType): String = when (type) {
        KeyboardView.KeyType.SHIFT -> "⇧"
        KeyboardView.KeyType.BACKSPACE -> "⌫"
        KeyboardView.KeyType.SPACE -> "space"
        KeyboardView.KeyType.ENTER -> "return"
        else -> "?"
    }
}
