package unnamed;

public class ClientFeatures {
    /*<unfinished>*/
    public static AppController voiceToken;
    /*</unfinished>*/
}
