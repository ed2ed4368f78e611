/*
 * Turns a LOCAL_PUSH broadcast into a status bar notification. It reads the id, ticker, title,
 * text and sound from the intent extras, takes the icon and color from manifest metadata, and
 * posts a notification that opens ExtendedNativeActivity when tapped. Broadcasts with other
 * actions are only logged.
 */
package com.galnenia.geo_android_plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Unity", "onReceive--Start");
		
		//通知時間になったときに、AlarmManagerで設定したBroadCastReceiverの呼び出し
		//受け取った引数を元に、Notificationのセットを行い、通知を表示する
		
		Log.i("Unity", " intent.getAction() [" + intent.getAction() + "]");
		if (intent.getAction().equals("LOCAL_PUSH"))
		{
			//Notificationで利用する変数の取得
			//ID、ティッカー、タイトル、内容、音声リソース
			int primary_key      = intent.getIntExtra("PRIMARY_KEY", 0);
			String ticker        = intent.getStringExtra("TICKER");
			String content_title = intent.getStringExtra("CONTENT_TITLE");
			String content_text  = intent.getStringExtra("CONTENT_TEXT");
			String sound_path    = intent.getStringExtra("SOUND_PATH");
			
			Log.i("Unity", " primary_key ["  + primary_key + "]");
			//Notificationの起動時に呼び出されるIntentの作成
			Intent callIntent = new Intent(context, ExtendedNativeActivity.class);

			//PendingIntentの作成
			
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					primary_key,
					callIntent,                //FLAG の値をオーバーライドする。 
					PendingIntent.FLAG_UPDATE_CURRENT );     
					
			//pm:アプリの情報を呼び出すための物
			PackageManager pm = context.getPackageManager();
			
			//アプリケーションの情報を取得
			ApplicationInfo applicationInfo;
			try
			{
				// GET_META_DATA is needed for metaData to be filled; if the package cannot be
				// found, no notification is posted.
				applicationInfo = pm.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				return;
			}
			// Defaults to the app icon; a LOCAL_PUSH_ICON metadata entry replaces it with that
			// resource id.
			int appIconResId = applicationInfo.icon;
			if( applicationInfo.metaData != null && applicationInfo.metaData.containsKey("LOCAL_PUSH_ICON") )
			{
				appIconResId = applicationInfo.metaData.getInt("LOCAL_PUSH_ICON");
			}
			
			//Notificationの作成
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(pendingIntent);
			builder.setTicker(ticker);                               //ティッカー
			builder.setSmallIcon(appIconResId);                      //アイコン
			builder.setContentTitle(content_title);                       //表示するタイトル
			builder.setContentText(content_text);                       //表示する内容
			builder.setWhen(System.currentTimeMillis());             //表示する時間
			// The color is set only when LOCAL_PUSH_BACKGROUND_COLOR is present in the metadata.
			if( applicationInfo.metaData != null && applicationInfo.metaData.containsKey("LOCAL_PUSH_BACKGROUND_COLOR") )
			{
				builder.setColor(applicationInfo.metaData.getInt("LOCAL_PUSH_BACKGROUND_COLOR"));
			}
			
			// Vibration and lights always use the defaults. The default sound is added only when
			// SOUND_PATH is exactly Default; any other value is parsed as a URI and set as the
			// sound.
			int defaults = android.app.Notification.DEFAULT_VIBRATE     //バイブの設定
					| android.app.Notification.DEFAULT_LIGHTS;          //LEDの設定
			if ( sound_path.equals("Default") )
			{
				defaults |= android.app.Notification.DEFAULT_SOUND;       //通知音の設定（音はデフォルト）
			}
			else
			{
				builder.setSound(Uri.parse(sound_path)); //RAWファイルへの参照(音)
			}
			builder.setDefaults(defaults);
		
			builder.setAutoCancel(true);                             //タップしたら通知メッセージがきえるように

			//NotificationManagerを取得
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// primary_key is both the notification id and the PendingIntent request code. A later
			// notification with the same key therefore replaces the one shown, and
			// FLAG_UPDATE_CURRENT reuses and updates the matching pending intent.
			manager.notify(primary_key, builder.build());   //通知を表示する。
		}

		Log.i("Unity", "onReceive--Finish");
	}
}
