/*
 * Holds a fixed set of eight sample notes, each pairing a plain-text title with an HTML body and,
 * for some, a pinned or checklist flag and a hex background color. The bodies mix paragraphs,
 * bulleted and numbered lists, bold text and line breaks, so whatever reads this list gets varied
 * markup and display options to show.
 */
package com.torredex.notes.ui.viewmodels

/**
 * Order and content are fixed. Of the eight entries, two set isPinned, one sets isChecklist and
 * three set backgroundColor, while the rest leave those fields to DummyNoteTemplate's defaults.
 * Each raw string runs through trimIndent, which drops the blank first and last lines and the
 * shared indentation, so every body starts with its opening tag at column zero. The last entry
 * fakes bullets with literal characters and br tags instead of a list element.
 */
internal val dummyNoteTemplates = listOf(
    DummyNoteTemplate(
        titlePlain = "Project kickoff notes",
        contentHtml = """
            <p>Quick testing note for the home feed.</p>
            <ul>
                <li>Finalize onboarding checklist</li>
                <li>Review design handoff</li>
                <li>Schedule release sync</li>
            </ul>
            """.trimIndent(),
        isChecklist = true,
        backgroundColor = "#E3F2FD",
    ),
    DummyNoteTemplate(
        titlePlain = "Weekend grocery list",
        contentHtml = """
            <p>Things to pick up:</p>
            <ul>
                <li>Fruit</li>
                <li>Oats</li>
                <li>Cold brew</li>
                <li>Pasta</li>
            </ul>
            """.trimIndent(),
        isPinned = true,
        backgroundColor = "#FFF3E0",
    ),
    DummyNoteTemplate(
        titlePlain = "Meeting recap",
        contentHtml = """
            <p><strong>Highlights</strong></p>
            <p>Aligned on milestones, trimmed scope for v1, and assigned owners for QA follow-up.</p>
            """.trimIndent(),
    ),
    DummyNoteTemplate(
        titlePlain = "Travel packing ideas",
        contentHtml = """
            <p>Pack light and keep essentials accessible:</p>
            <ol>
                <li>Passport and charger pouch</li>
                <li>Notebook and pen</li>
                <li>Backup headphones</li>
            </ol>
            """.trimIndent(),
        backgroundColor = "#E8F5E9",
    ),
    DummyNoteTemplate(
        titlePlain = "Reading shortlist",
        contentHtml = """
            <p>Books and articles to revisit this month.</p>
            <p>Capture quotes, ideas, and next actions here while testing note edits.</p>
            """.trimIndent(),
    ),
    DummyNoteTemplate(
        titlePlain = "Workout routine",
        contentHtml = """
            <p>Simple split for a busy week:</p>
            <ul>
                <li>Monday: Mobility</li>
                <li>Wednesday: Upper body</li>
                <li>Friday: Walk + stretch</li>
            </ul>
            """.trimIndent(),
    ),
    DummyNoteTemplate(
        titlePlain = "App ideas scratchpad",
        contentHtml = """
            <p>Capture feature ideas, bug repro steps, and UI polish notes during manual testing.</p>
            """.trimIndent(),
        isPinned = true,
    ),
    DummyNoteTemplate(
        titlePlain = "Daily reflections",
        contentHtml = """
            <p>What went well today?</p>
            <p>• Stayed focused<br/>• Closed two pending tasks<br/>• Left a clean handoff note</p>
            """.trimIndent(),
    ),
)
