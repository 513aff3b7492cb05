package unnamed

import java.math.BigInteger
import java.security.SecureRandom

class DiffieHellman {


    val generator = BigInteger("5")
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
            secretA = BigInteger.probablePrime(512, SecureRandom())
        }
        return secretA!!
    }

    fun getPrime(): BigInteger {
        if (prime == null) {
            prime = BigInteger.probablePrime(512, SecureRandom())
        }
        return prime!!
    }

    fun computeSharedSecret(otherPublicKey: BigInteger): String {
        return otherPublicKey.modPow(this.getSecretA(), this.getPrime()).toString()
    }

}
