package com.valvavex.engine

/** Weighted phrase or keyword. */
internal data class Phrase(val text: String, val weight: Double)
