/*
 * Holds one public static AppController field, voiceToken, reachable from anywhere.
 */
package unnamed;

public class ClientFeatures {
    public static AppController voiceToken;
}
