/*
 * Relays a tap on a stored message: reads a Message and a target activity class from the "value"
 * bundle extra, starts that class through the MainActivity instance with a bundle holding only the
 * message, marks the message read by its ID, then closes itself.
 */
package com.dordevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordevik.db.MessageDbHelper;
import com.dordevik.model.Message;
import com.dordevik.myLawyers.MainActivity;

public class MessageHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle be = getIntent().getBundleExtra("value");
        if (be != null) {
            Message msg = (Message) be.getSerializable("Message");
            Class<?> cls = (Class<?>) be.getSerializable("Activity");
            Intent intent = new Intent(MainActivity.getInstance(), cls);
            // A timestamp action makes intents built in different milliseconds differ under
            // Intent.filterEquals.
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            Bundle bundle = new Bundle();
            bundle.putSerializable("Message", msg);
            intent.putExtra("value", bundle);
            MainActivity.getInstance().startActivity(intent);

            MessageDbHelper.updateReaded(msg.ID);

            finish();
        }

    }

}
