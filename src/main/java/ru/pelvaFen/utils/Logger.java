package ru.pelvaFen.utils;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelvaFen.FonApplication;

public class Logger 
{
	public static final String TAG = "SevenLogger";
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			
	static Logger mInstance;
	
	private Context mContext;

	// Константы 
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
 
	// Пул для записи лога в файл
	private final ThreadPoolExecutor mWriteThreadPool;
	private final BlockingQueue<Runnable> mWriteWorkQueue;	
	
	private Logger(Context context)
	{
		mContext = context;		
		
		mWriteWorkQueue = new LinkedBlockingQueue<Runnable>();
				
        mWriteThreadPool = new ThreadPoolExecutor(
                1,       // Initial pool size
                1,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mWriteWorkQueue);
		
	}
	
	/**
	 * Only the first context is kept; later calls are ignored.
	 */
	public static void init(Context context)
	{
		if(mInstance == null)
			mInstance = new Logger(context);
	}

	public static synchronized void write(String tag, String v)
	{
		if(!FonApplication.mIsTrackLog)
			return;
		if(Logger.mInstance == null)
			return;
		
		String s = timeFormat.format(System.currentTimeMillis());
		s += " TAG = " + tag + " V = " + v;
		
		// Formatting happens on the calling thread, one caller at a time as the shared SimpleDateFormat is
		// not thread-safe, so each line carries the time of the call rather than the time it reaches the
		// file; the pool's one thread writes lines in call order.
		Logger.mInstance.mWriteThreadPool.execute(mInstance.new LogRunnable(s + "\r\n"));
					
	}
	
	/**
	 * Synchronized on the single instance, so pool threads write the file one at a time and the
	 * size check, delete and append are not interleaved.
	 */
	public synchronized void appendLog(String text)
	{       
		if(Logger.mInstance == null)
			return;
		if(mInstance.mContext == null)
			return;
		
		File logFile = Logger.getFile(mInstance.mContext);
		if (!logFile.exists())
		{
		   try
		   {
		      logFile.createNewFile();
		   }
		   catch (IOException e)
		   {
		      e.printStackTrace();
		   }
		}
		
		try
		{
		   //maxsize of log 2M
			if(logFile.length() > 2048*1024)
			{
				try {
					logFile.delete();
					logFile.createNewFile();
		      } catch (IOException e) {
		         e.printStackTrace();
		      }
			}
		   // Append mode, so writes go on after the existing content; text already ends in "\r\n".
		   try(BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)))
		   {
		      buf.append(text);
		   }
		}
		catch (IOException e)
		{
		   e.printStackTrace();
		}
		
	}
	
	public static File getFile(Context context)
	{
		return new File(context.getExternalFilesDir("logs"), "slog.txt");
	}
	
	public static void resetLog(Context context)
	{
		// Runs on the same one-thread pool as the writes, after pending log lines; there is no null
		// check, so init must be called first.
		Logger.mInstance.mWriteThreadPool.execute(new ResetRunnable(Logger.getFile(context)));
	}
	
	private static class ResetRunnable implements Runnable
	{
		File file;
		
		public ResetRunnable(File file) 
		{
			this.file = file;
		}
		
		@Override
		public void run()
		{
			try {
				if(file.canWrite())
					file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class LogRunnable implements Runnable
	{
		String text;
		
		public LogRunnable(String text)
		{
			this.text = text;
		}
		
		@Override
		public void run()
		{
			appendLog(text);
		}
	}
}
