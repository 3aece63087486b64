/*
 * Declares lazily built StringResource handles for the app's English strings, each reading one
 * byte range of a single .cvr file. Each accessor is an extension property on Res.string, and its
 * lazy block runs on the first read, after which the same object is returned. A handle carries an
 * id of the form string:<key>, the key itself, and one ResourceItem whose qualifier set is empty,
 * so that single range is the default for every locale and configuration. The accessors follow the
 * byte order of the file's lines, not alphabetical order, and the ranges sit back to back.
 * Inserting a line anywhere but the end therefore shifts every later offset.
 */
package ralsara.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/*
 * English strings. Each accessor points at one line of
 * src/main/resources/composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr,
 * which reads `string|<name>|<the value's UTF-8 bytes in Base64>`; the two numbers are the byte
 * offset where that line starts and its length in bytes without the newline. %1$s / %1$d in a
 * value take the format arguments. To add a string, append its line to the file and an accessor
 * with that line's offset and length.
 */

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.account:StringResource by lazy {
      // The first range starts at byte 10, so bytes 0 to 9 of the file are read by no accessor
      // here. A length of 27 ends this line at byte 36. Byte 37 holds the newline, which is why
      // add starts at 38.
      StringResource(
  "string:account", "account",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 10, 27),
    )
)
}

