package org.evlevel.doban.server;

import android.os.AsyncTask;

import org.evlevel.doban.utils.HttpUtils;

/**
 * The chat ids of the open rooms, as the response text ({"rooms":[...]}).
 */
public class ChatRoomsTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
        return HttpUtils.doPost("https://chat.example:8004/rooms", null);
    }
}
