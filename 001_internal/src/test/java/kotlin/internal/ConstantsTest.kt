/*
 * Checks that MISSING_VALUE, given as the getOrDefault default, comes back for an absent key but
 * not for a key stored with null.
 */
package kotlin.internal

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@OptIn(ExperimentalStdlibApi::class)
class ConstantsTest {
  @Test
  fun `sentinel tells an absent key from a stored null`() {
    val map = mapOf<String, Any?>("stored" to null)
    assertSame(MISSING_VALUE, map.getOrDefault("absent", MISSING_VALUE))
    assertFalse(map.getOrDefault("stored", MISSING_VALUE) === MISSING_VALUE)
    // Its runtime class is exactly Any.
    assertTrue(MISSING_VALUE.javaClass == Any::class.java)
  }
}
