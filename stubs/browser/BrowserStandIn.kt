// Stand-in for the system's web browser, for the sign-in round trip on a machine without one.
// Registered as the handler of http(s) links (stubs/browser/install.sh), it is what
// java.awt.Desktop.browse opens when supabase-kt starts the sign-in. It loads the backend
// stand-in's sign-in page, submits the email chosen by a setting, follows the redirects and hands
// the ralsara:// callback to the app as the system does: a second launch of the app with the link
// as its argument (the running app's DesktopSingleInstance takes it over loopback).
//
// Settings (system property, else environment variable):
//   browser.email / BROWSER_EMAIL                  the email to sign in with, default alice@example.test
//   browser.appMainClass / BROWSER_APP_MAIN_CLASS  the app's main class, default com.torredex.notes.MainKt
package stubs.browser

import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

private val http: HttpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build()

fun main(args: Array<String>) {
    val url = args.firstOrNull() ?: run {
        System.err.println("usage: BrowserStandIn <url>")
        exitProcess(2)
    }
    val email = setting("browser.email", "BROWSER_EMAIL") ?: "alice@example.test"
    val appMainClass = setting("browser.appMainClass", "BROWSER_APP_MAIN_CLASS") ?: "com.torredex.notes.MainKt"

    val last = visit(URI(url), email)
    if (last.startsWith("http:") || last.startsWith("https:")) {
        println("Browser stand-in: showing $last")
    } else {
        println("Browser stand-in: handing $last to the app")
        launchApp(appMainClass, last)
    }
}

/**
 * Loads [start] and follows it the way a user would: submits the sign-in form with [email] and
 * follows http redirects until a page without a form is shown or a redirect leaves the web (the
 * app's custom-scheme callback). Returns that last URL.
 */
fun visit(start: URI, email: String): String {
    var request = HttpRequest.newBuilder(start).GET().build()
    repeat(10) {
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        val location = response.headers().firstValue("Location").orElse(null)
        when {
            response.statusCode() in 300..399 && location != null -> {
                val next = request.uri().resolve(location)
                if (next.scheme != "http" && next.scheme != "https") return next.toString()
                request = HttpRequest.newBuilder(next).GET().build()
            }
            response.statusCode() == 200 && "<form" in response.body() -> {
                request = submitForm(request.uri(), response.body(), email)
            }
            response.statusCode() == 200 -> return request.uri().toString()
            else -> error("Unexpected page ${request.uri()}: ${response.statusCode()} ${response.body().take(200)}")
        }
    }
    error("Too many redirects from $start")
}

/** The page's form with its hidden fields, and [email] typed into the email field. */
private fun submitForm(page: URI, html: String, email: String): HttpRequest {
    val action = Regex("<form[^>]*action=\"([^\"]+)\"").find(html)?.groupValues?.get(1) ?: page.toString()
    val fields = Regex("<input[^>]*type=\"hidden\"[^>]*name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").findAll(html)
        .map { it.groupValues[1] to it.groupValues[2] }
        .toList() + ("email" to email)
    val body = fields.joinToString("&") { (name, value) ->
        "${URLEncoder.encode(name, StandardCharsets.UTF_8)}=${URLEncoder.encode(value, StandardCharsets.UTF_8)}"
    }
    return HttpRequest.newBuilder(page.resolve(action))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(body))
        .build()
}

/**
 * Starts the app with the link, on this JVM's class path. A running app keeps its window and the
 * new launch forwards the link to it and ends; otherwise the new launch is the app.
 */
private fun launchApp(appMainClass: String, link: String) {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), appMainClass, link)
        .inheritIO()
        .start()
    if (process.waitFor(30, TimeUnit.SECONDS)) {
        println("Browser stand-in: the app took the link (exit ${process.exitValue()})")
    } else {
        println("Browser stand-in: no app was running; the launch with the link is the app now")
    }
}

private fun setting(property: String, environment: String): String? =
    System.getProperty(property)?.takeIf { it.isNotBlank() }
        ?: System.getenv(environment)?.takeIf { it.isNotBlank() }
