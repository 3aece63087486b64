package com.torredex.notes.reminder

/**
 * No-op reminder scheduler: nothing is scheduled here and [schedule] and
 * [scheduleDailyReminder] always report failure.
 */
class ReminderScheduler() {
    /**
     * Returning false tells callers no reminder was set; nothing is ever scheduled here.
     */
    fun schedule(noteId: Long, noteTitle: String, reminderTimeMs: Long): Boolean = false
    fun cancel(noteId: Long) {}
    fun openAlarmPermissionSettings() {}
    fun scheduleDailyReminder(hour: Int, minute: Int): Boolean = false
    fun cancelDailyReminder() {}
}
