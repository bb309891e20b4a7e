package com.oblazo.android.commons.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.oblazo.android.commons.models.KeyExchange
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class SecretDataUtils  {

    companion object {
        private val KEYALIAS = "KEYALIAS"
        private val ANDROID_KEYSTORE = "AndroidKeyStore"
        private val ALGORITHM_RSA = "RSA"
        private val ALGORITHM_RSA_PADDING_OAEP = "RSA/ECB/OAEPPadding"
        private val ALGORITHM_AES = "AES"
        private val ALGORITHM_AES_PADDING = "AES/ECB/PKCS7Padding"
        private val ALLOWED_CHARACTERS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    }

    private var keyByteArray: ByteArray? = null

    /**
     * Method that removes the PEM header, footer and line breaks from the key
     * @param key key to be cleaned
     * @return cleaned key
     */
    fun cleanKey(key:String):String {
        return key.replace("-----BEGIN PUBLIC KEY-----","")
            .replace("-----END PUBLIC KEY-----","")
            .replace("\r","")
            .replace("\n","")
    }


    /**
     * Method that allows decode the AES push and decrypt it
     * @param key private key used to decrypt
     * @param securedKey RSA encrypted AES key
     * @param securedData data to be decrypted
     * @return decoded and decrypted message
     */
    fun decryptPush(key: PrivateKey?,securedKey:String,securedData:String ):String?{
        var log =  Log("[IND]SecretDataUtils#decryptPush")

        try {
            val push = decryptPushRSA(key,securedKey)
            push?.let {
                val decodeData: ByteArray = Base64.decode(securedData,Base64.DEFAULT)
                val decData: ByteArray? = decryptAES(it,decodeData)
                decData?.let { data -> return String(data, Charsets.UTF_8) }
            }
        } catch (e: java.lang.Exception) {
            log.e("decryptPush:  ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * Method that encrypts the device public key with a random AES key and that AES key with the server key
     * @param pair key pair whose public key is sent to the server
     * @param publicKeyServerString key of the server to encrypt with RSA the AES key generated
     * @return KeyExchange the simple key or null
     */
    fun getDeviceSecuredKeys(pair:KeyPair?,publicKeyServerString:String) : KeyExchange?{
        var log =  Log("[IND]SecretDataUtils#getDeviceSecuredKeys")

        try {

            val sKey = cleanKey(publicKeyServerString)
            val publicKey = pair?.public

            keyByteArray = Base64.decode(getRandomString(32),Base64.DEFAULT)
            keyByteArray?.let { randomKey ->
                val keyPublic = publicKey?.encoded?.let { it1 -> encryptAES(randomKey, it1) }

                val encryptedPublicKey = keyPublic?.let{
                    Base64.encodeToString(it,Base64.DEFAULT)
                }
                val byteKey = Base64.decode(sKey,Base64.DEFAULT)

                val encryptedRandomKey = encryptRSA(byteKey,randomKey)?.let{
                    Base64.encodeToString(it,Base64.DEFAULT)
                }

                if (!encryptedPublicKey.isNullOrEmpty() && !encryptedRandomKey.isNullOrEmpty()){
                    return KeyExchange(encryptedPublicKey,encryptedRandomKey)
                }
            }
        } catch (e: java.lang.Exception) {
            log.e("exception getDeviceSecuredKeys: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }

        return null
    }

    /**
     * Method that allows encrypt with AES the message or data
     * @param key AES key
     * @param data data to be crypted
     * @return crypted data
     */
    private fun encryptAES(key:ByteArray,data:ByteArray):ByteArray?{
        var log =  Log("[IND]SecretDataUtils#encryptAES")

        try {
            val secretKey = SecretKeySpec(key,ALGORITHM_AES)
            var cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE,secretKey)
            val encData: ByteArray = cipher.doFinal(data)
            return encData
        } catch (e: Exception) {
            log.e("encryptAES: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * Method that allows encrypt with RSA the message or data
     * @param key X.509 encoded RSA public key
     * @param data data to be crypted
     * @return crypted data
     */
    private fun encryptRSA(key: ByteArray,data:ByteArray ):ByteArray? {
        var log =  Log("[IND]SecretDataUtils#encryptRSA")

        try {
            val keySpec = X509EncodedKeySpec(key)
            val keyFactory = KeyFactory.getInstance(ALGORITHM_RSA)
            val publicKeyRSA: PublicKey = keyFactory.generatePublic(keySpec)
            var cipherRSA = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipherRSA.init(Cipher.ENCRYPT_MODE, publicKeyRSA)
            val encData: ByteArray = cipherRSA.doFinal(data)
            return encData
        } catch (e: Exception) {
            log.e("encryptRSA: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * Method that allows decrypt with AES the message or data
     * @param key AES key
     * @param data data to be decrypted
     * @return byte array decrypted message ( UTF8 to get String value)
     */
    private fun decryptAES(key:ByteArray,data:ByteArray):ByteArray?{
        var log =  Log("[IND]SecretDataUtils#decryptAES")

        try {
            val secretKey = SecretKeySpec(key,ALGORITHM_AES)
            var cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.DECRYPT_MODE,secretKey)
            val encData: ByteArray = cipher.doFinal(data)
            return encData
        } catch (e: Exception) {
            log.e("decryptAES: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * Method that allows decrypt with private key AES received by push
     * @param key private key received by context (shared preferences or keystore)
     * @param data data to be decrypted
     * @return byte array decrypted message ( UTF8 to get String value)
     */
    private fun decryptPushRSA(key: PrivateKey?,data:String ):ByteArray?{
        var log =  Log("[IND]SecretDataUtils#decryptPushRSA")

        try {
            var cipher = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.DECRYPT_MODE,key)
            val decodeData: ByteArray = Base64.decode(data,Base64.DEFAULT)
            val encData: ByteArray = cipher.doFinal(decodeData)
            return encData
        } catch (e: Exception) {
            log.e("decryptPushRSA: ${e.localizedMessage}").e(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * returns the keystore or shared preferences key, otherwise generates a new one
     * @param context {@link Context}
     * @return KeyPair the simple key or null
     */
    fun getKeyPair(context: Context):KeyPair?{

        var log = Log("[IND]SecretDataUtils#getKeyPair",context)

        try{
            val keyStore = KeyStore.getInstance( ANDROID_KEYSTORE)
            keyStore?.let { it ->
                log.d("generateKey path")
                keyStore.load(null, null)
                val privateKey =  keyStore.getKey(KEYALIAS,null)
                val publicKey = keyStore.getCertificate(KEYALIAS)?.publicKey

                if (privateKey is PrivateKey && publicKey != null) {
                    val keyPair = KeyPair(publicKey,privateKey)
                    return keyPair
                }
            }
        }catch (e: Exception){
            log.w("KeyPair path:").w("${e.localizedMessage}").d(e.stackTrace.toString()).writeLog()
        }

        try{
            if (CorePreferenceUtils.getPrivateKey(context) != null &&
                CorePreferenceUtils.getPublicKey(context) != null){

                log.d("SharedPreferences path")

                val privateKey = KeyFactory.getInstance(ALGORITHM_RSA).generatePrivate(
                    PKCS8EncodedKeySpec(Base64.decode(CorePreferenceUtils.getPrivateKey(context),Base64.DEFAULT)))

                val publicKey = KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(
                    X509EncodedKeySpec(Base64.decode(CorePreferenceUtils.getPublicKey(context),Base64.DEFAULT)))

                return KeyPair(publicKey,privateKey)
            }

        }catch ( e: Exception){
            log.w("SharedPreferences path:").w("${e.localizedMessage}").d(e.stackTrace.toString()).writeLog()
        }

        try{
            log.d("generateKey path")
            return generateKeys(context)
        }catch (e:Exception){
            log.w("generateKey path:").w("${e.localizedMessage}").d(e.stackTrace.toString()).writeLog()
        }
        return null
    }

    /**
     * Method that returns the TPM private key
     * @param context {@link Context}
     * @return PrivateKey private key
     */
    fun getPrivateKey(context: Context): PrivateKey? {
        return getKeyPair(context)?.private

    }

    /**
     * Method that returns the TPM public key
     * @param context {@link Context}
     * @return PublicKey public key
     */
    fun getPublicKey(context: Context): PublicKey? {
        return getKeyPair(context)?.public
    }

    /**
     * Generate the random string to be the AES key
     * @param length length of the string
     * @return String to be the AES key
     */
    private fun getRandomString(length: Int): String {

        val random = SecureRandom()
        val sb = StringBuilder(length)

        for (i in 0 until length) {
            sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
        }
        return  sb.toString()
    }

    /**
     * Method that allows generate a keypair from the TPM
     * @param context Context
     * @return KeyPair to be used to RSA in TPM
     */
    private fun generateKeys(context: Context): KeyPair?{
        // Generate Keys
        try {


            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            end.add(Calendar.YEAR, 1)

            val mKeyPairGenerator = KeyPairGenerator
                .getInstance(
                    ALGORITHM_RSA,
                    ANDROID_KEYSTORE
                )

            val builder = KeyGenParameterSpec.Builder(
                KEYALIAS,
                KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
                .apply{
                    setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)

                    setBlockModes(KeyProperties.BLOCK_MODE_ECB)

                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)

                    setKeySize(2048)

                }

            mKeyPairGenerator.initialize(builder.build())

            return mKeyPairGenerator.genKeyPair()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
