package com.valvavex.engine

/** Rule table row: an intent with its weighted phrases and keywords. */
internal data class IntentRule(val intent: String, val phrases: List<Phrase>, val keywords: List<Phrase>)
