/*
 * Downloads an APK over HTTP in four parallel byte-range requests and shows progress in
 * notification id 1. downLoad starts a thread that fetches the length, and the handler receives it
 * as MSG_LENGTH. The handler then splits the length into four ranges and starts one worker per
 * range, each writing its slice at its own offset in a single file. Workers report bytes read as
 * MSG_TEMPLENGTH, which the handler batches into MSG_CHANGELENGTH updates. When all four finish
 * flags are set, checkFinish launches the installer and posts MSG_FINISH. The
 * "com.ucar.closeNotification" broadcast sets stop, which makes workers quit early.
 */
package ucar.app.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ucar.app.R;

public class APKDownLoadManager 
{
	/**
	 * MSG_LENGTH carries the length in arg1 and the URL in obj, sent from LengthThread to the
	 * handler.
	 */
	private static final int MSG_LENGTH = 21;
	// 变化数据长度
	private static final int MSG_CHANGELENGTH = 22;
	// 临时数据长度
	private static final int MSG_TEMPLENGTH = 23;
	// 完成的消息值
	private static final int MSG_FINISH = 24;
	Context context;
	Notification notification;
	NotificationManager nManager;
	// 文件长度
	private int length;
	// 线程数
	public static int THREADNUM = 4;
	// 保存下载完成的状态
	boolean[] bfinishs = new boolean[THREADNUM];
	// 记录当前的大小
	int currentLenght = 0;
	// 临时的数据长度
	int tempLength = 0;
	// 下载线程数组
	Thread[] threads = new Thread[THREADNUM];
	// 停止下载
	boolean stop = false;

	public APKDownLoadManager(Context context,
			NotificationManager nManager, Notification notification)
	{
		this.context = context;
		this.notification = notification;
		this.nManager = nManager;
		IntentFilter filter = new IntentFilter("com.ucar.closeNotification");
		// The receiver stays registered until closeNotification, which unregisters it only once
		// because it checks stop first.
		context.registerReceiver(receiver, filter);
	}

