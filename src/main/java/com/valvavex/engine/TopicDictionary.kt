/*
 * Internal record linking one topic name to its list of keyword phrases.
 */
package com.valvavex.engine

internal data class TopicDictionary(val topic: String, val keywords: List<Phrase>)
