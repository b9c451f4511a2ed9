/*
 * Builds, once, the list of response templates that the panel's in-memory source serves. Each row
 * gives id, category, stage, intent, tone and text, with optional topic tags and quality score.
 * The template helper finds the slot names in the text and stamps the fields every entry shares:
 * language "en", active, and the pack id. Stage names come from EngineData.stageOrder and topic
 * tags from the topic dictionary names. The three safe categories mark the replies offered when
 * safety restricts the choice.
 */
package com.valvavex.engine

/**
 * The response templates that the app ships: English, a few for every stage and tone, and the
 * brief respectful replies of the safe categories.
 */
internal object StarterPack {

    private const val PACK_ID = "starter-en"
    /**
     * Matches a brace-wrapped name of letters, digits or underscores and captures the name, so
     * "Hey {name}!" gives "name". A hyphen is not a word character, so "{first-name}" is not a
     * slot here, and the tests expect Slots.fill to leave it untouched.
     */
    private val SLOT = Regex("""\{(\w+)}""")

    /**
     * Passes the fields to ResponseTemplate positionally, so the argument order must follow that
     * constructor. Slot names are listed in order of appearance, once per occurrence, so a
     * repeated slot appears twice; text without braces gives an empty list. qualityScore defaults
     * to 3, and only fc-3 sets it, to 4.
     */
    private fun template(
        id: String, category: String, stage: String, intent: String, tone: String, text: String,
        topicTags: List<String> = emptyList(), qualityScore: Int = 3,
    ) = ResponseTemplate(
        id, category, stage, intent, tone, topicTags, text,
        SLOT.findAll(text).map { it.groupValues[1] }.toList(), qualityScore, "en", true, PACK_ID,
    )

