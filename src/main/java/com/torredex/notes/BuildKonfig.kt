package com.torredex.notes

/**
 * Supabase settings of this machine: each value is read from an environment variable (SUPABASE_URL,
 * SUPABASE_ANON_KEY, SUPABASE_REDIRECT_SCHEME, SUPABASE_REDIRECT_HOST) or, when that is unset, from
 * a system property (ralsara.supabaseUrl, ralsara.supabaseAnonKey, ralsara.supabaseRedirectScheme,
 * ralsara.supabaseRedirectHost). Blank when neither is set, which leaves sync unconfigured.
 */
object BuildKonfig {
    val SUPABASE_URL: String = setting("SUPABASE_URL", "ralsara.supabaseUrl")
    val SUPABASE_ANON_KEY: String = setting("SUPABASE_ANON_KEY", "ralsara.supabaseAnonKey")
    val SUPABASE_REDIRECT_SCHEME: String = setting("SUPABASE_REDIRECT_SCHEME", "ralsara.supabaseRedirectScheme")
    val SUPABASE_REDIRECT_HOST: String = setting("SUPABASE_REDIRECT_HOST", "ralsara.supabaseRedirectHost")

    private fun setting(environmentName: String, propertyName: String): String =
        System.getenv(environmentName)?.takeIf { it.isNotBlank() } ?: System.getProperty(propertyName).orEmpty()
}
