/*
 * Builds a pair of HMAC-SHA256 key specs from two fixed Base64 strings and provides a holder class
 * for that pair. It also has helpers that shift each character of a string by a given amount.
 * createSigningKeys decodes and creates new key objects on every call.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SigningKeys {
    static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static SecretKeyPair createSigningKeys() throws GeneralSecurityException {
        byte[] ikeyBase = Base64.decode("aW50ZWdyaXR5dGltbXlzdA==", Base64.DEFAULT);
        byte[] ckeyBase = Base64.decode("Y29uZmlkZW50aWFsaXR5dA==", Base64.DEFAULT);
        final SecretKeySpec keySpec = new SecretKeySpec(ikeyBase, "HmacSHA256");
        final SecretKeySpec ckeySpec = new SecretKeySpec(ckeyBase, "HmacSHA256");
        // The key from the second string becomes the pair's first key, and the key from the first
        // string becomes its second.
        return new SecretKeyPair(ckeySpec, keySpec);

    }

    public static class SecretKeyPair {
        private SecretKey firstKey;

        private SecretKey secondKey;

        public SecretKeyPair(SecretKey firstKey, SecretKey secondKey) {
            setFirstKey(firstKey);
            setSecondKey(secondKey);
        }

        public SecretKey getFirstKey() {
            return firstKey;
        }

        public void setFirstKey(SecretKey firstKey) {
            this.firstKey = firstKey;
        }

        public SecretKey getSecondKey() {
            return secondKey;
        }

        public void setSecondKey(SecretKey secondKey) {
            this.secondKey = secondKey;
        }

        @Override
        public String toString() {
            // Gives the first key's encoded bytes in Base64, a colon, then the second key's, with
            // no line wraps. If either key is null, this throws NullPointerException.
            return Base64.encodeToString(getFirstKey().getEncoded(), Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(getSecondKey().getEncoded(), Base64.NO_WRAP);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Both keys must be non-null, or hashCode and equals throw NullPointerException. Two
            // pairs are equal only when the keys match position by position, which agrees with
            // this hash.
            result = prime * result + firstKey.hashCode();
            result = prime * result + secondKey.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SecretKeyPair other = (SecretKeyPair) obj;
            if (!secondKey.equals(other.secondKey)) {
                return false;
            }
            if (!firstKey.equals(other.firstKey)) {
                return false;
            }
            return true;
        }

    }

    public static String shiftChars(final String input, final int shift) {
        final StringBuilder builder = new StringBuilder(input.length());
        for (char c : input.toCharArray()) {
            builder.append((char) ((int) c + shift));
        }

        return builder.toString();
    }

    public static String unshiftChars(final String input, final int shift) {
        // Undoes shiftChars for the same shift, including wrapped values, because both directions
        // use the same modulo-65536 cast.
        return shiftChars(input, -1 * shift);
    }
}
