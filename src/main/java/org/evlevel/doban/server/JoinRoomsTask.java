package org.evlevel.doban.server;

import android.os.AsyncTask;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.utils.HttpUtils;

/**
 * The rooms the user joined, as the response text ({"rooms":[...]}).
 */
public class JoinRoomsTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
        return HttpUtils.doPost("https://api.example/api/online/joined_rooms",
                "key", ApplicationLoader.accounts.getOldSessionKey());
    }
}
