package com.valvavex.engine

/**
 * Fills {name} placeholders in a stored template's text.
 *
 * A missing or empty value is replaced with a clearly-marked "[name]" token rather
 * than left as literal braces.
 */
object Slots {
    /**
     * Names must be word characters, so "{first-name}" is left as literal text.
     */
    private val PATTERN = Regex("""\{(\w+)}""")

    /**
     * Entries in values with no matching placeholder are ignored.
     */
    fun fill(template: ResponseTemplate, values: Map<String, String>): String =
        PATTERN.replace(template.text) { m ->
            val name = m.groupValues[1]
            // A missing value becomes a bracketed label so unfilled slots are obvious.
            values[name]?.takeIf { it.isNotEmpty() } ?: "[$name]"
        }
}
