/*
 * Registers and removes a per-user URL handler in the Windows registry by running PowerShell
 * scripts. Both public methods build the same handler command, preferring the packaged executable
 * and otherwise a PowerShell forwarder script, then hand it to a script through an environment
 * variable. Removal compares the stored command with the one this process would write, so a
 * non-matching entry is left alone. Non-Windows systems return early, and failures are printed to
 * standard error rather than thrown.
 */
package com.torredex.notes.sync

import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * Windows only. Creates the per-user `ralsara://` URL registration while
 * RalsaRa is running, pointing either at the native launcher or at a
 * PowerShell command that forwards the callback to the primary instance.
 */
object DesktopProtocolRegistrar {
    fun ensureRegistered(): Boolean {
        val os = System.getProperty("os.name").orEmpty().lowercase()
        // On other systems there is nothing to register, so this counts as success.
        if (!os.contains("win")) return true
        // runCatching turns a PowerShell or file error into false after logging it.
        return runCatching {
            val command = currentNativeExecutablePath()?.let { nativeLauncherCommand(it) }
                ?: developmentForwarderCommand()
            registerWindows(command)
        }.onFailure { error ->
            System.err.println("RalsaRa could not register its sign-in callback: ${error.message}")
        }.isSuccess
    }

    fun unregisterIfOwnedByCurrentProcess() {
        val os = System.getProperty("os.name").orEmpty().lowercase()
        if (!os.contains("win")) return
        runCatching {
            // The command is built the same way as in ensureRegistered, so the comparison in
            // unregisterWindows can match what was stored.
            val command = currentNativeExecutablePath()?.let { nativeLauncherCommand(it) }
                ?: developmentForwarderCommand()
            unregisterWindows(command)
        }.onFailure { error ->
            System.err.println("RalsaRa could not remove its sign-in callback: ${error.message}")
        }
    }

    private fun currentNativeExecutablePath(): String? {
        // command() can be empty when the OS gives no process info; null then selects the
        // PowerShell forwarder.
        val commandPath = ProcessHandle.current().info().command().orElse(null) ?: return null
        // A JVM started through java.exe or javaw.exe is not the app's launcher, so only another
        // .exe counts: C:\App\RalsaRa.exe is kept, while ...\bin\javaw.exe gives null.
        return commandPath.takeIf {
            it.endsWith(".exe", ignoreCase = true) &&
                !it.endsWith("java.exe", ignoreCase = true) &&
                !it.endsWith("javaw.exe", ignoreCase = true)
        }
    }

    /**
     * Windows replaces %1 with the clicked URL; quoting both parts keeps paths with spaces as
     * single arguments.
     */
    private fun nativeLauncherCommand(exePath: String): String =
        "\"$exePath\" \"%1\""

    private fun developmentForwarderCommand(): String {
        val powerShell = windowsPowerShellPath()
        // Writes the URL as one line to port 53217 on loopback, which must match the port in
        // DesktopSingleInstance. The script runs from a file, so the clicked URL reaches it as
        // the url argument and is never read as PowerShell code.
        val script =
            "param([string]\$url) " +
                "\$client = [Net.Sockets.TcpClient]::new('127.0.0.1', 53217); " +
                "try { " +
                    "\$writer = [IO.StreamWriter]::new(\$client.GetStream()); " +
                    "try { \$writer.WriteLine(\$url); \$writer.Flush() } finally { \$writer.Dispose() } " +
                "} finally { \$client.Dispose() }"
        // The script is rewritten on every call, so the file always holds this code's version.
        val scriptFile = File(System.getProperty("user.home"), ".ralsara/forward-link.ps1")
        scriptFile.parentFile.mkdirs()
        scriptFile.writeText(script)
        return "\"$powerShell\" -NoProfile -NonInteractive -WindowStyle Hidden -ExecutionPolicy Bypass " +
            "-File \"${scriptFile.path}\" \"%1\""
    }

    private fun registerWindows(command: String) {
        val script = """
            ${'$'}base = 'Registry::HKEY_CURRENT_USER\Software\Classes\liquidnotes'
            New-Item -Path ${'$'}base -Force | Out-Null
            Set-Item -Path ${'$'}base -Value 'URL:RalsaRa Protocol'
            New-ItemProperty -Path ${'$'}base -Name 'URL Protocol' -Value '' -PropertyType String -Force | Out-Null
            ${'$'}handler = Join-Path ${'$'}base 'shell\open\command'
            New-Item -Path ${'$'}handler -Force | Out-Null
            Set-Item -Path ${'$'}handler -Value ${'$'}env:RALSARA_PROTOCOL_COMMAND
        """.trimIndent()
        runWindowsPowerShell(script, command)
    }

    private fun unregisterWindows(command: String) {
        val script = """
            ${'$'}base = 'Registry::HKEY_CURRENT_USER\Software\Classes\liquidnotes'
            ${'$'}handler = Join-Path ${'$'}base 'shell\open\command'
            if (Test-Path -LiteralPath ${'$'}handler) {
                ${'$'}registeredCommand = (Get-Item -LiteralPath ${'$'}handler).GetValue('')
                if ([string]::Equals(
                    ${'$'}registeredCommand,
                    ${'$'}env:RALSARA_PROTOCOL_COMMAND,
                    [StringComparison]::OrdinalIgnoreCase
                )) {
                    Remove-Item -LiteralPath ${'$'}base -Recurse -Force
                }
            }
        """.trimIndent()
        runWindowsPowerShell(script, command)
    }

    private fun runWindowsPowerShell(script: String, command: String) {
        // -EncodedCommand takes Base64 of UTF-16LE text, so the multi-line script needs no
        // command-line quoting.
        val encodedScript = Base64.getEncoder()
            .encodeToString(script.toByteArray(StandardCharsets.UTF_16LE))
        val process = ProcessBuilder(
            windowsPowerShellPath(),
            "-NoProfile",
            "-NonInteractive",
            "-EncodedCommand",
            encodedScript,
        ).apply {
            // Passing the command as an environment variable keeps its quotes out of the script
            // text, so they need no PowerShell escaping.
            environment()["RALSARA_PROTOCOL_COMMAND"] = command
            redirectErrorStream(true)
        }.start()
        // Output is read to the end before waitFor so a full pipe cannot stall the child; stderr
        // is merged in for the error message.
        val output = process.inputStream.bufferedReader().use { it.readText() }
        val exitCode = process.waitFor()
        if (exitCode != 0) {
            error("PowerShell exited with code $exitCode: ${output.trim()}")
        }
    }

    private fun windowsPowerShellPath(): String {
        // Falls back to C:\Windows when SystemRoot is unset or blank.
        val systemRoot = System.getenv("SystemRoot").orEmpty().ifBlank { "C:\\Windows" }
        return "$systemRoot\\System32\\WindowsPowerShell\\v1.0\\powershell.exe"
    }
}
