/*
 * Runs a Diffie-Hellman exchange over fixed 1024-bit parameters and uses the shared secret as an
 * AES key to decrypt downloaded data. generateKeyFromDH1024 creates a key pair, keeps it in the
 * static keypair field and returns our public value as hex for the server.
 * resourceFromAESEncryption must come after it, because it reads that same field to rebuild the
 * server's public key and derive the AES key. releaseDH drops the pair. ASCIIKeyToKey turns a
 * 32-char hex key into 16 bytes, and retrieveLogin reads stored credentials and then erases them.
 */
package com.prilevio.guitarpro.mysongbook.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevio.guitarpro.data.login.Login;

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

/**
 * This class is used to manage the download of MySongBook files,
 * both the key distribution through Diffie-Hellman and the file decryption
 * with AES.
 */
public class MsbLoader
{

    /**
     * Shared by both DH methods: generateKeyFromDH1024 sets it, resourceFromAESEncryption reads it
     * and releaseDH clears it. Generating again replaces the pair that an earlier server response
     * would need.
     */
    private static KeyPair keypair;
    /**
     * Encodes bytes as uppercase hex, two chars per byte, so 0x3C gives "3C"; a null array gives
     * null.
     */
    private static String getHex(byte[] data)
    {
        if (data == null)
            return null;
        final String hexAlphabet= ""+ "0123456789" + "ABCDEF";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
           // Masking turns the signed byte into 0..255, so the shift and the mask below pick its
           // high and low nibble.
           int b = data[i] & 0xFF;
           sb.append(hexAlphabet.charAt(b >> 4));
           sb.append(hexAlphabet.charAt(b & 0xF));
        }
        return sb.toString();
    }

    /**
     * After this call resourceFromAESEncryption fails with MSBException until a new key pair is
     * generated.
     */
    public static void releaseDH()
    {
        keypair = null;
    }

    /**
     * Returns our public value as hex without its DER INTEGER header. Returns null if the encoded
     * key is not a sequence whose second element is a bit string. Any failure becomes
     * MSBException.
     */
    public static String generateKeyFromDH1024() throws MSBException
    {
        String ret = null;

        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");

            BigInteger p = new BigInteger("BF6AF673488916B245DC6C247B5FF9563846C2CBD5760E86480063FA712D4E2449C545F1AD55683FC4B5AA27D3D02B890D111ABF24CDD60DD1F5CE311828E17927F03D5DA79B4EB0118DF405B1D0A239693789457D0A83CB487DF101E6DCC4BFE4D0769A59AE86995F37918A6DC79D9E1DAD61026C295ACB8A266B43CB3F143" + "3", 16);
            BigInteger g = new BigInteger("2", 16);

            // use the fixed p,g parameters
            generator.initialize(new DHParameterSpec(p, g));

            // Stored in the static field so the later decryption step can reuse the private key
            // and the encoded parameters.
            keypair = generator.generateKeyPair();

            // extract the raw public key bits from the X.509 encoded public key
            byte[] publicKey = keypair.getPublic().getEncoded();

            ASN1StreamParser parser = new ASN1StreamParser(publicKey);
            ASN1Primitive primitivePublicKey = parser.readObject().toASN1Primitive();
            if ( primitivePublicKey instanceof DERSequence)
            {
                DERSequence currentSequence = (DERSequence) primitivePublicKey;

                // In an X.509 key the sequence holds the algorithm identifier and then a bit
                // string whose content is the DER INTEGER with the public value.
                Object o = currentSequence.getObjectAt(1).toASN1Primitive();
                if (o instanceof org.spongycastle.asn1.DERBitString) {
                    org.spongycastle.asn1.DERBitString bitString = (org.spongycastle.asn1.DERBitString) o;
                    byte[] bits = (bitString.getBytes());
                    ret = getHex(bits);
                    if (ret != null)
                    {
                        // skip the ASN.1 integer tag and length header
                        int len = bits[1]; if (len < 0)len = 256+len;
                        // Long form: a length byte of 0x81 means one more length byte follows, so
                        // the tag, 0x81 and 0x80 (128) are dropped together as 3 bytes, which is 6
                        // hex chars.
                        if ((len & 0b10000000) != 0)
                        {
                            int len_of_len = len & 0b01111111;
                            ret = ret.substring(2 * (2 + len_of_len));
                    }
                    else
                    {
                        // Short form: the length fits in bits[1] itself, so only the tag and the
                        // length are dropped, 2 bytes or 4 hex chars.
                        ret = ret.substring(2 * 2);
                    }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new MSBException("Cannot create DH key");
        }
        return ret;
    }
    /**
     * Expects data laid out as one ignored byte, a 4-byte big-endian length len, len bytes of the
     * server's public value, a 16-byte IV, one padding-count byte and then the ciphertext. Needs
     * the key pair from generateKeyFromDH1024, and every failure is rethrown as MSBException.
     */
    public static byte[] resourceFromAESEncryption(byte[] data) throws MSBException
    {
        try
        {
            // Each byte is lifted to 0..255 before it is shifted, so bytes 00 00 00 80 give len
            // 128.
            int len = (((data[1] < 0)?(256+data[1]):data[1]) << 24)
                      |(((data[2] < 0)?(256+data[2]):data[2]) << 16)
                      |(((data[3] < 0)?(256+data[3]):data[3]) << 8)
                      |(((data[4] < 0)?(256+data[4]):data[4]));

            // The 5 header bytes, 16 IV bytes and 1 count byte take 22, so this check leaves at
            // least one ciphertext byte.
            if (len >= data.length-22)
                throw new MSBException("error data length");

            // Rebuilds the DER INTEGER that generateKeyFromDH1024 strips: tag 2, the long-form
            // marker 0x81 and a single length byte. For len 128 this gives 02 81 80 followed by
            // the 128 value bytes.
            byte[] ps = new byte[len + 3];
            int i;
            ps[0] = 2;
            ps[1] = (byte)0x81;
            ps[2] = (byte)len;

            for(i = 0; i < len; i++)
            {
                ps[i+3] = data[i+5];
            }

            // wrap the server's public key value as a bit string
            ASN1Primitive primitivePublicKey = new DERBitString(ps);
            // reuse the algorithm parameters of our own public key
            PublicKey ourPublicKey = keypair.getPublic();
            ASN1StreamParser parser = new ASN1StreamParser(ourPublicKey.getEncoded());
            ASN1Primitive primitive = parser.readObject().toASN1Primitive();

            DERSequence currentSequence = (DERSequence) primitive;
            ASN1EncodableVector vector = new ASN1EncodableVector();
            // Element 0 is our algorithm identifier with the fixed p and g, so the rebuilt key
            // lies in the same group as our private key.
            vector.add(currentSequence.getObjectAt(0));
            vector.add(primitivePublicKey);

            DERSequence newPublicKey = new DERSequence(vector);
            // create the server's public key from this sequence
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(newPublicKey.getEncoded());
            KeyFactory keyFactory = KeyFactory.getInstance("DH");
            PublicKey publicKey = ourPublicKey;
            try
            {
                publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // compute the shared key
            PrivateKey privateKey = keypair.getPrivate();
            KeyAgreement agreement = KeyAgreement.getInstance("DH");

            agreement.init(privateKey);

            agreement.doPhase(publicKey, true); // final shared key

            // Skips the 5 header bytes and the public value to reach the IV.
            i = len+5;

            byte[] bufIV = Arrays.copyOfRange(data, i, i+16);
            i += 16;
            // The count from the header is used only to trim the decrypted output below.
            int lengthPadding = data[i++];

            byte[] iData = Arrays.copyOfRange(data, i, data.length);
            // The result length is the ciphertext length minus that count: 48 ciphertext bytes
            // with a count of 5 return 43 bytes.
            int decodeBufferSize = iData.length-lengthPadding;

            // decrypt with AES using the shared key
            byte[] message = agreement.generateSecret();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParams = new IvParameterSpec(bufIV);
            // The first 32 bytes of the shared secret form an AES-256 key, so the secret must hold
            // at least 32 bytes.
            cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(message, 0, 32,"AES/CBC/PKCS5Padding"), ivParams);
            return Arrays.copyOfRange(cipher.doFinal(iData), 0, decodeBufferSize);

        } catch (Exception e) {
            throw new MSBException(e.getLocalizedMessage());
        }
    }

    /**
     * Converts the first 32 bytes, read as pairs of ASCII hex digits, into a 16-byte key, so "0A"
     * becomes 10. Bytes past 32 are ignored. Shorter input, or a pair that does not parse as hex,
     * raises MSBException.
     */
    public static byte[] ASCIIKeyToKey(byte[] keyASCIIData) throws MSBException
    {
        if(keyASCIIData.length < 32)
            throw new MSBException("Bad key length");

        // we got a 16 bytes key written as 32 ascii hex chars
        byte myKeyASCII[] = new byte[32];
        System.arraycopy(keyASCIIData, 0, myKeyASCII, 0, 32);
        byte myKey[] = new byte[16];

        for (int i = 0; i < 32; i += 2) {
            int value;
            try
            {
                byte[] charValue = {myKeyASCII[i], myKeyASCII[i + 1]};
                value = Integer.parseInt(new String(charValue), 16);
            } catch(NumberFormatException nfe)
            {
                throw new MSBException("Bad key data " + nfe.getMessage());
            }
            // i>>1 maps each pair start 0, 2, …, 30 to key index 0..15.
            myKey[i>>1] = (byte)(value & 0xFFFFFFFF);
        }
        return myKey;
    }

    /**
     * Reads the stored username and password from the private "Settings" preferences, null where
     * absent, and then removes both. A second call therefore returns a Login holding nulls.
     */
    public static Login retrieveLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Read from preferences
        String username = readString(preferences, "MSB_username");
        String password = readString(preferences, "MSB_password");
        Login login = new Login(username, password);

        // Delete from preferences
        deleteString(preferences, "MSB_username");
        deleteString(preferences, "MSB_password");

        return login;
    }

    private static String readString(SharedPreferences preferences, String key) {
        return preferences.getString(key, null);
    }

    private static void deleteString(SharedPreferences preferences, String key) {
        // apply() changes the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().remove(key).apply();
    }
}
