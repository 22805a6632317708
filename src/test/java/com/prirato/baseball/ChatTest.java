package com.prirato.baseball;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.stubs.ChatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The game's chat: the new-message mark, reading the room and posting to it, on the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String ROOM = "challenge-101";

    @After
    public void tearDown() {
        GameTest.closeScreens();
    }

    @Test
    public void newMessageMarkThenReadAndPost() throws Exception {
        TestHost.start();
        TestHost.signIn("slugger@prirato.example", "slugger-pass");
        Challenge entry = new PriratoApi(RuntimeEnvironment.getApplication()).joinChallenge(101).execute().body();
        ChatServer chat = TestHost.chat();
        Activity game = GameTest.openGame(entry).get();
        assertEquals(View.GONE, game.findViewById(R.id.chat_indicator).getVisibility());

        chat.post(ROOM, "9102", "Bleacher Creatures", "Nice pick, rookie");
        GameTest.pass(53);
        TestHost.waitFor(() -> game.findViewById(R.id.chat_indicator).getVisibility() == View.VISIBLE);

        game.findViewById(R.id.game_action_chat).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.chat_indicator).getVisibility());
        ActivityController<FragmentHostActivity> room = GameTest.next();
        ListView list = room.get().findViewById(R.id.zaldenix_list_view);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1);

        ((EditText) room.get().findViewById(R.id.zaldenix_new_msg)).setText("Watch this inning");
        room.get().findViewById(R.id.zaldenix_btn_send).performClick();
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Watch this inning", ((io.zaldenix.ZaldeNixMessage) list.getAdapter().getItem(0)).body);
        assertEquals("Watch this inning", chat.messages(ROOM).get(1).get("Body").getAsString());

        // Leaving the chat marks the room read up to its last message.
        room.pause();
        int last = chat.messages(ROOM).get(1).get("MessageId").getAsInt();
        TestHost.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("ZaldeNix:Last:Msg:" + ROOM, 0) == last);
    }
}
