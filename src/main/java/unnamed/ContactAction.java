package unnamed;

public class ContactAction {
    /*<unfinished>*/
    protected AppController createContact(String p0, String p1) {
        throw new RuntimeException("unfinished");
    }
    protected AppController execute() {
        throw new RuntimeException("unfinished");
    }
    protected AppController loadContacts() {
        throw new RuntimeException("unfinished");
    }
    protected void saveContacts(AppController[] p0) {
        throw new RuntimeException("unfinished");
    }
    public ContactAction(BaseScreen p0) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
