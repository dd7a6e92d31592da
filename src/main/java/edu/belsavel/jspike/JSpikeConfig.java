package edu.belsavel.jspike;

public class JSpikeConfig
{
	public static void main(String[] args) 
	{
		// first pop the configuration window.
		JSpikeConfigFrame jscf = new JSpikeConfigFrame();
		
		jscf.pack();
		// Shows the window. Closing it ends the JVM through windowClosed().
		jscf.show();
		
	}
}
