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
      StringResource(
  "string:account", "account",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 10, 27),
    )
)
}

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.add:StringResource by lazy {
      StringResource(
  "string:add", "add",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 38, 15),
    )
)
}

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

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal val Res.string.ai_regenerate:StringResource by lazy {
      StringResource(
  "string:ai_regenerate", "ai_regenerate",
    setOf(
      ResourceItem(setOf(),
    "composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr", 359, 37),
    )
)
}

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
