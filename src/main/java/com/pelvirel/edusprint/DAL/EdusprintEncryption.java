/*
 * Encrypts bytes to Base64 text and decrypts such text back to a String with AES in CBC mode,
 * using a key made directly from the password's bytes and a fixed IV. The constructor builds the
 * key, the Cipher and the IV once. encrypt and decrypt re-initialise that shared Cipher in their
 * own mode on every call, so calls may alternate but must not overlap on one instance. Checked
 * crypto exceptions are logged and passed to UtilityOperations.HandleError, and the method then
 * returns null.
 */
package com.pelvirel.edusprint.DAL;

import android.util.Base64;
import android.util.Log;

import com.pelvirel.edusprint.UtilityOperations;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EdusprintEncryption {
    private String Log_Tag = EdusprintEncryption.class.getSimpleName();
    /**
     * TAG goes to Log.e, while Log_Tag goes to HandleError.
     */
    public final static String TAG = "Edusprint";
    private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static String ALGORITHM = "AES";
    /**
     * Every instance uses these same IV bytes, so text encrypted by one instance decrypts with any
     * other built from the same password. AES/CBC needs exactly 16 IV bytes, or init throws
     * InvalidAlgorithmParameterException.
     */
    private static byte[] IV = "V248TID         ".getBytes();

    private SecretKey _password;
    private Cipher _cipher;
    private IvParameterSpec _IVParamSpec;

    public EdusprintEncryption(String password) {
        try {
            // The password bytes (in the default charset) become the AES key unchanged, so they
            // must be 16, 24 or 32 bytes long; a 16-character ASCII password, for example, gives
            // AES-128. Any other length surfaces as InvalidKeyException in encrypt or decrypt, not
            // here. A null password throws an uncaught NullPointerException.
            _password = new SecretKeySpec(password.getBytes(), ALGORITHM);
            _cipher = Cipher.getInstance(TRANSFORMATION);
            _IVParamSpec = new IvParameterSpec(IV);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm " + ALGORITHM, e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);

        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding PKCS7", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        }
    }

    public String encrypt(byte[] text) {
        String encryptedVarString = null;

        try {
            // PKCS7 always adds padding, so n input bytes produce 16*(n/16+1) bytes using integer
            // division. For example, 5 bytes give 16 and 16 bytes give 32.
            _cipher.init(Cipher.ENCRYPT_MODE, _password, _IVParamSpec);
            byte[] encryptedVal =_cipher.doFinal(text);
            // Base64.DEFAULT wraps lines and ends with a newline, so the result contains line
            // breaks, which decrypt's Base64.decode accepts.
            encryptedVarString = Base64.encodeToString(encryptedVal, Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid or inappropriate algorithm parameters for " + ALGORITHM, e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "The length of data provided to a block cipher is incorrect", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        } catch (BadPaddingException e) {
            Log.e(TAG, "The input data but the data is not padded properly.", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        }
        return encryptedVarString;
    }

    public String decrypt(String text) {
        String decryptedVal = null;
        byte[] decodeValue;
        try {
            _cipher.init(Cipher.DECRYPT_MODE, _password, _IVParamSpec);
            // Base64.decode throws IllegalArgumentException on malformed input, and no catch here
            // covers it, so it reaches the caller. A wrong key typically fails at doFinal with
            // BadPaddingException, and the method returns null.
            decodeValue=  Base64.decode(text.getBytes(),Base64.DEFAULT);
            byte[] decryptedValue64 = _cipher.doFinal(decodeValue);
            // Uses the platform default charset, so only plaintext that is valid text in that
            // charset comes back unchanged; arbitrary binary input does not.
            decryptedVal = new String(decryptedValue64);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid or inappropriate algorithm parameters for " + ALGORITHM, e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "The length of data provided to a block cipher is incorrect", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        } catch (BadPaddingException e) {
            Log.e(TAG, "The input data but the data is not padded properly.", e);
            UtilityOperations utility = new UtilityOperations();
            utility.HandleError(e,Log_Tag);
        }
        return decryptedVal;
    }

}
