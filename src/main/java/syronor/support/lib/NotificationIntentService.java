/*
 * Shows a chain of local notifications, one per alarm. Each intent carries parallel arrays of
 * titles, messages and delays. The handler posts the first entry, drops that entry from each
 * array, and schedules this same service again through AlarmManager with the shorter arrays, after
 * the delay that now heads the delay array. Each notification opens the activity named in the
 * PlayMainActivity manifest metadata and, because all of them use notification ID 1, replaces the
 * one before it.
 */
package syronor.support.lib;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationIntentService extends IntentService {
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	String alm_title[] = intent.getStringArrayExtra("ALM_TITLE");
        String alm_mes[] = intent.getStringArrayExtra("ALM_MESSAGE");
    	long alm_delay[] = intent.getLongArrayExtra("ALM_DELAY");
        
    	if (alm_mes != null) {
        	// An empty first message ends the chain: nothing is shown and nothing further is
        	// scheduled.
        	if (!(alm_mes[0].equals(""))) {
                localNotificationServicesSet(this, alm_title[0], alm_mes[0]);
        		
	        	// Example: titles [A,B,C] with delays [d0,d1,d2] shows A and schedules [B,C] with
	        	// [d1,d2] at now+d1; that run shows B and schedules [C] with [d2] at now+d2; the
	        	// last run shows C and stops, because its length is 1.
	        	if (alm_mes.length > 1) {
	        		
	            	String _alm_title[] = strRemoveLead(alm_title);
	            	String _alm_mes[] = strRemoveLead(alm_mes);
	            	// alm_delay[0] is not used here; after the shift, entry i of the new array is
	            	// the wait before the message at the same index.
	            	long _alm_delay[] = new long[alm_delay.length - 1];
	            	for (int i = 0; i < _alm_delay.length; i++) {
	            		_alm_delay[i] = alm_delay[i + 1];
	            	}
	            	_almOn(this, _alm_title, _alm_mes, _alm_delay);
	        	}
        	}
        } else {
            Toast.makeText(this, "message not data", Toast.LENGTH_LONG).show();
        }
    }

    private static void _almOn(IntentService service, String[] title, String[] message, long[] delay) {
    	// Mismatched lengths end the chain with a toast instead of scheduling.
    	if ((message.length != title.length) || (message.length != delay.length)) {
            Toast.makeText(service, "notification title or message or delay error", Toast.LENGTH_LONG).show();
            return;
    	}
    	long firstTime = System.currentTimeMillis();

        Intent intent = new Intent(service.getApplication(), NotificationIntentService.class);
        intent.putExtra("ALM_TITLE", title);
        intent.putExtra("ALM_MESSAGE", message);
        intent.putExtra("ALM_DELAY", delay);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new schedule
        // replaces any pending alarm for this service and overwrites its extras.
        PendingIntent sender = PendingIntent.getService(service.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager =(AlarmManager)service.getApplication().getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time now + delay[0] milliseconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime + delay[0], sender);

    }


    /**
     * Returns a new array without the first element and leaves the argument unchanged.
     */
    public String[] strRemoveLead(String[] values)
    {
        List<String> list = new ArrayList<String>(Arrays.asList(values));
        list.remove(0);

        return list.toArray(new String[list.size()]);
    } 
    

	private static void localNotificationServicesSet(IntentService service, String title, String message) {
		Class<?> clazz = null;
		PendingIntent contentIntent;
		int appIconRes;
		Bitmap largeIconBmp;
		ApplicationInfo ai;

		NotificationManager manager = (NotificationManager)
				service.getSystemService(Context.NOTIFICATION_SERVICE);
	    Context context = service.getApplicationContext();

	    try {
	        final PackageManager pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the metadata or the class is missing, the exception is caught and no notification
            // is posted; the class is loaded without being initialized.
            String mainAct = ai.metaData.getString("PlayMainActivity");
            clazz = Class.forName(mainAct, false, service.getClassLoader());
        } catch (Exception e) {
            return;
        }

		// 通知アイコンはメタデータ指定を優先し、無ければアプリアイコンを使う
		try {
			ai = service.getPackageManager().getApplicationInfo(service.getPackageName(),
					PackageManager.GET_META_DATA);
			appIconRes = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon", ai.icon);
		}catch(Exception e ){
			// ai still holds the result of the first lookup here, so its app icon serves as the
			// fallback.
			appIconRes =  ai.icon;
		}
		largeIconBmp = BitmapFactory.decodeResource(context.getResources(), appIconRes);
		contentIntent = PendingIntent.getActivity(
				context,
				10,
				new Intent(service, clazz),
				0);
		manager.notify(
				1,
				new NotificationCompat.Builder(context)
					.setSmallIcon(appIconRes)
					.setLargeIcon(largeIconBmp)
					.setContentIntent(contentIntent)
					.setContentTitle(title)

                    //setAutoCancel
                    //通知を押下したときに通知を自動的にキャンセルする。
                    //→つまり削除されます（初期値は false）
                .setAutoCancel( true )
					.setContentText(message)
					.build());
    }
}
