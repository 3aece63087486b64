package com.torredex.notes.di

import com.torredex.notes.ui.viewmodels.AiUsageViewModel
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.ArchivedBrowseViewModel
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import com.torredex.notes.ui.viewmodels.CircleViewModel
import com.torredex.notes.ui.viewmodels.HomeViewModel
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import com.torredex.notes.ui.viewmodels.OnboardingViewModel
import com.torredex.notes.ui.viewmodels.ProfileViewModel
import com.torredex.notes.ui.viewmodels.SettingsViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel

import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * ViewModels.
 */
val viewModelModule =
    module {
        // viewModelOf resolves every constructor parameter by type, so a parameter added to the
        // constructor needs a matching definition in a loaded module, or resolution fails only
        // when the screen first asks for this ViewModel.
        viewModelOf(::HomeViewModel)
        // This definition passes its argument by hand, so a new constructor parameter also needs
        // another get() here; viewModelOf would pick it up itself.
        viewModel { OnboardingViewModel(get()) }
        // Browse: repositories, reminder scheduler and preferences, with the trailing flag fixed to false.
        viewModel { BrowseViewModel(get(), get(), get(), get(), get(), false) }
        // Archived browse.
        viewModelOf(::ArchivedBrowseViewModel)
        // Settings and cloud sync.
        viewModelOf(::SettingsViewModel)
        viewModelOf(::SyncViewModel)
        // Subscription upgrade flow, backed by SubscriptionManager.
        viewModelOf(::SubscriptionViewModel)
        // Profile, backed by NoteRepository.
        viewModelOf(::ProfileViewModel)
        // AI write gate: AiWriteGatekeeper + AiUsageRepository + SyncAuthManager.
        viewModelOf(::AiWriteGateViewModel)
        // AI usage: AiUsageRepository + SyncAuthManager + SubscriptionManager.
        viewModelOf(::AiUsageViewModel)
        // Circle screen: CircleRepository + SarvamTextEnhancer.
        viewModelOf(::CircleViewModel)
        // The note id (Long) is passed as a Koin parameter; everything else is resolved from modules.
        viewModel { params ->
            NoteDetailViewModel(
                params.get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            ) // noteId + SarvamTextEnhancer + NoteRepository + GroupRepository + ReminderRepository + ReminderScheduler + NoteImageUploadTracker + NoteAudioUploadTracker
        }
    }
