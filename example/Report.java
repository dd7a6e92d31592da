/*
 * Makes one of JSpike's reports and prints its rows.
 *
 * Run after the build:
 *   java -cp target/classes example/Report.java orientation|visibility U3 SUN BEGIN END [FILE | HOST PORT]
 * With FILE the report is read offline from it, with HOST PORT it comes from the Spike server, and
 * with neither JSpike's file chooser opens.
 */
import java.io.File;

import edu.belsavel.jspike.JSpike;

public class Report
{
	/**
	 * Sets JSpike up from the arguments and prints the report.
	 * @param args report, U3 angles, sun angles, begin date, end date, then FILE or HOST PORT
	 */
	public static void main(String[] args)
	{
		// Any first argument other than "orientation" gives the visibility report.
		boolean orientation = args[0].equals("orientation");
		String[][] rows;

		if(args.length == 6)
		{
			// One FILE serves either report, so both setters get it.
			JSpike.setOrientationFile(new File(args[5]));
			JSpike.setVisibilityFile(new File(args[5]));
		}
		else if(args.length == 7)
		{
			JSpike.setOnlineState(Boolean.TRUE);
			JSpike.setHostName(args[5]);
			JSpike.setPortNumber(args[6]);
		}

		if(orientation)
		{
			rows = JSpike.getOrientationReport(args[1], args[2], args[3], args[4]);
		} else {
			rows = JSpike.getVisibilityReport(args[1], args[2], args[3], args[4]);
		}

		// Null stands for any failure, such as malformed angles or an unreadable file.
		if(rows == null)
		{
			System.out.println("No report came back.");
			System.exit(1);
		}
		// Only the orientation report has a header row.
		if(orientation)
		{
			System.out.println(String.join("\t", JSpike.getOrientationHeaders()));
		}
		for(String[] row : rows)
		{
			System.out.println(String.join("\t", row));
		}
		System.exit(0);
	}
}
