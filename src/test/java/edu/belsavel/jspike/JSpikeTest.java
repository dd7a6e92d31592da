/*
 * Checks JSpike's configuration window, its offline orientation and visibility reports read from
 * files, an online orientation report against a local socket that records the command it receives,
 * Spike.readFile on its own, and the null result for bad input. Because JSpike's settings are
 * statics, reset restores them before every test, and write puts each test's report files in a
 * fresh temporary folder.
 */
package edu.belsavel.jspike;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration window and both reports through JSpike's own calls, then the rules they rest
 * on. JSpike keeps its state in statics, so each test starts from a fresh, offline JSpike.
 */
class JSpikeTest
{
	@TempDir
	File dir;

	@BeforeEach
	void reset()
	{
		// Clears the cached Spike and both report files so no test sees another's connection or
		// files, and sets the host and port back to the values the config window test expects to
		// see.
		JSpike.spike = null;
		JSpike.online = false;
		JSpike.hostName = "localhost";
		JSpike.portNumber = Integer.valueOf(42336);
		JSpike.orientFile = null;
		JSpike.visibilityFile = null;
	}

	/**
	 * Writes lines to a file in the test's folder.
	 */
	private File write(String name, String... lines) throws Exception
	{
		File file = new File(dir, name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return(file);
	}

	@Test
	void configWindowShowsJSpikeSettings()
	{
		JSpikeConfig.main(new String[0]);
		JFrame frame = null;
		for(Frame f : Frame.getFrames())
		{
			// Picks the window by its title among the visible frames, since JSpikeConfig.main
			// leaves no other handle to it.
			if(f.isVisible() && "Configure Spike Interface".equals(f.getTitle())) frame = (JFrame)f;
		}
		assertNotNull(frame);
		try
		{
			assertTrue(frame.getWidth() > 1 && frame.getHeight() > 1);
			List<String> texts = new ArrayList<String>();
			collectFields(frame.getContentPane(), texts);
			// Expects the host, the port and both report file paths, in layout order, with both
			// paths at JSpike.localFile when no file has been set.
			assertEquals(Arrays.asList("localhost", "42336", JSpike.localFile.toString(), JSpike.localFile.toString()), texts);
		}
		finally
		{
			frame.dispose();
		}
	}

	/**
	 * Collects the text of every text field inside container, in layout order.
	 */
	private static void collectFields(Container container, List<String> texts)
	{
		for(Component c : container.getComponents())
		{
			if(c instanceof JTextField) texts.add(((JTextField)c).getText());
			else if(c instanceof Container) collectFields((Container)c, texts);
		}
	}

	@Test
	void orientationReportOffline() throws Exception
	{
		JSpike.setOrientationFile(write("roll.txt",
				"Optimal roll report",
				"Date u3-nominal sun u3-range off-nominal",
				"03.016 10 20 (1 2) 0",
				"03.017 11 21 (3 4) 1",
				"03.018 15 25 (9) (10) 5",
				"03.020 12 22 (5 6) 2",
				"03.019 13 23 (7 8) 3",
				"end of report",
				"03.018 14 24 (9 10) 4"));

		// The expected rows keep only the dates from 03.017 to 03.019 in file order, drop the two
		// heading lines, keep "(9) (10)" as one field, and take no rows after the "end of report"
		// line.
		String[][] rows = JSpike.getOrientationReport("0:0:0", "0:0:0", "03.017", "03.019");

		assertEquals(5, JSpike.getOrientationHeaders().length);
		assertArrayEquals(new String[][] {{"03.017", "11", "21", "(3 4)", "1"},
		                                  {"03.018", "15", "25", "(9) (10)", "5"},
		                                  {"03.019", "13", "23", "(7 8)", "3"}}, rows);
	}

	@Test
	void visibilityReportOfflineAcrossTheCentury() throws Exception
	{
		JSpike.setVisibilityFile(write("vis.txt",
				"99.364 1 2 3",
				"99.365 4 5 6",
				"00.001 7 8 9",
				"00.002 10 11 12"));

		// With 99.365 as the start and 00.001 as the end, the expected rows show that year 00
		// counts as following year 99.
		String[][] rows = JSpike.getVisibilityReport(null, null, "99.365", "00.001");

		assertArrayEquals(new String[][] {{"99.365", "4", "5", "6"}, {"00.001", "7", "8", "9"}}, rows);
	}

	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void orientationReportOnline() throws Exception
	{
		// Port 0 lets the system pick a free port, which is then handed to JSpike.
		try(ServerSocket server = new ServerSocket(0))
		{
			// The fake server runs on another thread, because getOrientationReport blocks on the
			// same socket.
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() ->
			{
				try(Socket s = server.accept())
				{
					String command = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					// The doubled backslash sends a literal backslash-n between report lines, all
					// on one physical line.
					new PrintWriter(s.getOutputStream(), true).println(
							"03.016 1 1 1 1\\n03.017 1 2 (3 4) 5\\n03.019 6 7 8 9\\nfinished writing report");
					// Holds the connection open for a second after the reply before closing it.
					Thread.sleep(1000);
					return(command);
				}
				catch(Exception e)
				{
					return(e.toString());
				}
			});
			JSpike.setOnlineState(Boolean.TRUE);
			JSpike.setHostName("localhost");
			JSpike.setPortNumber(String.valueOf(server.getLocalPort()));

			String[][] rows = JSpike.getOrientationReport("1:2:3", "4:5:6", "03.017", "03.019");

			// Each colon-separated angle becomes its own quoted argument, followed by the two
			// dates and two NILs.
			assertEquals("(gui-report-optimal-roll \"1\" \"2\" \"3\" \"4\" \"5\" \"6\" \"03.017\" \"03.019\" \"NIL\" \"NIL\")",
					received.get());
			assertArrayEquals(new String[][] {{"03.017", "1", "2", "(3 4)", "5"}, {"03.019", "6", "7", "8", "9"}}, rows);
		}
	}

	@Test
	void readFileSplitsAtBackslashNAndStopsAtTheEndLine() throws Exception
	{
		Spike spike = new Spike("localhost", 0);
		spike.openFile(write("reply.txt", "a b\\n\\nc\\nFinished writing report\\nd", "e"));

		// Splits at each literal backslash-n, skips the empty piece, keeps the end line whatever
		// its case, and reads nothing after it, so "d" and "e" are left out.
		assertArrayEquals(new Object[] {"a b", "c", "Finished writing report"}, spike.readFile());
	}

	@Test
	void badInputGivesNoReport() throws Exception
	{
		JSpike.setOrientationFile(write("roll.txt", "03.017 1 2 3 4"));
		// "1:2" has only two parts, which is enough for a null report.
		assertNull(JSpike.getOrientationReport("1:2", "0:0:0", "03.017", "03.017"));

		JSpike.setVisibilityFile(new File(dir, "missing.txt"));
		assertNull(JSpike.getVisibilityReport("0:0:0", "0:0:0", "03.017", "03.017"));
	}
}
