/*
 * Fills the quick-text store to its 50-item limit through AppController rather than the UI, then
 * drives the menus. It checks that Add on a full list only shows a notice and keeps the count. It
 * then checks that Delete all asks first and leaves the store empty. Notices are compared with
 * strings looked up by id, not literal text.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ListScreen;

/** D4 rules: at most 50 quick texts (notice 684, which deletes nothing); Delete all asks first (682). */
class QuickTextRulesTest {

    @Test
    void fullListAndDeleteAll() throws Exception {
        Settings.startAndLogIn("hequick", "secret5");
        // Indices 0 to 49 save exactly 50 texts, "text 0" to "text 49", which is the limit.
        for (int i = 0; i < 50; i++) {
            AppController.save(new AppController("", "text " + i, false, false));
        }
        Settings.openMenu();
        Settings.choose(5);                            // Quick texts
        Phone.waitFor("the quick texts", () -> Phone.screen() instanceof ListScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);           // Options
        Phone.pressAndWait(Phone.FIRE);                // Add
        assertEquals(AppController.getString((short) 684), AddContactTest.dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);           // OK
        Phone.waitFor("the list again", () -> Phone.screen() instanceof ListScreen);
        // The count is still 50 after the notice.
        assertEquals(50, AppController.loadItems().size());

        Phone.pressAndWait(Phone.LEFT_SOFT);           // Options
        // From the first item, UP wraps to the last one.
        Phone.pressAndWait(Phone.UP);                  // Delete all, the last item
        Phone.pressAndWait(Phone.FIRE);
        assertEquals(AppController.getString((short) 682), AddContactTest.dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);           // OK
        Phone.waitFor("the empty list", () -> Phone.screen() instanceof ListScreen
                && ContactListTest.Screen.draw().hasText(AppController.getString((short) 4)));
        // An emptied store loads as null, not as an empty list.
        assertNull(AppController.loadItems());
    }
}
