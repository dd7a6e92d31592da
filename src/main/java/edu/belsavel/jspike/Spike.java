/*
 * Talks to a Spike server over a line-based socket, or reads a local report file, and returns the
 * report as an array of text lines. connect opens the socket with its reader and writer;
 * execCommand sends one command and then parses the reply through readFile. openFile replaces the
 * reader with a file reader, so the same parser works offline. The in field is shared state:
 * whichever of connect or openFile ran last decides what readFile reads.
 */
package edu.belsavel.jspike;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

class Spike
{
	String hostName = "localhost";
	Integer portNumber;
	
	Socket socket = null;
	PrintWriter out = null;
	BufferedReader in = null;
	
	boolean connected = false;
	
	public Spike(	String hostName,
	                     Integer portNumber)
	{
		this.hostName = hostName;
		this.portNumber = portNumber;
		
		socket = null;
		out = null;
		in = null;

	}
		
	public boolean connect() 
	{
		try {
	        socket = new Socket(hostName, portNumber.intValue());
	        // Autoflush makes each println in execCommand go out at once, so the server has the
	        // command before readFile blocks on the reply.
	        out = new PrintWriter(socket.getOutputStream(), true);
	        in =
	        	new BufferedReader(
	        		new InputStreamReader(socket.getInputStream()));
	    } catch (UnknownHostException e) {
	        System.err.println("Don't know about host: spike-server.example.");
	        return(false);
	    } catch (IOException e) {
	        System.err.println("Couldn't get I/O for "
	                           + "the connection to: spike-server.example.");
	        return(false);
	    }

	    setConnected(true);
		return(true);
	}
	
	public void disconnect()
	{
		try 
		{
			// Asks the server to end its session first; an exception at any step falls to the
			// catch, which still marks this object disconnected.
			execCommand("(exit-gui)");
	        out.close();
	        out = null;
	        in.close();
	        in = null;
	        socket.close();
	        socket = null;
	        setConnected(false);
	        hostName = null;
	        portNumber = null;
		}
		
		catch(Exception e) 
		{
			setConnected(false);
		}
	}

	public Object[] execCommand(String command)  
	{
		JSpike.debug("Sending command: "+command);
		out.println(command);
		return(readFile());
	}
	
	public final boolean isConnected() 
	{
		return connected;
	}
	
	public void openFile(File fileName) throws Exception 
	{
		in = new BufferedReader(new FileReader(fileName));
	}

	public Object[] readFile() 
	{
		char[] in_chars;
		String line=null;
		Vector<String> answerSheet = new Vector<String>();
		
		// lineCount counts physical reads, not result lines; when the end marker is seen, adding
		// MAX_RESULTS pushes it past the limit so the outer loop stops.
		for(int lineCount=0;lineCount<JSpike.MAX_RESULTS;lineCount++)
		{
			if(line != null) 
			{
			   // Text left over from the previous read, which had no trailing escape, is kept as a
			   // line of its own before reading again.
			   answerSheet.add(line);
			   line = null;
	    	}
	   
			try 
			{
				String in_line = in.readLine();
				if(in_line == null)
				{
					break;
				}
				in_chars = in_line.toCharArray();
			} catch(SocketException se) { 
				System.out.println("socket error: "+se);
				break;
			} catch(Exception e) {
				System.out.println("read error: "+e);
				break;
			}
		
			for(int i=0;i<in_chars.length;i++) 
			{
				// a literal "\n" in the input separates lines
				if(in_chars[i] == '\\' && i + 1 < in_chars.length)
				{
					if(in_chars[i+1] == 'n')
					{
						// End of this line of input, so parse it.
						if((line != null)&&(line.length() > 0)) 
						{
							// Here the marker line is not added to the result, unlike the check
							// after the character loop, which does add it.
							if(line.toLowerCase().indexOf("finished writing report") > -1)
							{
								// end for-loop for indefinite sessions
								lineCount = lineCount + JSpike.MAX_RESULTS;
								break;
							} else {
			    				answerSheet.add(line);
								line = null;
							}
						}
						// skip past to next line of chars
						i++;
					} 
				}
				else
				{			
					if( line == null ) 
					{
						line = String.valueOf(in_chars[i]);
					} else {
						line += in_chars[i];
					}
				}
			}
			if(line != null)
			{
				// Allow processing of indefinite stream of input.
				if(line.toLowerCase().indexOf("finished writing report") > -1)
				{
					answerSheet.add(line);
					break;
				}
			}
		}
		return(answerSheet.toArray());
	}

	private final void setConnected(boolean connected)
	{
		this.connected = connected;
	}
}
