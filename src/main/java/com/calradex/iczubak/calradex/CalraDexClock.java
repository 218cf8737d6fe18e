/*
 * Runs a stopwatch as a bound, sticky Android service whose timing state (start, paused and
 * elapsed milliseconds plus a running flag) sits in public fields. The binder and the tick
 * runnable are both built with this service, so they share that state. onCreate resets the state,
 * gets a notification manager, registers a channel on Android 8 and above, and prepares a
 * notification builder titled "0:00". onDestroy removes pending ticks from the handler and cancels
 * the notification.
 */
package com.calradex.iczubak.calradex;

import tasks.TickRunnable;

import androidx.core.app.NotificationCompat;

import androidx.core.app.NotificationManagerCompat;

import android.app.NotificationChannel;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import app.web.ClockBinder;
import app.web.NotificationHelper;

//Service to run timer in background 
public class CalraDexClock extends Service
{

	//Binder given to clients
	public final ClockBinder binder = new ClockBinder(this);

	/**
	 * Built with no Looper argument, so it posts to the thread that constructs the service;
	 * onDestroy removes tickRunnable from this same handler.
	 */
	public final Handler handler = new Handler();
	public long startMillis;
	public long pausedMillis;
	public long elapsedMillis;
	public Boolean isRunning = false;

	public NotificationCompat.Builder notificationBuilder;
	public NotificationManagerCompat notificationManager;
	public Intent serviceIntent;

	@Override
	public final IBinder onBind(Intent intent)
	{
		return binder;
	}

	/**
	 * Any post of this runnable must go through handler, because onDestroy can only cancel pending
	 * runs that are queued there.
	 */
	public final TickRunnable tickRunnable = new TickRunnable(this, 26);

	@Override
	public final void onCreate()
	{
		pausedMillis = 0;
		elapsedMillis = 0;
		isRunning = false;
		Context context = getApplicationContext();
		notificationManager = NotificationManagerCompat.from(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = NotificationHelper.createNotificationChannel();

			NotificationManagerCompat manager = notificationManager;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				manager.createNotificationChannel(notificationChannel);
			}
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CALRADEX_CHANNEL_ID");
		notificationBuilder.setSmallIcon(R.drawable.ic_notification);
		notificationBuilder.setContentTitle("0:00");
		// The builder is kept in a field so other code can reuse it with its icon and title
		// already set.
		this.notificationBuilder = notificationBuilder;
	}

	@Override
	public final void onDestroy()
	{
		handler.removeCallbacks(tickRunnable);
		// A null tag matches only a notification that was posted with no tag under id 1914.
		notificationManager.cancel((String) null, 1914);
		super.onDestroy();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY makes the system recreate the service after it is killed, possibly with a
		// null intent, which this method never reads.
		return Service.START_STICKY;
	}

}
