// Stand-in for AndroidVideoCache's com.danikula.videocache.file.Md5FileNameGenerator: names a
// cached url by its MD5.
package com.danikula.videocache.file;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {
    /** The url's MD5 in lowercase hex, plus "." and its extension when its last segment has one. */
    public String generate(String url) {
        String hex;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            hex = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        int dot = url.lastIndexOf('.');
        boolean hasExtension = dot > url.lastIndexOf('/') && dot < url.length() - 1 && url.length() - dot <= 5;
        return hasExtension ? hex + url.substring(dot) : hex;
    }
}
