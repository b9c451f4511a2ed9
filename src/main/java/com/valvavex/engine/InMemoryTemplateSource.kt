package com.valvavex.engine

/**
 * [TemplateSource] over a fixed list of templates, kept sorted by id and
 * filtered by language, active flag, stages and categories.
 */
class InMemoryTemplateSource(templates: List<ResponseTemplate>) : TemplateSource {

    /**
     * Sorting by id once keeps query results in a deterministic order.
     */
    private val all: List<ResponseTemplate> = templates.sortedBy { it.id }

    override fun query(
        language: String,
        activeOnly: Boolean,
        stages: List<String>?,
        categories: List<String>?,
    ): List<ResponseTemplate> {
        // A null filter matches everything, while an empty list matches nothing.
        val stageSet = stages?.toHashSet()
        val catSet = categories?.toHashSet()
        return all.filter { t ->
            t.language == language &&
                (!activeOnly || t.active) &&
                (stageSet == null || t.stage in stageSet) &&
                (catSet == null || t.category in catSet)
        }
    }

    val size: Int get() = all.size
}