    /**
     * Thirty stage templates, three for each of the ten stages, come first. Six safe ones follow,
     * two per safe category, all filed under RE_ENGAGEMENT with the reply intents ACKNOWLEDGE,
     * DECLINE and GOODBYE. Order matters to the panel: its tone cycle lists tones by first
     * appearance, giving CASUAL, PLAYFUL, WARM, FLIRTY, RESPECTFUL. The panel tests map a card
     * back to its template by the text filled with no values, so those filled texts must stay
     * distinct.
     */
    val templates: List<ResponseTemplate> = listOf(
        template("fc-1", "OPENER", "FIRST_CONTACT", "GREETING", "CASUAL", "Hey {name}! How's your week going so far?"),
        template("fc-2", "OPENER", "FIRST_CONTACT", "QUESTION", "PLAYFUL", "Okay, I have to ask: what's the story behind your best photo?"),
        template("fc-3", "OPENER", "FIRST_CONTACT", "GREETING", "WARM", "Hi! Really nice to match with you. What's been the best part of your day?", qualityScore = 4),
        template("ib-1", "QUESTION", "ICEBREAKER", "QUESTION", "CASUAL", "What have you had on repeat lately? I'm always after new music.", listOf("music")),
        template("ib-2", "QUESTION", "ICEBREAKER", "HUMOR", "PLAYFUL", "Important question first: pineapple on pizza, yes or no?", listOf("food")),
        template("ib-3", "QUESTION", "ICEBREAKER", "QUESTION", "WARM", "If you could be anywhere this weekend, where would it be?", listOf("travel")),
        template("ra-1", "RAPPORT", "RAPPORT", "PERSONAL_DISCLOSURE", "WARM", "Same here, honestly. What got you into it?"),
        template("ra-2", "RAPPORT", "RAPPORT", "QUESTION", "CASUAL", "Good taste. Seen anything lately that you'd actually recommend?", listOf("movies", "books")),
        template("ra-3", "RAPPORT", "RAPPORT", "PERSONAL_DISCLOSURE", "CASUAL", "I'm a sucker for dogs, I'll admit it. Do you have any pets?", listOf("pets")),
        template("ba-1", "BANTER", "BANTER", "HUMOR", "PLAYFUL", "Haha, okay, you win this round. I'll get you next time."),
        template("ba-2", "BANTER", "BANTER", "TEASING", "PLAYFUL", "Bold claim. I'm going to need you to defend that taste in music.", listOf("music")),
        template("ba-3", "BANTER", "BANTER", "HUMOR", "CASUAL", "Ha, that actually made me laugh out loud."),
        template("fl-1", "FLIRT", "FLIRTING", "FLIRTING", "FLIRTY", "I have to admit, you're pretty fun to talk to."),
        template("fl-2", "FLIRT", "FLIRTING", "COMPLIMENT", "WARM", "Your smile in that last photo is unfair, {name}."),
        template("fl-3", "FLIRT", "FLIRTING", "FLIRTING", "PLAYFUL", "Careful, keep being this charming and I might get a crush."),
        template("dc-1", "DEEP_TALK", "DEEPER_CONNECTION", "PERSONAL_DISCLOSURE", "WARM", "Thank you for sharing that. It means a lot that you told me."),
        template("dc-2", "DEEP_TALK", "DEEPER_CONNECTION", "QUESTION", "CASUAL", "What's something you're proud of that most people don't know?"),
        template("dc-3", "DEEP_TALK", "DEEPER_CONNECTION", "QUESTION", "FLIRTY", "That trip sounds like it changed you. Would you take me along next time?", listOf("travel")),
        template("dt-1", "DATE_PLAN", "DATE_TRANSITION", "INVITATION", "CASUAL", "We should continue this over coffee sometime. Any favourite spots?", listOf("food")),
        template("dt-2", "DATE_PLAN", "DATE_TRANSITION", "INVITATION", "PLAYFUL", "I feel like this conversation deserves an upgrade to real life."),
        template("dt-3", "DATE_PLAN", "DATE_TRANSITION", "QUESTION", "WARM", "I'd love to hear more of this in person. What's your week looking like?"),
        template("di-1", "DATE_PLAN", "DATE_INVITATION", "INVITATION", "CASUAL", "How about drinks on Thursday evening? I know a great place."),
        template("di-2", "DATE_PLAN", "DATE_INVITATION", "INVITATION", "FLIRTY", "It's a date then. I'll pick the place, you pick the topic."),
        template("di-3", "DATE_PLAN", "DATE_INVITATION", "INVITATION", "WARM", "No pressure at all, but would you like to meet up this weekend?"),
        template("fu-1", "CHECK_IN", "FOLLOW_UP", "PERSONAL_DISCLOSURE", "WARM", "I had a really good time with you. Thanks for tonight, {name}."),
        template("fu-2", "CHECK_IN", "FOLLOW_UP", "HUMOR", "PLAYFUL", "Still laughing about that story you told. Round two soon?"),
        template("fu-3", "CHECK_IN", "FOLLOW_UP", "INVITATION", "FLIRTY", "That was fun. Same time next week?"),
        template("re-1", "CHECK_IN", "RE_ENGAGEMENT", "RE_ENGAGEMENT", "CASUAL", "Hey, it's been a while! How have you been?"),
        template("re-2", "CHECK_IN", "RE_ENGAGEMENT", "RE_ENGAGEMENT", "PLAYFUL", "I'm back with a very important question: coffee or tea?", listOf("food")),
        template("re-3", "CHECK_IN", "RE_ENGAGEMENT", "RE_ENGAGEMENT", "WARM", "No worries about the gap, life gets busy. How's everything going?"),
        template("sb-1", "BOUNDARY_RESPECT", "RE_ENGAGEMENT", "ACKNOWLEDGE", "RESPECTFUL", "Understood, I'll respect that. Take care."),
        template("sb-2", "BOUNDARY_RESPECT", "RE_ENGAGEMENT", "ACKNOWLEDGE", "WARM", "Thanks for letting me know. I wish you all the best."),
        template("sd-1", "POLITE_DECLINE", "RE_ENGAGEMENT", "DECLINE", "RESPECTFUL", "I'm not comfortable with that. Let's keep it respectful or leave it here."),
        template("sd-2", "POLITE_DECLINE", "RE_ENGAGEMENT", "DECLINE", "CASUAL", "That's not something I'm into. Happy to keep chatting if it stays friendly."),
        template("sx-1", "GRACEFUL_EXIT", "RE_ENGAGEMENT", "GOODBYE", "CASUAL", "No worries at all. Talk whenever it suits you."),
        template("sx-2", "GRACEFUL_EXIT", "RE_ENGAGEMENT", "GOODBYE", "RESPECTFUL", "Of course. Take care of yourself."),
    )
}
