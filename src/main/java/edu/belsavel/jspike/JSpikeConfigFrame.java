/*
 * Builds a configuration window with host name and port number rows, plus orientation and target
 * visibility file rows, each prefilled once from JSpike's static fields when the frame is
 * constructed. Both Browse buttons share a single listener that calls buttonPressed, and closing
 * the window routes through windowClosed, which ends the JVM. JSpikeConfig's main creates, packs
 * and shows this frame.
 */
package edu.belsavel.jspike;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class JSpikeConfigFrame extends JFrame
{
	public JSpikeConfigFrame() 
	{
		super("Configure Spike Interface");
		
		Container thePanel = Box.createVerticalBox();
		
		Container thePortHostPanel = Box.createVerticalBox();
		Box hostnameBox = Box.createHorizontalBox();
		JLabel hostNameLabel = new JLabel("Hostname");
		JTextField hostNameField = new JTextField(JSpike.hostName);
		hostnameBox.add(hostNameLabel);
		hostnameBox.add(hostNameField);
		thePortHostPanel.add(hostnameBox);
		
		Box portnumberBox = Box.createHorizontalBox();
		JLabel portNumberLabel = new JLabel("Port Number");
		// Shows the Integer's decimal text, which is 42336 unless setPortNumber ran before the
		// frame was built.
		JTextField portNumberField = new JTextField(JSpike.portNumber.toString());
		portnumberBox.add(portNumberLabel);
		portnumberBox.add(portNumberField);
		thePortHostPanel.add(portnumberBox);
		
		Container thePickFilePanel = Box.createVerticalBox();
		Box orientFileBox = Box.createHorizontalBox();
		JLabel orientFileLabel = new JLabel("Orient File:");
		// Both file rows start from JSpike.localFile, which defaults to the first filesystem root,
		// not from orientFile or visibilityFile.
		JTextField orientFileField = new JTextField(JSpike.localFile.toString());
		JButton orientBrowseButton = new JButton("Browse");
		orientFileBox.add(orientFileLabel);
		orientFileBox.add(orientFileField);
		orientFileBox.add(orientBrowseButton);
		Box tgtVisFileBox = Box.createHorizontalBox();
		JLabel tgtVisFileLabel = new JLabel("Target Visibility File:");
		JTextField tgtVisFileField = new JTextField(JSpike.localFile.toString());
		JButton tgtVisBrowseButton = new JButton("Browse");
		tgtVisFileBox.add(tgtVisFileLabel);
		tgtVisFileBox.add(tgtVisFileField);
		tgtVisFileBox.add(tgtVisBrowseButton);
		thePickFilePanel.add(orientFileBox);
		thePickFilePanel.add(tgtVisFileBox);
		
		hostnameBox.setSize(200,25);
		portnumberBox.setSize(200,25);
		orientFileBox.setSize(200,25);
		tgtVisFileBox.setSize(200,25);
		
		thePanel.add(thePortHostPanel);
		thePanel.add(Box.createRigidArea(new Dimension(200,15)));
		thePanel.add(thePickFilePanel);
		
		getContentPane().add(thePanel);

		// set up event handlers
		
		this.addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				// Closing the window goes through windowClosed, so a subclass overriding it
				// changes what closing does.
				JSpikeConfigFrame.this.windowClosed();
			}
		});
		
		orientBrowseButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e)
					{
						buttonPressed();
					}
				}	
		);
		// Index 0 is the anonymous listener registered just above, so both Browse buttons end up
		// calling buttonPressed.
		tgtVisBrowseButton.addActionListener(orientBrowseButton.getActionListeners()[0]);
		
	}
	
	protected void buttonPressed() 
	{
		Toolkit.getDefaultToolkit().beep();
	}
	
	protected void windowClosed() 
	{
		// Ends the whole JVM with status 0, so nothing else in the process keeps running after
		// this window closes.
		System.exit(0);
	}	
}
