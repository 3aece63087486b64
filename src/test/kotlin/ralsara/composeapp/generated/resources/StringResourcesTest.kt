/*
 * Reads the generated strings .cvr resource, Base64-decodes the value of each "string|name|value"
 * line, and checks that every StringResource accessor on Res.string resolves through getString to
 * exactly that name-to-value map; it then checks that a format argument is filled in.
 */
package ralsara.composeapp.generated.resources

import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Every Res.string accessor reaches its own line of the .cvr file through the resources runtime. */
class StringResourcesTest {
    @Test
    fun everyAccessorResolvesToItsValue() = runBlocking {
        val cvr = javaClass.classLoader
            .getResource("composeResources/ralsara.composeapp.generated.resources/values/strings.commonMain.cvr")!!
            .readText()
        val expected = cvr.lines().filter { it.startsWith("string|") }.associate { line ->
            val (_, name, value) = line.split('|')
            name to String(Base64.getDecoder().decode(value))
        }
        // Extension properties compile to static getters that take the receiver, which is why they
        // are invoked with null and Res.string.
        val accessors = Class.forName("ralsara.composeapp.generated.resources.String0_commonMainKt").methods
            .filter { it.returnType == StringResource::class.java }
        val resolved = accessors.associate { getter ->
            val resource = getter.invoke(null, Res.string) as StringResource
            resource.key to getString(resource)
        }
        // Comparing whole maps also fails when an accessor is missing or when the file has an
        // extra string.
        assertEquals(expected, resolved)
        assertEquals("Version 1.2", getString(Res.string.version_label, "1.2"))
    }
}