/**
 * Both opt-ins are needed because the StringResource and ResourceItem constructors called below
 * are marked experimental and internal in the resources library. Range: 38 + 15 ends at 52, and
 * the newline puts add_note at 54.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.add:StringResource by lazy {
      // An empty setOf() for qualifiers makes this the default item, the one used when no
      // qualified variant is listed.
      StringResource(
  "string:add", "add",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 38, 15),
    )
)
}

/**
 * 54 = 38 + 15 + 1. The 28-byte line ends at byte 81, and its newline sits at 82.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.add_note:StringResource by lazy {
      StringResource(
  "string:add_note", "add_note",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 54, 28),
    )
)
}

/**
 * Begins at 83 (54 + 28 + 1) and runs 54 bytes, so the next accessor begins at 138.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_access_checking:StringResource by lazy {
      StringResource(
  "string:ai_access_checking", "ai_access_checking",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 83, 54),
    )
)
}

/**
 * 138 + 36 + 1 = 175, where ai_draft_label starts. Changing this length without moving the later
 * offsets would cut or overrun their lines.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_cancel_generation:StringResource by lazy {
      StringResource(
  "string:ai_cancel_generation", "ai_cancel_generation",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 138, 36),
    )
)
}

/**
 * Spans bytes 175 to 208, with the newline at 209, so ai_enter_request opens at 210.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_draft_label:StringResource by lazy {
      StringResource(
  "string:ai_draft_label", "ai_draft_label",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 175, 34),
    )
)
}

/**
 * At 76 bytes this line is longer than its neighbours. The next offset, 287, is 210 + 76 + 1.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_enter_request:StringResource by lazy {
      StringResource(
  "string:ai_enter_request", "ai_enter_request",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 210, 76),
    )
)
}

/**
 * 287 + 31 + 1 = 319, the offset of ai_insert_below.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_generate:StringResource by lazy {
      StringResource(
  "string:ai_generate", "ai_generate",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 287, 31),
    )
)
}

/**
 * Runs 39 bytes from 319, and 319 + 39 + 1 gives ai_regenerate its 359.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_insert_below:StringResource by lazy {
      StringResource(
  "string:ai_insert_below", "ai_insert_below",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 319, 39),
    )
)
}

/**
 * Covers 359 to 395, so ai_replace_text begins at 397.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_regenerate:StringResource by lazy {
      // The lazy delegate uses Kotlin's default synchronized mode, so concurrent first reads still
      // build only one object.
      StringResource(
  "string:ai_regenerate", "ai_regenerate",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 359, 37),
    )
)
}

/**
 * Same 39-byte length as ai_insert_below. 397 + 39 + 1 = 437.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_replace_text:StringResource by lazy {
      StringResource(
  "string:ai_replace_text", "ai_replace_text",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 397, 39),
    )
)
}

/**
 * 58 bytes from 437 end at 494, so all_blocks_sample_note_created begins at 496.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_request_placeholder:StringResource by lazy {
      StringResource(
  "string:ai_request_placeholder", "ai_request_placeholder",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 437, 58),
    )
)
}

/**
 * 86 bytes from 496 run through 581, and back begins at 583.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.all_blocks_sample_note_created:StringResource by lazy {
      StringResource(
  "string:all_blocks_sample_note_created", "all_blocks_sample_note_created",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 496, 86),
    )
)
}

/**
 * 583 + 20 + 1 = 604, the start of calendar.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.back:StringResource by lazy {
      StringResource(
  "string:back", "back",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 583, 20),
    )
)
}

/**
 * 28 bytes from 604 end at 631.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.calendar:StringResource by lazy {
      StringResource(
  "string:calendar", "calendar",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 604, 28),
    )
)
}

/**
 * Spans 633 to 654, so clear_search starts at 656.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.cancel:StringResource by lazy {
      StringResource(
  "string:cancel", "cancel",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 633, 22),
    )
)
}

/**
 * 36 bytes from 656, and close_search follows at 693.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.clear_search:StringResource by lazy {
      StringResource(
  "string:clear_search", "clear_search",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 656, 36),
    )
)
}

/**
 * Same length as clear_search: 693 + 36 + 1 = 730.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.close_search:StringResource by lazy {
      StringResource(
  "string:close_search", "close_search",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 693, 36),
    )
)
}

/**
 * 42 bytes from 730 end at 771, and completed_items starts at 773.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.completed_item:StringResource by lazy {
      StringResource(
  "string:completed_item", "completed_item",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 730, 42),
    )
)
}

/**
 * One byte longer than completed_item. 773 + 43 + 1 = 817.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.completed_items:StringResource by lazy {
      StringResource(
  "string:completed_items", "completed_items",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 773, 43),
    )
)
}

/**
 * 88 bytes from 817 end at 904, so delete starts at 906.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.create_all_blocks_sample_note_failed:StringResource by lazy {
      StringResource(
  "string:create_all_blocks_sample_note_failed", "create_all_blocks_sample_note_failed",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 817, 88),
    )
)
}

/**
 * 906 + 22 + 1 = 929.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.delete:StringResource by lazy {
      StringResource(
  "string:delete", "delete",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 906, 22),
    )
)
}

/**
 * 20 bytes from 929 end at 948, and dummy_notes_generated begins at 950.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.done:StringResource by lazy {
      StringResource(
  "string:done", "done",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 929, 20),
    )
)
}

/**
 * 950 + 65 + 1 = 1016 for empty_notes.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.dummy_notes_generated:StringResource by lazy {
      StringResource(
  "string:dummy_notes_generated", "dummy_notes_generated",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 950, 65),
    )
)
}

/**
 * Spans 1016 to 1050, so empty_notes_tutorial_message starts at 1052.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.empty_notes:StringResource by lazy {
      StringResource(
  "string:empty_notes", "empty_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1016, 35),
    )
)
}

/**
 * 80 bytes from 1052 end at 1131, and exit_selection follows at 1133.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.empty_notes_tutorial_message:StringResource by lazy {
      StringResource(
  "string:empty_notes_tutorial_message", "empty_notes_tutorial_message",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1052, 80),
    )
)
}

/**
 * 1133 + 42 + 1 = 1176.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.exit_selection:StringResource by lazy {
      StringResource(
  "string:exit_selection", "exit_selection",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1133, 42),
    )
)
}

/**
 * 57 bytes from 1176 end at 1232, and failed_to_enhance_text begins at 1234.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.failed_to_delete_note:StringResource by lazy {
      StringResource(
  "string:failed_to_delete_note", "failed_to_delete_note",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1176, 57),
    )
)
}

/**
 * 1234 + 62 + 1 = 1297.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.failed_to_enhance_text:StringResource by lazy {
      StringResource(
  "string:failed_to_enhance_text", "failed_to_enhance_text",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1234, 62),
    )
)
}

/**
 * 78 bytes from 1297 end at 1374, so failed_to_save_note starts at 1376.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.failed_to_generate_dummy_notes:StringResource by lazy {
      StringResource(
  "string:failed_to_generate_dummy_notes", "failed_to_generate_dummy_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1297, 78),
    )
)
}

/**
 * 1376 + 55 + 1 = 1432, the offset of general.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.failed_to_save_note:StringResource by lazy {
      StringResource(
  "string:failed_to_save_note", "failed_to_save_note",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1376, 55),
    )
)
}

/**
 * 27 bytes from 1432 end at 1458.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.general:StringResource by lazy {
      StringResource(
  "string:general", "general",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1432, 27),
    )
)
}

/**
 * Starts at 1460 and runs 78 bytes. 1460 + 78 + 1 = 1539 for the next line.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.google_sign_in_failed_code:StringResource by lazy {
      StringResource(
  "string:google_sign_in_failed_code", "google_sign_in_failed_code",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1460, 78),
    )
)
}

/**
 * 95 bytes from 1539 end at 1633, so the next accessor starts at 1635.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.google_sign_in_failed_try_again:StringResource by lazy {
      StringResource(
  "string:google_sign_in_failed_try_again", "google_sign_in_failed_try_again",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1539, 95),
    )
)
}

/**
 * 110 bytes from 1635 end at 1744, and guest_user begins at 1746.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.google_sign_in_setup_error_code_10:StringResource by lazy {
      StringResource(
  "string:google_sign_in_setup_error_code_10", "google_sign_in_setup_error_code_10",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1635, 110),
    )
)
}

/**
 * 1746 + 26 + 1 = 1773.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.guest_user:StringResource by lazy {
      StringResource(
  "string:guest_user", "guest_user",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1746, 26),
    )
)
}

/**
 * 20 bytes from 1773 end at 1792, and notes starts at 1794.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.more:StringResource by lazy {
      StringResource(
  "string:more", "more",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1773, 20),
    )
)
}

/**
 * 1794 + 21 + 1 = 1816.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.notes:StringResource by lazy {
      StringResource(
  "string:notes", "notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1794, 21),
    )
)
}

/**
 * 46 bytes from 1816 end at 1861, and onboarding_next follows at 1863.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.onboarding_get_started:StringResource by lazy {
      StringResource(
  "string:onboarding_get_started", "onboarding_get_started",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1816, 46),
    )
)
}

/**
 * 1863 + 31 + 1 = 1895.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.onboarding_next:StringResource by lazy {
      StringResource(
  "string:onboarding_next", "onboarding_next",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1863, 31),
    )
)
}

/**
 * 33 bytes from 1895 end at 1927, so pinned starts at 1929.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.pin_unpin:StringResource by lazy {
      StringResource(
  "string:pin_unpin", "pin_unpin",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1895, 33),
    )
)
}

/**
 * 1929 + 22 + 1 = 1952.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.pinned:StringResource by lazy {
      StringResource(
  "string:pinned", "pinned",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1929, 22),
    )
)
}

/**
 * Spans 1952 to 1984, and search begins at 1986.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.profile_title:StringResource by lazy {
      StringResource(
  "string:profile_title", "profile_title",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1952, 33),
    )
)
}

/**
 * 1986 + 22 + 1 = 2009.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.search:StringResource by lazy {
      StringResource(
  "string:search", "search",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 1986, 22),
    )
)
}

/**
 * 41 bytes from 2009 end at 2049, and selected starts at 2051.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.search_groups:StringResource by lazy {
      StringResource(
  "string:search_groups", "search_groups",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2009, 41),
    )
)
}

/**
 * 2051 + 28 + 1 = 2080.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.selected:StringResource by lazy {
      StringResource(
  "string:selected", "selected",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2051, 28),
    )
)
}

/**
 * Same 28-byte length as selected, ending at 2107. sign_in_already_in_progress starts at 2109.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.settings:StringResource by lazy {
      StringResource(
  "string:settings", "settings",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2080, 28),
    )
)
}

/**
 * 2109 + 79 + 1 = 2189.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sign_in_already_in_progress:StringResource by lazy {
      StringResource(
  "string:sign_in_already_in_progress", "sign_in_already_in_progress",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2109, 79),
    )
)
}

/**
 * 40 bytes from 2189 end at 2228, so the next range opens at 2230.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.support_info:StringResource by lazy {
      StringResource(
  "string:support_info", "support_info",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2189, 40),
    )
)
}

/**
 * At 130 bytes this is the longest range here. From 2230 it ends at 2359, so the next starts at
 * 2361.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sync_premium_lapsed_signed_out:StringResource by lazy {
      StringResource(
  "string:sync_premium_lapsed_signed_out", "sync_premium_lapsed_signed_out",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2230, 130),
    )
)
}

/**
 * 2361 + 60 + 1 = 2422.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sync_sign_in_with_google:StringResource by lazy {
      StringResource(
  "string:sync_sign_in_with_google", "sync_sign_in_with_google",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2361, 60),
    )
)
}

/**
 * 29 bytes from 2422 end at 2450, and version_label begins at 2452.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.unarchive:StringResource by lazy {
      StringResource(
  "string:unarchive", "unarchive",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2422, 29),
    )
)
}

/**
 * 2452 + 37 + 1 = 2490. From here the names leave alphabetical order, while the offsets keep
 * climbing.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.version_label:StringResource by lazy {
      StringResource(
  "string:version_label", "version_label",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2452, 37),
    )
)
}

/**
 * Follows version_label only because its line does in the file. It spans 2490 to 2525.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.language_english:StringResource by lazy {
      StringResource(
  "string:language_english", "language_english",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2490, 36),
    )
)
}

/**
 * 2527 + 27 + 1 = 2555.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.archive:StringResource by lazy {
      StringResource(
  "string:archive", "archive",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2527, 27),
    )
)
}

/**
 * 29 bytes from 2555 end at 2583, so sort starts at 2585.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.all_notes:StringResource by lazy {
      StringResource(
  "string:all_notes", "all_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2555, 29),
    )
)
}

/**
 * 2585 + 20 + 1 = 2606.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sort:StringResource by lazy {
      StringResource(
  "string:sort", "sort",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2585, 20),
    )
)
}

/**
 * 65 bytes from 2606 end at 2670, and the ascending variant starts at 2672.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sort_last_edited_desc:StringResource by lazy {
      StringResource(
  "string:sort_last_edited_desc", "sort_last_edited_desc",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2606, 65),
    )
)
}

/**
 * 2672 + 64 + 1 = 2737.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sort_last_edited_asc:StringResource by lazy {
      StringResource(
  "string:sort_last_edited_asc", "sort_last_edited_asc",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2672, 64),
    )
)
}

/**
 * 42 bytes from 2737 end at 2778, and sort_title_desc follows at 2780.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sort_title_asc:StringResource by lazy {
      StringResource(
  "string:sort_title_asc", "sort_title_asc",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2737, 42),
    )
)
}

/**
 * 2780 + 43 + 1 = 2824.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.sort_title_desc:StringResource by lazy {
      StringResource(
  "string:sort_title_desc", "sort_title_desc",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2780, 43),
    )
)
}

/**
 * Spans 2824 to 2845, so add_group begins at 2847.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.groups:StringResource by lazy {
      StringResource(
  "string:groups", "groups",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2824, 22),
    )
)
}

/**
 * 2847 + 29 + 1 = 2877.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.add_group:StringResource by lazy {
      StringResource(
  "string:add_group", "add_group",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2847, 29),
    )
)
}

/**
 * 35 bytes from 2877 end at 2911, and group_name starts at 2913.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.edit_groups:StringResource by lazy {
      StringResource(
  "string:edit_groups", "edit_groups",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2877, 35),
    )
)
}

/**
 * 2913 + 34 + 1 = 2948.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.group_name:StringResource by lazy {
      StringResource(
  "string:group_name", "group_name",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2913, 34),
    )
)
}

/**
 * 20 bytes from 2948 end at 2967, so group_has_notes starts at 2969.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.save:StringResource by lazy {
      StringResource(
  "string:save", "save",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2948, 20),
    )
)
}

/**
 * 2969 + 79 + 1 = 3049.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.group_has_notes:StringResource by lazy {
      StringResource(
  "string:group_has_notes", "group_has_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 2969, 79),
    )
)
}

/**
 * 57 bytes from 3049 end at 3105, and delete_selected_notes begins at 3107.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.new_note_in_group:StringResource by lazy {
      StringResource(
  "string:new_note_in_group", "new_note_in_group",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3049, 57),
    )
)
}

/**
 * 3107 + 65 + 1 = 3173.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.delete_selected_notes:StringResource by lazy {
      StringResource(
  "string:delete_selected_notes", "delete_selected_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3107, 65),
    )
)
}

/**
 * 42 bytes from 3173 end at 3214, so search_notes starts at 3216.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.selected_count:StringResource by lazy {
      StringResource(
  "string:selected_count", "selected_count",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3173, 42),
    )
)
}

/**
 * 3216 + 36 + 1 = 3253.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.search_notes:StringResource by lazy {
      StringResource(
  "string:search_notes", "search_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3216, 36),
    )
)
}

/**
 * 49 bytes from 3253 end at 3301, and premium follows at 3303.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.no_archived_notes:StringResource by lazy {
      StringResource(
  "string:no_archived_notes", "no_archived_notes",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3253, 49),
    )
)
}

/**
 * 3303 + 27 + 1 = 3331.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.premium:StringResource by lazy {
      StringResource(
  "string:premium", "premium",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3303, 27),
    )
)
}

/**
 * 21 bytes from 3331 end at 3351, so previous_month starts at 3353.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.today:StringResource by lazy {
      StringResource(
  "string:today", "today",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3331, 21),
    )
)
}

/**
 * 42 bytes from 3353 occupy 3353 through 3394.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.previous_month:StringResource by lazy {
      StringResource(
  "string:previous_month", "previous_month",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3353, 42),
    )
)
}

/**
 * Starts at 3396 and spans 34 bytes, through 3429. no_notes_for_date picks up at 3431.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.next_month:StringResource by lazy {
      StringResource(
  "string:next_month", "next_month",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3396, 34),
    )
)
}

/**
 * 3431 + 57 + 1 = 3489, the start of the last line.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.no_notes_for_date:StringResource by lazy {
      StringResource(
  "string:no_notes_for_date", "no_notes_for_date",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3431, 57),
    )
)
}

/**
 * The last accessor: 28 bytes from 3489 end at 3516. A string appended after it would take the
 * next offset past its newline, plus a new accessor declared here.
 */
@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.untitled:StringResource by lazy {
      StringResource(
  "string:untitled", "untitled",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 3489, 28),
    )
)
}