	// 广播接收器
	BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.ucar.closeNotification".equals(action))
			{
				closeNotification();
			}

		}
	};

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载文件的地址
	 */
	public void downLoad(String path)
	{
		URL url = null;
		try
		{
			url = new URL(path);
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		// 首先获取文件的长度
		if (null!=url)
		{
			// The length request runs off the calling thread, and its result reaches the handler
			// as a message.
			new LengthThread(url).start();
		}
	}

	/**
	 * 获取文件的长度
	 * 
	 * @param url
	 *            下载文件的URL
	 * @return 文件的长度
	 */
	public int getContentLength(URL url)
	{
		// -1: the length could not be had (network error or a non-OK answer)
		int length = -1;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// HttpURLConnection reports -1 when the response has no Content-Length, so that
				// case also leads to the failure path.
				length = conn.getContentLength();
			}
			conn.disconnect();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * 得到文件的长度的线程
	 */
	class LengthThread extends Thread
	{
		URL url;

		public LengthThread(URL url)
		{
			this.url = url;
		}

		public void run()
		{
			int length = getContentLength(url);
			Message msg = Message.obtain();
			msg.what = MSG_LENGTH;
			msg.arg1 = length;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A Handler built with no Looper attaches to the thread that creates the manager. The length,
	 * currentLenght and tempLength updates in it all run on that thread.
	 */
	Handler handler = new Handler()
	{
		RemoteViews remoteViews;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_LENGTH:
				length = msg.arg1;
				URL url = (URL) msg.obj;
				// 初始化进度条显示
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "0%");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						0, false);
				nManager.notify(1, notification);
				// -1 means the length could not be had. The failure text is shown and no worker
				// starts.
				if (length < 0)
				{
					remoteViews.setTextViewText(R.id.tv_percent, "下载失败");
					nManager.notify(1, notification);
					return;
				}
				// 验证是否存在文件
				if (0 == length)
				{
					// A zero length is reported with the "已下载" text, and nothing is downloaded.
					remoteViews = notification.contentView;
					remoteViews.setTextViewText(R.id.tv_percent, "已下载");
					remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
							20000, false);
					nManager.notify(1, notification);
					return;
				}
				// 开启线程
				int[] blocks = new int[THREADNUM];
				// 设定每个部分的大小
				// 分多个线程完成
				blocks[0] = length / THREADNUM;
				blocks[1] = length / THREADNUM;
				blocks[2] = length / THREADNUM;
				// The last block takes the remainder. For example, length 1000003 gives 250000 for
				// the first three blocks and 250003 for the last.
				blocks[3] = (length / THREADNUM) + (length % THREADNUM);
				// 设定文件存储到SD卡上本应用自己的目录，别的应用不能替换
				File file = new File(context.getExternalFilesDir(null), "91ucar.apk"); // 设置存储文件名称
				file.delete(); // 旧的文件可能更长，先删掉
				for (int i = 0; i < blocks.length; i++)
				{
					if (i != 3)
					{
						// Ranges are inclusive. With blocks of 250000, thread 0 gets 0-249999,
						// thread 1 gets 250000-499999 and thread 2 gets 500000-749999.
						threads[i] = new MyDownLoadThread(i, i * blocks[i],
								(i + 1) * blocks[i] - 1, url, file);
						threads[i].start();
					} else
					{
						// The last range starts at 3*250000 = 750000 and ends at 750000+250003 =
						// 1000003. HTTP range rules clamp an end past the last byte (1000002) to
						// the file's end.
						threads[i] = new MyDownLoadThread(i, i * blocks[i - 1],
								i * blocks[i - 1] + blocks[i], url, file);
						threads[i].start();
					}
				}
				break;
			// currentLenght accumulates batched byte counts. The percent is computed in float and
			// truncated, so 512000 of 1000003 shows 51%.
			case MSG_CHANGELENGTH:
				// 对长度进行累加并更新通知信息
				currentLenght += msg.arg1;
				// 当前下载的百分比
				int percent = (int) ((float) currentLenght / (float) length * 100);
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, String
						.valueOf(percent) + "%");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						currentLenght, false);
				// 更新通知
				nManager.notify(1, notification);
				break;
			case MSG_TEMPLENGTH:
				// 接受从子线程发送的长度不断的累加
				tempLength += msg.arg1;
				// Progress is forwarded only once 102400 bytes have piled up. With 2 KB reads,
				// that is about one notification update per 50 reads.
				if (tempLength >= 1024 * 100)
				{
					Message message = Message.obtain();
					message.what = MSG_CHANGELENGTH;
					message.arg1 = tempLength;
					// The update is queued back to this same handler instead of being applied
					// directly, so it runs after messages already waiting.
					handler.sendMessage(message);
					tempLength = 0;
				}
				break;
			case MSG_FINISH:
				//结束
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "下载完成");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						currentLenght, false);
				// 更新通知
				nManager.notify(1, notification);
				// closeNotification also sets stop and unregisters the receiver if that has not
				// happened yet.
				closeNotification();
				break;
			}
			
		}
	};

	/**
	 * 下载文件的线程
	 */
	class MyDownLoadThread extends Thread
	{
		private RandomAccessFile rfile;
		private InputStream in;
		URL url;
		File file;
		int startPos;
		int endPos;
		int index;
		int tempLength;
		Message msg;

		public MyDownLoadThread(int index, int startPos, int endPos, URL url,
				File file)
		{
			this.startPos = startPos;
			this.endPos = endPos;
			this.url = url;
			this.file = file;
			this.index = index;
		}

		public void run()
		{
			try
			{
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				// 设置请求的头信息 设置从哪里开始下载 设置下载到哪里结束
				conn.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				// Only a 206 answer is written. Any other code leaves this thread's finish flag
				// unset, so checkFinish never sees all four done.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
				{
					in = conn.getInputStream();
					byte[] bytes = new byte[1024 * 2];
					int len;
					// Each worker opens its own RandomAccessFile on the shared file and seeks to
					// its start, so the slices land side by side. Mode "rwd" writes the content to
					// storage synchronously.
					rfile = new RandomAccessFile(file, "rwd");
					rfile.seek(startPos);
					while ((len = in.read(bytes)) != -1)
					{
						// The chunk is written before stop is checked, so after a close each
						// thread writes at most one more 2 KB read.
						rfile.write(bytes, 0, len);
						// 通知主线程可以更新信息
						if (!stop)
						{
							msg = Message.obtain();
							msg.what = MSG_TEMPLENGTH;
							msg.arg1 = len;
							handler.sendMessage(msg);
						} else
						{
							// 已停止下载，不标记完成
							return;
						}
					}
					// 设置每一个线程下载完的标记
					synchronized (APKDownLoadManager.this)
					{
						// This locks the same monitor as the synchronized checkFinish, so exactly
						// one thread, the last to finish, sees all four flags true.
						bfinishs[index] = true;
						checkFinish();
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				// The stream and file are closed here on both the normal and the IOException path.
				if (null != in)
				{
					try
					{
						in.close();
						in = null;
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (null != rfile)
				{
					try
					{
						rfile.close();
						rfile = null;
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 判断是否所有线程更新完成
	 */
	public synchronized void checkFinish()
	{
		// 遍历
		boolean bfinish = true;
			for (int i = 0; i < bfinishs.length; i++)
			{
				if (!bfinishs[i])
				{
					bfinish = false;
					break;
				}
			}
			if (bfinish)
			{
				// 所有线程更新完
				System.out.println("finish");
				// Runs on the last worker thread, before MSG_FINISH is queued for the handler.
				gotoSetUp();
				Message msg = Message.obtain();
				msg.what = MSG_FINISH;
				handler.sendMessage(msg);
			}
	}

	// 实现安装并打开
	public void gotoSetUp()
	{
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(null), "91ucar.apk")),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a context that is not an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
	
	
	/**
	 * 关闭通知
	 */
	public void closeNotification()
	{
		// stop doubles as an "already closed" mark, because unregistering a receiver twice throws
		// IllegalArgumentException.
		if (!stop)
		{
			context.unregisterReceiver(receiver);
		}
		stop = true;
		nManager.cancel(1);
	}
}
