/*
 * Converts bytes to Base64 text and back, using the standard 64-character alphabet and '='
 * padding. encode turns each full 3-byte group into four characters and pads a 1- or 2-byte tail.
 * decode skips whitespace and control characters between 4-character groups and stops at the first
 * padded group. decodeChar maps one character back to its 6-bit value. In decode, any failure,
 * such as a bad character or a short final group, surfaces as a RuntimeException with no message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {
   /**
    * The index into this table is the 6-bit value, and decodeChar computes the inverse mapping.
    */
   static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

   public static String encode(byte[] data) {
      int len = data.length;
      // This is only a starting capacity; the buffer grows when the 4-per-3 output needs more
      // room.
      StringBuffer buf = new StringBuffer(data.length * 3 / 2);
      // The loop runs only while three whole bytes remain. For example, with len 5, end is 2, so
      // the loop handles bytes 0 to 2 and stops at i = 3, which is len - 2.
      int end = len - 3;
      int i;
      int n;
      for(i = 0; i <= end; i += 3) {
         // Masking with 255 stops negative bytes from sign-extending into the higher bits of the
         // 24-bit group.
         n = (data[i] & 255) << 16 | (data[i + 1] & 255) << 8 | data[i + 2] & 255;
         buf.append(ALPHABET[n >> 18 & 63]);
         buf.append(ALPHABET[n >> 12 & 63]);
         buf.append(ALPHABET[n >> 6 & 63]);
         buf.append(ALPHABET[n & 63]);
      }

      // Two leftover bytes give three characters and one '='. For example, 0x4D 0x61 gives n =
      // 0x4D6100, which splits into 19, 22 and 4, that is "TWE=".
      if(i == len - 2) {
         n = (data[i] & 255) << 16 | (data[i + 1] & 255) << 8;
         buf.append(ALPHABET[n >> 18 & 63]);
         buf.append(ALPHABET[n >> 12 & 63]);
         buf.append(ALPHABET[n >> 6 & 63]);
         buf.append("=");
      } else if(i == len - 1) {
         // One leftover byte gives two characters followed by "==".
         n = (data[i] & 255) << 16;
         buf.append(ALPHABET[n >> 18 & 63]);
         buf.append(ALPHABET[n >> 12 & 63]);
         buf.append("==");
      }

      return buf.toString();
   }

   public static byte[] decode(String s) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      try {
         int len = s.length();
         int ch = 0;

         while(true) {
            // Characters with code 32 or below are skipped only before a group, never inside one.
            while(ch < len && s.charAt(ch) <= 32) {
               ++ch;
            }

            // Decoding ends normally only when the whitespace runs to the end of the string.
            if(ch == len) {
               break;
            }

            // '=' decodes to 0, so a padded group still combines. Fewer than four remaining
            // characters make charAt throw, and the catch below converts that.
            int tri = (decodeChar(s.charAt(ch)) << 18) + (decodeChar(s.charAt(ch + 1)) << 12) + (decodeChar(s.charAt(ch + 2)) << 6) + decodeChar(s.charAt(ch + 3));
            bos.write(tri >> 16 & 255);
            // 61 is '='. Padding in the third position means the group held one byte, and anything
            // after it is ignored.
            if(s.charAt(ch + 2) == 61) {
               break;
            }

            bos.write(tri >> 8 & 255);
            // Padding only in the fourth position means two bytes. For example, "TWE=" yields 0x4D
            // and 0x61.
            if(s.charAt(ch + 3) == 61) {
               break;
            }

            bos.write(tri & 255);
            ch += 4;
         }
      } catch (Exception e) {
         // This replaces every caught exception, including decodeChar's "unexpected code" message,
         // with a bare RuntimeException.
         throw new RuntimeException();
      }

      return bos.toByteArray();
   }

   /**
    * A–Z map to 0–25, a–z to 26–51 and 0–9 to 52–61. '+' and '/' give 62 and 63, and '=' counts as
    * 0.
    */
   static int decodeChar(char ch) {
      if(ch >= 65 && ch <= 90) {
         return ch - 65;
      } else if(ch >= 97 && ch <= 122) {
         return ch - 97 + 26;
      } else if(ch >= 48 && ch <= 57) {
         return ch - 48 + 26 + 26;
      } else {
         switch(ch) {
         case '+':
            return 62;
         case '/':
            return 63;
         case '=':
            return 0;
         default:
            throw new RuntimeException("unexpected code: " + ch);
         }
      }
   }
}
