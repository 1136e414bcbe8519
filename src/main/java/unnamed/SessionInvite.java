package unnamed;

/** An invitation to a group conversation or room: its room, the inviter and the inviter's user name. */
public class SessionInvite {
    public String jid;
    public String sessionId;
    public String name;
    public SessionInvite(String userName) {
        name = userName;
    }
}
