package com.torredex.notes.reminder

/**
 * No-op reminder scheduler: nothing is scheduled here and [schedule] and
 * [scheduleDailyReminder] always report failure.
 */
actual class ReminderScheduler actual constructor() {
    /**
     * Returning false tells callers no reminder was set; nothing is ever scheduled here.
     */
    actual fun schedule(noteId: Long, noteTitle: String, reminderTimeMs: Long): Boolean = false
    actual fun cancel(noteId: Long) {}
    actual fun openAlarmPermissionSettings() {}
    actual fun scheduleDailyReminder(hour: Int, minute: Int): Boolean = false
    actual fun cancelDailyReminder() {}
}
