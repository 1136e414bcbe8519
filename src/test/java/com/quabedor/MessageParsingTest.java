package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.AppController;

/** D3: a chat text is cut into text and emoticon fragments (type 2); without emoticons it is type 1. */
class MessageParsingTest {

    @Test
    void textsAndEmoticons() {
        assertEquals(1, AppController.parseMessage("plain 8 words").type);
        AppController line = AppController.parseMessage(":)hi </3<3 8)");
        assertEquals(2, line.type);
        assertEquals("[0, hi , 16, 15,  , 8]", line.fragments.toString());
    }
}
