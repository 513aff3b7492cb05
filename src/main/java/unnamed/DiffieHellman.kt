/*
 * Runs one side of a Diffie-Hellman exchange. The private exponent and the prime are created on
 * first use and cached until reset. getPublicKey returns generator^secret mod prime, and
 * computeSharedSecret raises the peer's value to the same secret. Both calls must see the same
 * cached secret, so a reset between them makes the public key and the shared secret belong to
 * different exponents.
 */
package unnamed

import java.math.BigInteger
import java.security.SecureRandom

class DiffieHellman {


    /** The 2048-bit MODP group of RFC 3526 (group 14): a safe prime and its generator 2. */
    val generator = BigInteger("2")
    private var secretA: BigInteger? = null
    private var prime: BigInteger? = null

    fun reset() {
        this.secretA = null
        this.prime = null
    }

    fun getPublicKey(): BigInteger {
        return this.generator.modPow(getSecretA(), getPrime())

    }

    fun getSecretA(): BigInteger {
        if (secretA == null) {
            // The exponent is a random 512-bit probable prime drawn from SecureRandom.
            secretA = BigInteger.probablePrime(512, SecureRandom())
        }
        return secretA!!
    }

    fun getPrime(): BigInteger {
        if (prime == null) {
            // The hex constant is parsed with radix 16.
            prime = BigInteger(MODP_2048_PRIME, 16)
        }
        return prime!!
    }

    fun computeSharedSecret(otherPublicKey: BigInteger): String {
        // The shared secret is returned as a decimal string.
        return otherPublicKey.modPow(this.getSecretA(), this.getPrime()).toString()
    }

    private companion object {
        const val MODP_2048_PRIME = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22" +
            "514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B" +
            "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A" +
            "69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C" +
            "32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE5" +
            "15D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF"
    }
}
