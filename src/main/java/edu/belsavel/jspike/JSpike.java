package edu.belsavel.jspike;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 * Static front end for the Spike reports. It holds the shared connection and file settings and
 * turns report text into rows of Strings. Online it sends a Lisp command over a socket; offline it
 * reads a saved report file.
 */
public class JSpike 
{
	/**
	 * Created on the first report request from the host and port set at that moment. Later changes
	 * to hostName or portNumber don't reach an existing instance.
	 */
	static Spike spike = null;
	static boolean online = false;
	static String hostName = "localhost";
	static Integer portNumber = Integer.valueOf("42336");
	/**
	 * First filesystem root. It is only a starting value and is replaced by the orientation or
	 * visibility file before each offline read.
	 */
	static File localFile = File.listRoots()[0];
	static File orientFile = null;
	static File visibilityFile = null;
	static boolean debug_flag = false;
	/**
	 * Caps how many physical input lines Spike.readFile consumes per call.
	 */
	static int MAX_RESULTS = 10000;

	/**
	 * Utility method to translate a boolean value to a Common Lisp format String.
	 * A null value is treated as false.
	 * @param boolValue
	 * @return the String
	 */
	private static String boolToSpike(Boolean boolValue) 
	{
		if(boolValue != null && boolValue.booleanValue() == true) 
		{
			return("\"T\"");
		} else {
			return("\"NIL\"");
		}
	}

	/**
	 * This method pops open a JFileChooser dialog so the user can select
	 * a local file for processing.
	 * @return File
	 */
	private static File chooseFile() 
	{
		JFileChooser jfc = new JFileChooser();
		
		jfc.setDialogTitle("Select a Scheduling File");
		if(jfc.showOpenDialog(null) == JFileChooser.CANCEL_OPTION) 
		{
			return(null);
		}
			else
		{
			File selected = jfc.getSelectedFile();
			debug("File Selected: "+selected);
			return(selected);
		}
	}
	

	/**
	 * Utility routine to take a partial String Array and return an
	 * exact-dimension array of its contents.
	 * 
	 * @param start
	 * @param stop
	 * @param colCount
	 * @return A String array.
	 */
	private static String[][] compressArray(	String start[][],
												int stop,
												int colCount) 
	{
		String compressed[][] = new String[stop][colCount];

		for(int i=0;i<stop;i++) 
		{
			for(int j=0;j<colCount;j++) 
			{
				compressed[i][j] = start[i][j];
			}
	
	// colCount must be at least 4. This message reads four columns even when debugging is off,
	// because the string is built before debug() checks the flag.
	debug("array of "+i+": "+compressed[i][0]+"  "+compressed[i][1]+"  "+compressed[i][2]+"  "+compressed[i][3]+"  ");
		}
		return(compressed);
	}

	/**
	 * General debug printer.
	 * @param message
	 */
	static void debug(String message)
	{
		if(debug_flag) System.out.println(message);
	}

	/**
	 * This method turns a date field into a double of the form
	 * year * 1000 + day to allow easy numeric comparisons.
	 * Two-digit years above 50 are taken as 19xx, the rest as 20xx.
	 * 
	 * example:  "03.017" yields 2003017.
	 * 
	 * @param dateField
	 * @return double
	 */
	private static double getCalendar(String dateField) throws Exception
	{
		double days = 0;
		
		// Expects "YY.DDD": the first two characters are the year, and the day starts after the
		// separator at index 2.
		double years = Double.valueOf(dateField.substring(0,2)).doubleValue();
		
		if(years < 100)
		{
			if(years > 50)
				{
				// Years 51-99 map to 1951-1999 and 00-50 map to 2000-2050, so "97.223" gives
				// 1997223.
				years+=1900;
			} else {
				years+=2000;
			}
		}
		
		days = (years*1000) + Double.valueOf(dateField.substring(3)).doubleValue();
		
		return(days);
	}
	
	/**
	 * Column headers for the optimal roll report.
	 * 
	 * @return String[] of header names
	 */
	private static String[] getOptimalRollHeaders()
	{
		String[] theHeaders = {"Date",
                               "u3-nominal",
                               "sun",
                               "u3-range",
                               "off-nominal"};

		return(theHeaders);
    }
	
	/**
	 * getTargetVisibilityHeaders - This method returns Strings for the
	 * JTable header line of the target visibility report.
	 * 
	 * @return The JTable column headers
	 */
	private static String[] getTargetVisibilityHeaders()
	{
		String[] theHeaders = {"Date",
                               "SI Visibility",
                               "Early FGS Start",
                               "Effective Total"};
		
		return(theHeaders);
	}
	
	/**
	 * These are expected headers from the Optimal Roll Report as provided
	 * by the Spike interface.
	 * 
	 * @return String[] array of headers
	 */
	public static final String[] getOrientationHeaders()
	{
		return(getOptimalRollHeaders());
	}
	
