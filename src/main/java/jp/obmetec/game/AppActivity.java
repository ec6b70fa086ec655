/*
 * Runs the game's Cocos2d-x activity and exposes static entry points for billing, sharing, the
 * clipboard, string encryption, keeping the screen on, location and local notifications. onCreate
 * stores the instance, its context and a main-thread Handler in static fields, and onDestroy
 * clears them, so the static methods work only while an activity exists. UI work is posted to that
 * Handler, and billing calls go to the InAppPurchase singleton, whose lifecycle hooks are
 * forwarded from the matching callbacks. doNotify schedules notifications as alarms that fire
 * SMBroadcastReceiver, and onResume clears shown notifications and resets the counter the receiver
 * reads.
 */
package jp.obmetec.game;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jp.obmetec.billingv3.InAppPurchase;
import jp.obmetec.crypto.SCryption;
import jp.obmetec.utils.AdColonyUtility;
import jp.obmetec.utils.FirebaseUtility;
import jp.obmetec.utils.GooglePlayUtility;
import jp.obmetec.utils.GpsControl;
import jp.obmetec.utils.HockeyAppUtility;
import jp.obmetec.utils.MetapsUtility;
import jp.obmetec.utils.StorageUtility;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private static final boolean USE_INAPP_PURCHASE = true;

    // Handler
    static Handler mUIThreadHandler;

    /**
     * Static route from the static methods to the live activity; dereferencing it while null
     * throws a NullPointerException.
     */
    private static AppActivity self;

    static Context context;

    /**
     * PendingIntents from every doNotify call in this process, kept so ClearNotification can
     * cancel them; created lazily on the first doNotify.
     */
    private static Vector<PendingIntent> alarmIntents = null;
    /**
     * Counter shared with SMBroadcastReceiver, which reads it for the notification number and then
     * increments it; onResume sets it back to 1.
     */
    public static int mActiveNotifyCount = 1;

    public static native void setUpBreakpadForHockey(String targetAppPath);

    private GpsControl mGpsControl = new GpsControl();
    private GooglePlayUtility mGooglePlayUtility = new GooglePlayUtility();

    public Handler getUIThreadHandler()
    {
        return mUIThreadHandler;
    }

    public GooglePlayUtility getGooglePlayUtility()
    {
        return mGooglePlayUtility;
    }

    public static AppActivity getSelf()
    {
        return self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        self = this;
        context = this;

        // The static fields must be set before any static entry point is used; a Handler made here
        // is bound to the main thread's looper.
        mUIThreadHandler = new Handler();

        // 課金設定
        InAppPurchase.getInstance().onCreate(this, USE_INAPP_PURCHASE,false);

        StorageUtility.init(this);

        HockeyAppUtility.initialize(this);

        MetapsUtility.initialize( this );

        FirebaseUtility.initialize(this);

        AdColonyUtility.initialize(this);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        HockeyAppUtility.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        HockeyAppUtility.onResume(this);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Coming back to the foreground removes all of the app's notifications and restarts the
        // count, so the next notification shows no number.
        nm.cancelAll();
        mActiveNotifyCount = 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 課金サービスへの接続
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.onStart();

        MetapsUtility.onStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // 課金サービスの切断
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.onStop();

        MetapsUtility.onStop(this);

    }

    @Override
    protected void onDestroy() {
        // 課金サービスの終了処理
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.onDestroy();

        // Cleared before super.onDestroy, so later static calls see null instead of the destroyed
        // activity.
        self = null;
        context = null;
        mUIThreadHandler = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.onSaveInstanceState(outState);
    }

    public static String getLocaleCountory()
    {
        Locale locale = Locale.getDefault();
        return( locale.getCountry() );
    }

    //==================================================================================================
    // 課金発行
    //==================================================================================================
    public static void InAppPurchase( String item_id,String developerPayload)
    {
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.requestPurchase( item_id,developerPayload );
    }

    //==================================================================================================
    // 課金サポート具合を返す
    //==================================================================================================
    public static boolean getBillingSupport()
    {
        // True only if InAppPurchase reports support and a service answers the Play billing bind
        // intent; it reads the static context, so it needs a live activity.
        boolean ret = false;

        InAppPurchase inapp = InAppPurchase.getInstance();
        if(inapp.isPurchaseSupported())
        {
            PackageManager packageManager = context.getPackageManager();
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> list = packageManager.queryIntentServices(serviceIntent, 0);
            if(list.size() > 0 )
            {
                ret = true;
            }
        }
        return( ret );
    }



    //==================================================================================================
    // 課金系のリストア
    //==================================================================================================
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // GooglePlayUtility sees every result; super runs only when InAppPurchase reports the
        // result was not its own.
        mGooglePlayUtility.onActivityResult(requestCode, resultCode, data);

        InAppPurchase inapp = InAppPurchase.getInstance();

        if( !inapp.onActivityResult(requestCode, resultCode, data) )
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public static void queryInventory( boolean flag )
    {
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.queryInventory(flag);
    }

    public static void getItemListInfo( String array[] )
    {
        InAppPurchase inapp = InAppPurchase.getInstance();
        inapp.getItemListInfo(array);
    }

    //==================================================================================================
    // メーラー（デフォルトのアプリ）を起動する
    //==================================================================================================
    public static void bootMailer(String subject, String bodyText)
    {
        try {
            // 起動するアプリを指定する
            Intent it = new Intent(Intent.ACTION_SEND);
            // メールの件名
            it.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);				    // 件名
            // メールの本文
            it.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);					// 本文
            // FLAG_ACTIVITY_NEW_TASK lets the chooser open as its own task. Any failure, such as
            // no app handling ACTION_SEND, is swallowed with no report to the caller.
            it.setType("text/html");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

           self.startActivity(it);
        }
        catch( Exception e )
        {

        }
    }

    //==================================================================================================
    // TWITTERを起動
    //==================================================================================================
    public static void bootTwitter(String shareMessage)
    {
        try{

            //終始引き数にURLが必要

            String url = "http://twitter.com/share?text=";

            // The message is appended unchanged to the query, and the URL is opened with
            // ACTION_VIEW; errors are swallowed like in bootMailer.
            String shareUrl = url + shareMessage;

            //URLを開いて共有

            Intent shareTwitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));

            //このインテントを発行する

            self.startActivity(shareTwitterIntent);
        }
        catch( Exception e)
        {

        }
    }

    //==================================================================================================
    // クリップボードへコピー（java)
    //==================================================================================================
    public static void copyClipBoard( String txt )
    {
        copyToClipboard(txt);
    }

    /**
     * クリップボードにコピーする
     */
    public static void copyToClipboard(final String text) {
        // Posted to the UI thread; the post itself is outside the try, so a null handler throws at
        // the caller.
        mUIThreadHandler.post(new Runnable() {

            public void run() {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData.Item item = new ClipData.Item(text.toString());
                    String[] mimeType = {"text/plain"};
                    ClipData clipData = new ClipData("text_data", mimeType, item);
                    clipboardManager.setPrimaryClip(clipData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String encryptString( String data, byte[] key )
    {
        String ret;

        try
        {
            SCryption s = SCryption.getInstance();
            byte[] enc_str = data.getBytes("UTF-8");
            // false means no CRC trailer, so the result is plain Base64 of the ciphertext and can
            // be passed back to decryptString. Errors inside SCryption are caught there, not here.
            ret = s.EncryptorString(enc_str,key, false);
        }
        catch( Exception e )
        {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    public static String decryptString( String data, byte[] key )
    {
        String ret;

        try
        {
            SCryption s = SCryption.getInstance();

            // A failed decrypt returns null, and the String constructor then throws; the catch
            // turns that into an empty string.
            byte[] decode_data = s.Decryptor( data, key,false );

            ret = new String(decode_data, "UTF-8");
        }
        catch( Exception e )
        {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    public static void triggerSleepMode( final boolean flag )
    {
        mUIThreadHandler.post(new Runnable() {
            public void run() {
                try {
                    // The keep-screen-on window flag is changed inside the posted runnable, so it
                    // runs on the UI thread whatever thread the caller is on.
                    if( flag ){
                        self.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else
                    {
                        self.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void startGpsService()
    {
        mUIThreadHandler.post(new Runnable() {

            public void run() {
                try {
                    // Starting location updates is posted to the UI thread, while the stop and
                    // query methods below run directly on the calling thread.
                    self.mGpsControl.startLocationService(self);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void stopGpsService()
    {
        self.mGpsControl.stopLocationService();
    }

    public static boolean isGpsUseEnable()
    {
        return( self.mGpsControl.isLocationUseEnable());
    }

    public static boolean isLocationInfoEnable()
    {
        return( self.mGpsControl.isLocationInfoEnable() );
    }

    public static double getLatitude()
    {
        return( self.mGpsControl.getLatitude() );
    }

    public static double getLongitude()
    {
        return( self.mGpsControl.getLongitude() );
    }

    public static float distanceBetween( double lat_start, double long_start,double lat_end, double long_end )
    {
        return( GpsControl.distanceBetween( lat_start, long_start, lat_end,long_end) );
    }

    //==================================================================================================
    // プッシュ通知
    //==================================================================================================
    public static void Notification( int id, int wait_sec, String message ) {
		// Goes through getSelf, so calling it with no live activity throws a NullPointerException.
		getSelf().doNotify(id, wait_sec, message);
	}

    //==================================================================================================
    // 明示的に取り消し
    //==================================================================================================
	public static void ClearNotification( ) {

        // Does nothing before the first doNotify. Each recorded alarm is cancelled, then the list
        // is emptied so it cannot be cancelled twice.
        if( alarmIntents != null )
        {
            AlarmManager mAlarmManager = (AlarmManager)getSelf().getSystemService(Context.ALARM_SERVICE);
            for( int i = 0; i < alarmIntents.size(); i++ )
            {
                PendingIntent pi = alarmIntents.elementAt( i );
                mAlarmManager.cancel( pi );
            }
            alarmIntents.clear();
        }
	}


    //==================================================================================================
    // アラームを設定
    //==================================================================================================
    public void doNotify( int id, int wait_sec, String message ) {

        AlarmManager mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // The extras "text" and "notifyId" are the keys SMBroadcastReceiver reads.
        Intent intent = new Intent( getSelf(), SMBroadcastReceiver.class );

        Bundle mbundle = new Bundle();
        mbundle.putString( "text", message );
        mbundle.putInt("notifyId",id);

        intent.putExtras(mbundle);

        // The request code 100 + id gives each id its own PendingIntent; reusing an id returns the
        // same one with updated extras, so its alarm is replaced. For id 3 the code is 103.
        PendingIntent alarmSender = PendingIntent.getBroadcast( this, 100 + id, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        // ここからwait_sec秒後にアラームを稼働させる
        Calendar calendar = Calendar.getInstance();
        // Fires wait_sec seconds from now on the wall clock, and RTC_WAKEUP wakes the device;
        // wait_sec 60 set at 12:00:00 gives 12:01:00.
        calendar.add(Calendar.SECOND, wait_sec );
        mAlarmManager.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmSender );

        if( alarmIntents == null )
        {
            alarmIntents = new Vector<>();
        }

        // Added even when the id was used before, so the list can hold the same PendingIntent more
        // than once.
        alarmIntents.add( alarmSender );

    }


    //==================================================================================================
    // Runtime Permission
    //==================================================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to StorageUtility, without calling super.
        StorageUtility.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

}
