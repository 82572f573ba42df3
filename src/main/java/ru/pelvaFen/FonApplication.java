/*
 * Application subclass that passes itself to Logger.init on creation and holds a global static
 * mIsTrackLog switch.
 */
package ru.pelvaFen;

import android.app.Application;

import ru.pelvaFen.utils.Logger;

public class FonApplication extends Application
{
	public static boolean mIsTrackLog = true;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.init(this);
	}
}