	/**
	 * This method takes the basic form inputs (U3 and sun angles, begin
	 * and end date) to return a query of the Optimal Roll Report.
	 * 
	 * @param u3Angles
	 * @param sunAngles
	 * @param startDate
	 * @param stopDate
	 * 
	 * @return The report.
	 */
	public static final String[][] getOrientationReport(String u3Angles,
												  String sunAngles,
												  String startDate,
												  String stopDate) 
	{
		String[][] result = null;
		
		if(u3Angles == null) u3Angles = "0:0:0";
		if(sunAngles == null) sunAngles = "0:0:0";
		
		// Each angle string needs three colon-separated parts. Fewer make nextToken throw inside
		// the try below, and the report comes back null.
		StringTokenizer u3itr = new StringTokenizer(u3Angles,":");
		StringTokenizer sunitr = new StringTokenizer(sunAngles,":");
		
		// ask for a local file if none has been set
		if(!online && orientFile == null)
		{
			orientFile = chooseFile();
		}
		// The chosen file is kept for later calls. Cancelling the dialog returns null without
		// querying Spike.
		if(!online && orientFile == null)
		{
			return(null);
		}
		// getSpikeReport reads localFile when offline, so it must be set before the call.
		if(!online) localFile = orientFile;

		try 
		{
			// Width 5 matches the five optimal roll columns. Only lines with exactly that many
			// tokens count as records.
			result = JSpike.getSpikeReport("gui-report-optimal-roll",
					                       5,
					                       Integer.valueOf(u3itr.nextToken()),
					                       Integer.valueOf(u3itr.nextToken()),
					                       Integer.valueOf(u3itr.nextToken()),
					                       Integer.valueOf(sunitr.nextToken()),
					                       Integer.valueOf(sunitr.nextToken()),
					                       Integer.valueOf(sunitr.nextToken()),
					                       startDate,
					                       stopDate,
					                       null,
					                       null);
		}
		
		catch(Exception e)
		{
			result = null;
			debug(e.toString());
		}
		
		return(result);
	}
	
	/**
	 * This method connects (or not) to the Lisp environment and returns
	 * a two-dimensional array of strings representing the report.
	 * 
	 * @param spikeCommand
	 * @param width
	 * @param axis1
	 * @param axis2
	 * @param axis3
	 * @param sun1
	 * @param sun2
	 * @param sun3
	 * @param beginDate
	 * @param endDate
	 * @return String[][]
	 * @throws Exception
	 */
	private static synchronized String[][] getSpikeReport(String spikeCommand,
										  int width,
										  Integer axis1,
										  Integer axis2,
										  Integer axis3,
										  Integer sun1,
										  Integer sun2,
										  Integer sun3,
										  String beginDate,
										  String endDate,
										  Boolean enableU3CDP,
										  Boolean enableTgtVis) 
		throws Exception
	{
		// Synchronized because spike, localFile and the reader inside spike are shared statics.
		// Two reports at once would interleave reads.
		Object[] responses = null;
		String command;
		int i,j=0;
		int expectedTokens = width;
		double beginNumber;
		double endNumber;
		
		// Runs offline too, because the Spike instance is needed to open and read localFile.
		startSpike();
		
		if(online) 
		{

			// Builds a Lisp call with each value as a quoted string and the two flags as "T" or
			// "NIL".
			command = "("+spikeCommand+" "+"\""+axis1+"\" "+"\""+axis2+"\" "+"\""+axis3+"\" "+
				"\""+sun1+"\" "+"\""+sun2+"\" "+"\""+sun3+"\" "+
				"\""+beginDate+"\" "+"\""+endDate+"\" "+
				boolToSpike(enableU3CDP)+" "+
				boolToSpike(enableTgtVis)+")";

			responses = spike.execCommand(command);
		} else {

			// Replaces the reader in spike with one on localFile, so each offline report rereads
			// the file from the start.
			spike.openFile(localFile);
			
			responses = spike.readFile();  
		} 
		
		// Find the first result record --------------------------------------
		i = 0;
		// The first record is a line of exactly width tokens starting with a YY.DDD date. If none
		// is found, i ends at responses.length and an empty array is returned.
		while(i < responses.length)
		{
			SpikeTokenizer st = new SpikeTokenizer((String)responses[i]);

			if(st.countTokens() == expectedTokens)
			{		
				String candidate = st.nextToken();
				
				if(JSpike.isJulianDate(candidate))
				{
					break;
				}
			}
			i++;
        }

		// Widened by one day so the strict comparisons below keep records dated on the begin and
		// end days: "03.017" gives 2003016 as the lower bound.
		beginNumber = getCalendar(beginDate) - 1;
		endNumber = getCalendar(endDate) + 1;
		
debug("beginDate "+beginNumber);
debug("endDate "+endNumber);
		
		// Now get the contents of the result records, stopping at the first non-record
		String recordValues[][] = new String[responses.length][expectedTokens];
		// Index of the last stored row. -1 means none, giving a 0-row result.
		int k = -1;
		for(j=i;j<responses.length;j++) 
		{
			SpikeTokenizer st = new SpikeTokenizer((String)responses[j]);			
			
			String token = st.nextToken();
			
			// The count check must come first: on an empty line nextToken returns null, and the
			// short-circuit keeps that null out of isJulianDate. countTokens is the total, so
			// taking the first token doesn't change it.
			if((st.countTokens() != expectedTokens)||
				 (!JSpike.isJulianDate(token)))
		    {
				break;
			}
debug("test token "+token);
			double testDate = getCalendar(token);
debug("testDate "+testDate);
			// Records outside the range are skipped but scanning continues; only a non-record line
			// ends it.
			if((beginNumber < testDate)&&(testDate < endNumber))
			{
				k++;
				recordValues[k][0] = token;
			    // i is reused as the column index because the start position is no longer needed.
			    for(i=1;i<expectedTokens;i++) 
			    {
					recordValues[k][i] = st.nextToken();
			    }
			}
		} 
		
		return(compressArray(recordValues,k+1,expectedTokens));
	}

