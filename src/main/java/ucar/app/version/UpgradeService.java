/*
 * Bound service whose binder implements UpgradeDAO. Each gotoUpgrade call builds an ongoing
 * notification with a custom progress layout and a close button, posts it as id 1, and hands it to
 * a new APKDownLoadManager that downloads the file and updates the notification.
 */
package ucar.app.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import ucar.app.R;

public class UpgradeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, so each binder holds its own downLoadManager.
		return new BUpdate();
	}
	
	class BUpdate extends Binder implements UpgradeDAO
	{
		APKDownLoadManager downLoadManager;

		@Override
		public void gotoUpgrade(String path) {
			NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher, "驭驾", System.currentTimeMillis());
			// FLAG_ONGOING_EVENT keeps the notification from being swiped away, leaving the close
			// button to dismiss it.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
			// 加载View对象
			RemoteViews remoteViews = new RemoteViews(getApplication().getPackageName(),
					R.layout.upgradenotification);
			// notification的看到的View对象
			notification.contentView = remoteViews;
			// 初始化进度条显示
			remoteViews.setTextViewText(R.id.tv_percent, "0%");
			// A max of 100 is a starting value. The manager resets the maximum to the byte length
			// once it knows it.
			remoteViews.setProgressBar(R.id.pb_uploadProgress, 100, 0, false);

			// 关闭
			Intent closeIntent = new Intent("com.ucar.closeNotification");
			// The close button broadcasts the action that APKDownLoadManager's receiver listens
			// for. Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent.
			PendingIntent closePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 点击关闭按钮监听
			remoteViews.setOnClickPendingIntent(R.id.ib_delete, closePendingIntent);
			// APKDownLoadManager uses the same id 1 for its notify and cancel calls, so they all
			// act on this one notification.
			nManager.notify(1, notification);

			// The manager registers its close receiver on this context and later launches the
			// installer from it.
			downLoadManager = new APKDownLoadManager(getApplicationContext(), nManager,
					notification);
			downLoadManager.downLoad(path);
		}
	}

}
