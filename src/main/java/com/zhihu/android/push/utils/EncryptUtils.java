/*
 * Computes a keyed HMAC-SHA1 digest of a text and returns it as a lowercase hex string.
 */
package com.zhihu.android.push.utils;

import android.support.annotation.NonNull;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtils {

  private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

  /**
   * 计算 HMAC SHA1 加密
   *
   * @param text 待加密的文本
   * @param key 密钥
   *
   * @return 加密后的文本
   */
  @NonNull
  public static String calculateRFC2104HMAC(@NonNull String text, @NonNull String key) {
    String result;
    try {
      // getBytes without a charset uses the platform default encoding, which is UTF-8 on Android,
      // for both key and text.
      SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
      Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
      mac.init(signingKey);
      byte[] rawHmac = mac.doFinal(text.getBytes());
      StringBuilder builder = new StringBuilder();
      for (byte aRawHmac : rawHmac) {
        // %02x pads each byte to two hex digits and treats it as unsigned, so 0x0a gives "0a" and
        // -1 gives "ff". The 20-byte SHA-1 MAC therefore yields 40 characters.
        builder.append(String.format("%02x", aRawHmac));
      }
      result = builder.toString();
    } catch (Exception e) {
      result = "";
    }
    return result;
  }
}
