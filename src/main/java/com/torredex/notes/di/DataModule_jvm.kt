/*
 * Builds the Koin module of JVM platform services, each registered as a lazily created singleton.
 */
package com.torredex.notes.di

import com.torredex.notes.data.DatabaseDriverFactory
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.widgets.NoOpWidgetRefreshNotifier
import com.torredex.notes.data.widgets.WidgetRefreshNotifier
import com.torredex.notes.reminder.ReminderScheduler
import com.torredex.notes.subscription.SubscriptionManager
import org.koin.core.module.Module
import org.koin.dsl.module

fun platformModule(): Module = module {
    single { DatabaseDriverFactory() }
    single { PreferencesManager() }
    single { SubscriptionManager() }
    // Registered under the interface type so that injections requesting WidgetRefreshNotifier
    // resolve to this single object.
    single<WidgetRefreshNotifier> { NoOpWidgetRefreshNotifier }
    single { ReminderScheduler() }
}
