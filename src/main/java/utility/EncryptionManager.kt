package utility

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val NONCE_SIZE = 12

/**
 * Plain UTF-8 without a key. Else AES-GCM under the key, with the nonce given or, when it is null, a
 * fresh random one, written ahead of the ciphertext.
 */
fun String.encrypted(keyAndNonce: Pair<ByteArray, ByteArray?>?): ByteArray {
    val bytes = toByteArray(Charsets.UTF_8)
    val (key, givenNonce) = keyAndNonce ?: return bytes
    val nonce = givenNonce ?: ByteArray(NONCE_SIZE).also { SecureRandom().nextBytes(it) }
    return nonce + aes(Cipher.ENCRYPT_MODE, key, nonce).doFinal(bytes)
}

fun ByteArray.decrypted(key: ByteArray?): String {
    key ?: return String(this, Charsets.UTF_8)
    return String(aes(Cipher.DECRYPT_MODE, key, copyOf(NONCE_SIZE)).doFinal(this, NONCE_SIZE, size - NONCE_SIZE), Charsets.UTF_8)
}

private fun aes(mode: Int, key: ByteArray, nonce: ByteArray): Cipher {
    return Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce)) }
}

/**
 * This side's X25519 key pair, and the key it shares with the other side of a connection.
 */
object EncryptionManager {
    private lateinit var keyPair: KeyPair

    // X.509 encoded
    val publicKey: ByteArray
        get() = keyPair.public.encoded

    fun setup() {
        keyPair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
    }

    /**
     * SHA-256 of the secret agreed with the other side's public key: the AES key of the connection.
     */
    fun sharedKey(otherPublicKey: ByteArray): ByteArray {
        val agreement = KeyAgreement.getInstance("X25519")
        agreement.init(keyPair.private)
        agreement.doPhase(KeyFactory.getInstance("X25519").generatePublic(X509EncodedKeySpec(otherPublicKey)), true)
        return MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret())
    }
}
