/*
 * Turns an alarm broadcast from AppActivity.doNotify into a status-bar notification that reopens
 * AppActivity when tapped.
 */
package jp.obmetec.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import jp.obmetec.SolitaireMonsters.R;

public class SMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        String text = bundle.getString("text");
        // Reads the message and id placed in the extras by doNotify.
        int id = bundle.getInt("notifyId");

        Intent result = new Intent(context, AppActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        int active = 0;
        // The number is shown only from the second notification after a resume on. After onResume
        // the count is 1, so the first shows 0 and the second shows 2.
        if( AppActivity.mActiveNotifyCount > 1 )
        {
            active = AppActivity.mActiveNotifyCount;
        }

        AppActivity.mActiveNotifyCount++;

        Notification notification = mBuilder.setContentTitle( context.getResources().getString(R.string.icon_name) )
                .setContentText( text ).setTicker( text ).setSmallIcon(R.drawable.ic_class_white_24dp)
                .setContentIntent(resultPendingIntent)
                .setGroup( "SM_NOTIFY_GROUP" )
                .setNumber(active)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

        // Removes earlier notifications first, so only the newest is shown, under the id from
        // doNotify.
        notificationManager.cancelAll();
        notificationManager.notify(id, notification);
    }
}
