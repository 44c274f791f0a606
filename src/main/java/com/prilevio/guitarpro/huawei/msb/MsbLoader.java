/*
 * Client side of a Diffie-Hellman exchange used to unwrap encrypted resources, plus helpers for
 * AES decryption, hex key parsing and one-time login retrieval. generateKeyFromDH1024 must run
 * first: it stores a key pair in the static keypair and returns its public value as hex.
 * resourceFromAESEncryption then rebuilds the peer's public value from the payload header, derives
 * the shared secret with the stored private key and decrypts the rest with AES-CBC. releaseDH
 * drops the pair. Because the pair is static and shared, overlapping exchanges use whichever pair
 * was generated last.
 */
package com.prilevio.guitarpro.huawei.msb;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevio.guitarpro.huawei.data.login.Login;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1StreamParser;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.util.Arrays;

public class MsbLoader {

    /**
     * Set by generateKeyFromDH1024, read by resourceFromAESEncryption and cleared by releaseDH;
     * null means no exchange is in progress.
     */
    private static KeyPair keypair = null;  // DH format Pub/Private

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so byte -58 (0xC6) gives
     * "C6"; a null array gives null.
     */
    private static String getHex(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final String HEXES = "0123456789ABCDEF";
        int index1;
        int index2;
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (byte b : raw) {
            // first 4 bits;
            index1 = (b & 0xF0) >> 4 ;
            // last 4 bits
            index2 = 0x0F & b;
            hex.append(HEXES.charAt( index1 )).append( HEXES.charAt(index2 ));
        }
        return hex.toString();
    }

