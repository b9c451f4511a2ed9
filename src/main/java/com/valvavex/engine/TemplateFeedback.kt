/*
 * Immutable record pairing one template id with its alpha and beta values.
 */
package com.valvavex.engine

data class TemplateFeedback(val templateId: String, val alpha: Double, val beta: Double)