	/**
	 * Visibility, or "Target visibility", is a report that is queried
	 * with the same inputs as the orientation report.
	 * 
	 * @param u3Angles
	 * @param sunAngles
	 * @param startDate
	 * @param stopDate
	 * 
	 * @return The report.
	 */
	public static final String[][] getVisibilityReport(String u3Angles,
												  String sunAngles,
												  String startDate,
												  String stopDate) 
	{
		String[][] result = null;
		
		if(u3Angles == null) u3Angles = "0:0:0";
		if(sunAngles == null) sunAngles = "0:0:0";
		
		StringTokenizer u3itr = new StringTokenizer(u3Angles,":");
		StringTokenizer sunitr = new StringTokenizer(sunAngles,":");
		
		// ask for a local file if none has been set
		if(!online && visibilityFile == null)
		{
			visibilityFile = chooseFile();
		}
		if(!online && visibilityFile == null)
		{
			return(null);
		}
		// getSpikeReport reads localFile when offline, so it must be set before the call.
		if(!online) localFile = visibilityFile;

		try 
		{
			// Width 4 matches the four target visibility columns.
			result = JSpike.getSpikeReport("gui-report-viewing-time",
					                       4,
					                       Integer.valueOf(u3itr.nextToken()),
					                       Integer.valueOf(u3itr.nextToken()),
					                       Integer.valueOf(u3itr.nextToken()),
					                       Integer.valueOf(sunitr.nextToken()),
					                       Integer.valueOf(sunitr.nextToken()),
					                       Integer.valueOf(sunitr.nextToken()),
					                       startDate,
					                       stopDate,
					                       null,
					                       null);
		}
		
		catch(Exception e)
		{
			result = null;
			debug(e.toString());
		}
		
		return(result);
	}
	
    /**
     * This method determines if a possible Julian date has the
     * expected length of six characters and parses as a number.
     * Ex:     97.223   returns true
     *         01/08/91 returns false
     *
     * @param maybeJulian
     * @return boolean
     */
    private static boolean isJulianDate(String maybeJulian)
    {
		// Any six-character text Double accepts passes, so "123456" does as well as "97.223". A
		// null argument throws.
		if(maybeJulian.length() == 6)
		{
			try
			{
				new Double(maybeJulian);
			}
			catch(Exception e)
			{
				return(false);
			}
			
			return(true);
		}
		
		return(false);
    }
	/**
	 * Allow a user to turn off debug messaging.
	 * @param bool
	 */
	private static void setDebug(boolean bool) 
	{
		debug_flag = bool;
	}
     
	public final static void setHostName(String hostName) 
	{
		// Only takes effect if spike hasn't been created yet.
		JSpike.hostName = hostName;
	}
	
	public final static void setOnlineState(Boolean online) 
	{
		// online must not be null.
		JSpike.online = online.booleanValue();
	}
	
	public final static void setOrientationFile(File orientationFile) 
	{
		JSpike.orientFile = orientationFile;
	}
	
	public final static void setPortNumber(String portNumber) 
	{
		// Throws NumberFormatException for non-numeric text. The new port only applies if spike
		// hasn't been created yet.
		JSpike.portNumber = new Integer(portNumber);
	}
	
	public final static void setVisibilityFile(File visibilityFile) 
	{
		JSpike.visibilityFile = visibilityFile;
	}
	
	/**
	 * Open a connection to spike.
	 * @throws Exception
	 */
	private static void startSpike() throws Exception
	{
    	if(JSpike.spike == null) 
    	{
			spike = new Spike(hostName, portNumber);
    	}
			
		// Connects only while not connected. Offline mode never opens a socket.
		if(online && !spike.isConnected()) 
		{
			spike.connect();
		}
	}
}
