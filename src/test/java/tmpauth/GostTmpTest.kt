package tmpauth

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.seltetia.android.pult.crypter.CryptoGost89

@RunWith(RobolectricTestRunner::class)
class GostTmpTest {
    @Test
    fun loads() {
        println("GOST: " + CryptoGost89.nativeGostEncrypt("{\"data\":[]}", "0123456789abcdef0123456789abcdef"))
    }
}
