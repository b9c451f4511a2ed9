package com.valvavex.engine

/**
 * Where the engine reads its response templates from. A null filter matches everything.
 */
interface TemplateSource {
    fun query(
        language: String,
        activeOnly: Boolean = true,
        stages: List<String>? = null,
        categories: List<String>? = null,
    ): List<ResponseTemplate>
}
