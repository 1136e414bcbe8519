package unnamed;

public class SessionInvite {
    /*<unfinished>*/
    public String jid;
    public String sessionId;
    public SessionInvite(String p0) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