    public static String generateKeyFromDH1024() throws MSBException {
        String result = null;
        try {
            // Create and initialize our own DH KPG
            KeyPairGenerator dhGen = KeyPairGenerator.getInstance("DH");

            // Fixed group parameters; the peer key built in resourceFromAESEncryption reuses this
            // key's algorithm identifier, so it lands in the same group.
            BigInteger dhPrime = new BigInteger("BF6AF673488916B245DC6C247B5FF9563846C2CBD5760E86480063FA712D4E2449C545F1AD55683FC4B5AA27D3D02B890D111ABF24CDD60DD1F5CE311828E17927F03D5DA79B4EB0118DF405B1D0A239693789457D0A83CB487DF101E6DCC4BFE4D0769A59AE86995F37918A6DC79D9E1DAD61026C295ACB8A266B43CB3F1433", 16);
            BigInteger dhGenerator = new BigInteger("2", 16);

            dhGen.initialize(new DHParameterSpec(dhPrime, dhGenerator));

            keypair = dhGen.generateKeyPair();

            byte [] keyBytes = keypair.getPublic().getEncoded();
            // The encoded public key is an X.509 SubjectPublicKeyInfo: element 0 is the algorithm
            // identifier and element 1 is a bit string wrapping the DER INTEGER that holds the
            // public value.
            ASN1Primitive asym = new ASN1StreamParser(keyBytes).readObject().toASN1Primitive();
            if (asym instanceof DERSequence) {
                ASN1Primitive asym1 = ((DERSequence)asym).getObjectAt(1).toASN1Primitive();
                if (asym1 instanceof DERBitString) {
                    byte[] value = ((DERBitString)asym1).getBytes();
                    String keyString = getHex(value);
                    if (keyString != null) {
                        // Skip the DER integer header (tag and length bytes)
                        int localLength = value[1];
                        if (localLength < 0) {
                            localLength = 256 + localLength;
                        }
                        result = keyString.substring((localLength & 0b10000000) != 0 ? 2 * (2 + (localLength & 0b01111111)) : 2*2);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing DH provider, becomes an MSBException.
            e.printStackTrace();
            throw new MSBException("Cannot create DH key");
        }

        return result;
    }

    /**
     * Expected layout: byte 0 is not read, bytes 1-4 are a big-endian length N, then come N bytes
     * of peer public value, a 16-byte IV, one padding-length byte and the ciphertext. Every
     * failure, including the length check below, is caught at the end and yields null.
     */
    public static byte[] resourceFromAESEncryption(byte[] content) {
        byte[] result = null;

        try {

            int localLength = content[1];
            if (localLength < 0) {
                localLength = 256 + localLength;
            }
            int localLength2 = content[2];
            if (localLength2 < 0) {
                localLength2 = 256 + localLength2;
            }
            int localLength3 = content[3];
            if (localLength3 < 0) {
                localLength3 = 256 + localLength3;
            }
            int localLength4 = content[4];
            if (localLength4 < 0) {
                localLength4 = 256 + localLength4;
            }
            // For example, bytes 1-4 = 00 00 00 80 give N = 128.
            int resultSize = (((((localLength << 8) + localLength2) << 8) + localLength3) << 8) + localLength4;
            // 22 covers the 5 header bytes, 16 IV bytes and the padding byte, so at least one
            // ciphertext byte must remain.
            if (resultSize >= content.length - 22) {
                throw new MSBException("error data length");
            }

            // DER integer: tag, long-form length marker, length, then the key bytes
            byte[] king = new byte[resultSize + 3];
            king[0] = 2;
            king[1] = (byte) 129;
            king[2] = (byte) resultSize;

            for (int i = 0; i < resultSize; i++) {
                king[i + 3] = content[5 + i];
            }

            DERBitString kingKey = new DERBitString(king);

            // Takes element 0 (the algorithm identifier with the group) from the local public key
            // and pairs it with the peer's INTEGER, so KeyFactory can rebuild the peer key in the
            // same group.
            byte[] fatPubKey = keypair.getPublic().getEncoded();
            ASN1StreamParser fatKeyParser = new ASN1StreamParser(fatPubKey);
            DERSequence fatKeySequence = (DERSequence) fatKeyParser.readObject().toASN1Primitive();

            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(fatKeySequence.getObjectAt(0));
            v.add(kingKey);
            DERSequence newSubjectPublicKeyInfo;
            newSubjectPublicKeyInfo = new DERSequence(v);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(newSubjectPublicKeyInfo.getEncoded());
            KeyFactory keyFact = KeyFactory.getInstance("DH");
            PublicKey kingPublicKey = keyFact.generatePublic(x509KeySpec);
            PrivateKey privateKey = keypair.getPrivate();

            KeyAgreement keyAgree = KeyAgreement.getInstance("DH");
            // Needs the pair from generateKeyFromDH1024; if keypair is null, the exception is
            // caught and null is returned.
            keyAgree.init(privateKey);
            keyAgree.doPhase(kingPublicKey, true);

            // With N = 128, the IV is bytes 133-148, the padding byte is 149 and the ciphertext
            // starts at 150.
            byte[] iv = Arrays.copyOfRange(content, resultSize+5, resultSize+5+16);
            byte paddingLength = content[resultSize+5+16];

            byte[] encryptedFile = Arrays.copyOfRange(content, resultSize+5+17, content.length);


            byte[] secretKey = keyAgree.generateSecret();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Only the first 32 bytes of the shared secret form the AES-256 key.
            SecretKeySpec k = new SecretKeySpec(secretKey, 0, 32, "AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, k, ivParameterSpec);

            byte[] decrypted = cipher.doFinal(encryptedFile);
            // doFinal has already removed PKCS5 padding; the output is then cut to the ciphertext
            // length minus the padding byte, so 48 - 5 keeps 43 bytes.
            result = Arrays.copyOfRange(decrypted, 0, encryptedFile.length - paddingLength);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null on any failure, for example when masterAESKey is shorter than 32 bytes or the
     * final block is badly padded.
     */
    public static byte[] GPIFFromAESEncryption(byte[] encryptedFile, byte[] masterAESKey) {
        byte[] result = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec k = new SecretKeySpec(masterAESKey, 0, 32, "AES/CBC/PKCS5Padding"); // a secret of 32 bytes long corresponds to AES-256
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]); // The IV contains just 16 time the zero byte

            cipher.init(Cipher.DECRYPT_MODE, k, ivParameterSpec);
            result = cipher.doFinal(encryptedFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * After this call, resourceFromAESEncryption returns null until a new pair is generated.
     */
    public static void releaseDH() {
        keypair = null;
    }

    /**
     * Reads the first 32 bytes as ASCII hex pairs and packs them into 16 bytes, so "3f" becomes
     * 0x3F. Bytes past 32 are ignored, and a non-hex pair throws MSBException.
     */
    public static byte[] ASCIIKeyToKey(byte[] asciiKey) throws MSBException {
        if (asciiKey.length < 32) {
            throw new MSBException("Bad key length");
        }

        byte[] value = new byte[32];

        System.arraycopy(asciiKey,0,value, 0,32);

        byte[] result = new byte[16];
        for (int i = 0; i < 32; i+=2) {
            int intValue;
            try {
                byte[] doubledByte = new byte[2];
                System.arraycopy(value, i, doubledByte, 0, 2);
                String hexString = new String(doubledByte);
                intValue = Integer.parseInt(hexString, 16);
            } catch (NumberFormatException e ) {
                    throw new MSBException("Bad key data "+e.getMessage());
            }
            byte b = (byte) (intValue & 0xFF);
            result[i>>1] = b;
        }
        return result;
    }

    /**
     * Reads the stored username and password (null when absent), then removes both keys, so a
     * second call gets a Login of nulls.
     */
    public static Login retrieveLogin(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        Login result = new Login(readString(prefs, "MSB_username"), readString(prefs, "MSB_password"));

        // Delete informations
        deleteString(prefs,"MSB_username");
        deleteString(prefs,"MSB_password");

        return result;
    }

    private static String readString(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }

    private static void deleteString(SharedPreferences prefs, String key) {
        SharedPreferences.Editor editPrefs = prefs.edit();
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editPrefs.remove(key).apply();
    }


}
