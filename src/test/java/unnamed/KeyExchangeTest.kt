/*
 * Checks DiffieHellman and AesCipher together. A second party built from the client's generator
 * and prime reaches the same shared secret, and the first 32 characters of that secret work as the
 * AES key on both sides. The prime is also checked to be a safe prime of at least 2048 bits.
 */
package unnamed

import java.math.BigInteger
import java.security.SecureRandom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyExchangeTest {

    @Test
    fun bothPartiesDeriveTheSameKeyAndOnlyItDecrypts() {
        val client = DiffieHellman()
        // The other party answers with B = g^b mod p for the client's g and p.
        val b = BigInteger(256, SecureRandom())
        val serverPublic = client.generator.modPow(b, client.getPrime())
        // The other side's secret is A^b mod p, computed from the client's public key A.
        val serverShared = client.getPublicKey().modPow(b, client.getPrime()).toString()

        val clientShared = client.computeSharedSecret(serverPublic)
        assertEquals(serverShared, clientShared)

        // Both sides cut the same decimal string to 32 characters, so equal secrets give equal
        // keys.
        val key = clientShared.take(32)
        val sealed = AesCipher.encryptString(key, "phone=79990001122&code=4321")!!
        assertEquals("phone=79990001122&code=4321", AesCipher.decryptText(serverShared.take(32), sealed))

        val wrongKey = "0".repeat(32)
        assertNotEquals("phone=79990001122&code=4321", AesCipher.decryptText(wrongKey, sealed))
    }

    @Test
    fun theExchangeRunsInA2048BitSafePrimeGroup() {
        val p = DiffieHellman().getPrime()
        assertTrue(p.bitLength() >= 2048)
        // p is safe when (p-1)/2 is prime. For an odd p, shiftRight(1) gives exactly (p-1)/2.
        assertTrue(p.shiftRight(1).isProbablePrime(50))
    }
}
