package com.miteno.browser.hs;

import android.util.Base64;

import com.google.gson.Gson;
import com.miteno.browser.imported.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the publisher's SHA256withRSA signatures of the extension index and packages.
 *
 * The signed index is a JSON wrapper: {"payload": "&lt;index JSON as a string&gt;",
 * "signature": "&lt;base64 signature of the payload's UTF-8 bytes&gt;"}.
 */
public class SignatureVerifier {
    /** The publisher's public key, X.509 encoded. */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArJX9CibpPh5lAk3SiA8TCx3Rv2NKyRkSq+GZMp9OULgYspVX3sxrzpUTNEXRjuttX4d1PR0VfYuUtK+Jo9zCE8JG4/hH4FdGkSkUlTa9jxnYE8USa9xsHLQFZfy/KLYZji3m8sR95FDjEcyaT432FxzKkSzA99SVkM1DtRm1LSiHZEQaN1/cBMQxAR4m9PppV+I9kS8nxp142cLRtke4YdlD4Yv05/rKM6Jy4em4qhAv6+LiSPQ4R9HY/+UU1+P3h34MycMIfIpw2LRtvhLqzL4YN7KhHdGJ12orBwudDEHOaWlMB+t78sIghcjzhvUVubczkiuyY8DpmKLmlAqpiwIDAQAB";

    /**
     * The target type for Gson. A field stays null when its key is missing.
     */
    static class SignedData {
        String payload;
        String signature;
    }

    /** True when the signature is the publisher's over the file's bytes. */
    public static boolean verify(File file, String base64Signature) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The file is read in full. A short read throws, and the catch below turns that into
            // false.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return verify(data, base64Signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the file is a signed wrapper whose payload carries the publisher's signature. */
    public static boolean hasValidSignature(File file) {
        try {
            // The signature covers the payload string's UTF-8 bytes, not the file's bytes.
            // Re-indenting the wrapper keeps it valid, while changing one character of the payload
            // doesn't.
            SignedData signed = new Gson().fromJson(FileUtil.readFile(file), SignedData.class);
            // A missing payload, an empty file or a file that isn't JSON gives false.
            return signed.payload != null
                    && verify(signed.payload.getBytes(StandardCharsets.UTF_8), signed.signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does no signature check of its own.
     */
    public static String extractPayload(String signedJson) {
        return new Gson().fromJson(signedJson, SignedData.class).payload;
    }

    private static boolean verify(byte[] data, String base64Signature) throws Exception {
        // A missing signature fails the check instead of throwing.
        if (base64Signature == null) {
            return false;
        }
        // The key is decoded again on every check.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        // Invalid base64 throws IllegalArgumentException, which the callers turn into false.
        return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
    }
}
