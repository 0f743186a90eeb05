/*
 * Maps three broadcast actions to calls on the ConnectionService given at construction: the delete
 * action stops casting, and pause and play call the service's pause and play.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortenor.screenshare.webvideo.services.ConnectionService;

/**
 * Receives the cast notification's stop, pause and play buttons and hands them to the service.
 */
public class MediaControlReceiver extends BroadcastReceiver {
    private final Context context;
    private final ConnectionService service;

    public MediaControlReceiver(Context context, ConnectionService service) {
        this.context = context;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // equals is called on the literal, so a null action matches nothing instead of throwing;
        // any other action does nothing.
        if ("com.example.me.castnewproject1.delete".equals(action)) {
            service.stopCasting();
        } else if ("com.example.me.castnewproject1.pause".equals(action)) {
            service.pause();
        } else if ("com.example.me.castnewproject1.play".equals(action)) {
            service.play();
        }
    }
}
