/*
 * A stand-in for the Spike server, not the Lisp program itself. It lets JSpike's online reports
 * run here: it answers each report command with the lines of a saved report file, in the form
 * that Spike.readFile reads, and leaves the date range to JSpike.
 *
 * Run: java stubs/SpikeServer.java PORT OPTIMAL_ROLL_FILE VIEWING_TIME_FILE
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

public class SpikeServer
{
	/**
	 * Takes connections one after another and answers each command line until the client leaves.
	 * @param args port, optimal roll report file, viewing time report file
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		try(ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()))
		{
			System.out.println("Spike stand-in listening on port " + server.getLocalPort());
			while(true)
			{
				try(Socket client = server.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					String command;
					while((command = in.readLine()) != null)
					{
						System.out.println("received: " + command);
						String reply = "";
						if(command.startsWith("(gui-report-optimal-roll"))
						{
							reply = String.join("\\n", Files.readAllLines(Path.of(args[1]))) + "\\n";
						}
						else if(command.startsWith("(gui-report-viewing-time"))
						{
							reply = String.join("\\n", Files.readAllLines(Path.of(args[2]))) + "\\n";
						}
						out.println(reply + "finished writing report");
					}
				}
			}
		}
	}
}
