/*
 * Robolectric tests of Logger that write lines and then poll its log file until the expected last
 * line appears, because a line may reach the file some time after the write call. They check the
 * line format, that nothing is written while FonApplication.mIsTrackLog is false, that a file over
 * 2 MiB is started anew, that 200 writes keep their call order, and that resetLog deletes the
 * file.
 */
package ru.pelvaFen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import ru.pelvaFen.FonApplication;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
	/**
	 * Matches the dd.MM.yyyy HH:mm:ss shaped timestamp that starts each line.
	 */
	private static final String TIME = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d";

	private final Context app = RuntimeEnvironment.getApplication();
	private final File file = Logger.getFile(app);

	private String await(String last) throws Exception
	{
		// Tries 500 times, 20 ms apart (about 10 s), and returns the whole file once it ends with
		// the line for last.
		for(int i = 0; i < 500; i++)
		{
			try
			{
				String text = new String(Files.readAllBytes(file.toPath()));
				if(text.endsWith(" V = " + last + "\r\n"))
					return text;
			}
			catch(NoSuchFileException e)
			{
				// a queued reset may delete the file between lines
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no line " + last + " in " + file);
	}

	@Test
	public void startsAndWritesLines() throws Exception
	{
		assertTrue(app instanceof FonApplication);
		Logger.write("T", "one");
		Logger.write("T", "two");
		String text = await("two");
		assertTrue(text, text.matches(TIME + " TAG = T V = one\r\n" + TIME + " TAG = T V = two\r\n"));
	}

	@Test
	public void skipsLinesWhileTrackingIsOff() throws Exception
	{
		FonApplication.mIsTrackLog = false;
		Logger.write("T", "skipped");
		FonApplication.mIsTrackLog = true;
		Logger.write("T", "kept");
		// matches needs the whole file to be only the kept line, so the skipped write must leave
		// nothing behind.
		assertTrue(await("kept").matches(TIME + " TAG = T V = kept\r\n"));
	}

	@Test
	public void startsFileOverTwoMegabytesAnew() throws Exception
	{
		try(RandomAccessFile big = new RandomAccessFile(file, "rw"))
		{
			// 2048 * 1024 + 1 = 2,097,153 bytes, one byte over 2 MiB, so the next write should
			// start a new file rather than append.
			big.setLength(2048 * 1024 + 1);
		}
		Logger.write("T", "fresh");
		assertTrue(await("fresh").matches(TIME + " TAG = T V = fresh\r\n"));
	}

	@Test
	public void keepsCallOrderOfLinesAndResets() throws Exception
	{
		for(int i = 0; i < 200; i++)
			Logger.write("Seq", "n" + i);
		String[] lines = await("n199").split("\r\n");
		// Exactly 200 lines means no line was lost or doubled and the file held nothing else.
		assertEquals(200, lines.length);
		for(int i = 0; i < 200; i++)
			assertTrue(lines[i].endsWith(" TAG = Seq V = n" + i));
		Logger.resetLog(app);
		Logger.write("T", "last");
		assertTrue(await("last").matches(TIME + " TAG = T V = last\r\n"));
		Logger.resetLog(app);
		// The deletion can land later too, so this waits up to about 10 s for the file to go.
		for(int i = 0; i < 500 && file.exists(); i++)
			Thread.sleep(20);
		assertFalse(file.exists());
	}
}
