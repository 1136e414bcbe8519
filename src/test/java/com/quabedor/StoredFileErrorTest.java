package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AppController;

/** G4, the file service's error code 10 (a stored file gone): the server's text is shown. */
class StoredFileErrorTest {

    /** Error code 10 (the file is gone from the server): Download shows the server's text and the list again. */
    @Test
    void downloadOfAFileGoneShowsTheError() throws Exception {
        String me = "gt" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        try (Xmpp self = Xmpp.login(me, "pw4" + me)) {
            StoredFilesTest.upload(self, me + "@im.example", "gone.txt", new byte[] {1, 2, 3});
            AddContactTest.login(me, "pw4" + me);
            Phone.waitFor("the notice", () -> AppController.getCount(6) == 1);   // it came before the menu opens
            StoredFilesTest.openMyFiles();
            Phone.pressAndWait(Phone.FIRE);           // All
            Phone.waitFor("the list", () -> ContactListTest.Screen.draw().hasText("gone.txt"));
            Phone.pressAndWait(Phone.FIRE);
            self.send("<iq type='set' id='d' to='services.im.example'><delete xmlns='quabedor:files' id='gone.txt'/></iq>");
            self.await("id='d'");
            Phone.pressAndWait(Phone.FIRE);           // Download
            Phone.waitFor("the error", () -> ContactListTest.Screen.draw().hasText("The file is no longer on the server."));
        }
    }
}
