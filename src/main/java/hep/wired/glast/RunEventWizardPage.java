/*
 * A wizard page where the user picks a data catalog folder and gives an event list, either typed
 * into a text area or read from a chosen file. On Next, it parses that list, builds a
 * GleamRecordSource for the chosen folder and passes the source and list to the plugin. The
 * constructor restores earlier choices from the application's user properties, and getNext writes
 * them back after the source is added. Each control's listener calls doEnable. getNextEnabled
 * checks the current inputs and shows the reason for any refusal in the red status label.
 */
package hep.wired.glast;

import hep.wired.hepeventserver.idl.HepEventServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.freehep.application.Application;
import org.freehep.application.PropertyUtilities;
import org.freehep.swing.layout.TableLayout;
import org.freehep.swing.wizard.HasNextPages;
import org.freehep.swing.wizard.WizardPage;

/**
 * The RunEventWizard
 */

public class RunEventWizardPage extends WizardPage implements HasNextPages
{
	/**
	 * Prefix shared by the four property keys below; for example, useListKey becomes
	 * "hep.wired.glast.runevent.useList".
	 */
	private static final String key = "hep.wired.glast.runevent.";
	private static final String useListKey = key+"useList";
	private static final String listKey = key+"list";
	private static final String useFileKey = key+"useFile";
	private static final String fileKey = key+"file";
	/**
	 * Each entry has the same form as a line typed into the list area: two numbers separated by a
	 * space. The Use Example List button loads these.
	 */
	private static final String [] exampleList =
	{"249690314 666471","249690314 1234117","249690314 3956058","249690314 4215957","249690314 4674934","249690314 6587419","249690314 9704948","249690314 14803118"};
	
	private JRadioButton listButton;
	private JTextArea list;
	private JRadioButton fileButton;
	/**
	 * Recent file paths restored from the properties. The same list is given to the RecentComboBox
	 * and saved back under fileKey in getNext.
	 */
	private List files;
	private RecentComboBox file;
	/**
	 * Starts true only if at least one path was remembered. After that, validate and the browse
	 * action update it.
	 */
	private boolean fileValid;
	private JLabel status;
	private Properties properties;
	private JButton exampleListButton;
	/**
	 * Lines of the list area that are saved under listKey. The example button, the constructor and
	 * getNextEnabled each replace it.
	 */
	private List runEvents;
	/**
	 * One instance, created with this page, which both getNext and getNextWizardPages return.
	 */
	private WizardPage browseEventsWizardPage = new BrowseEventsWizardPage();
	private JComboBox folderComboBox;
	private FolderModel folderModel;
	
	public RunEventWizardPage()
	{
		properties = Application.getApplication().getUserProperties();

		setLayout(new BorderLayout());
		JPanel box = new JPanel();
		box.setLayout(new TableLayout());
		add(box,BorderLayout.CENTER);
		
		JPanel folderBox = new JPanel();
		folderBox.setLayout(new TableLayout());
		folderBox.setBorder(new TitledBorder("Data Catalog Folder for Events"));
		box.add("0 * [5 5 5 5] wh",folderBox);
		
		folderComboBox = new JComboBox();
		// If FolderModel throws, folderModel stays null, so the combo keeps its default model, the
		// Default button does nothing and getNextEnabled refuses Next.
		try
		{
			folderModel = new FolderModel(properties);
			folderComboBox.setModel(folderModel);
		}
		catch(Exception x)
		{
			System.err.println("Problem reading dataset list");
			x.printStackTrace();
		}
		folderBox.add("0 * [3 3 3 3] l",folderComboBox);
		JButton defaultFolderButton = new JButton("Default");
		defaultFolderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (folderModel != null) folderModel.setDefault();
			}			
		});
		folderBox.add("1 * [3 3 3 3] r",defaultFolderButton);
		
		
		ButtonGroup group = new ButtonGroup();
		
		JPanel listBox = new JPanel();
		listBox.setLayout(new TableLayout());
		listBox.setBorder(new EtchedBorder());
		
		box.add("0 * [5 5 5 5] wh",listBox);
		
		// The initial selection comes from the properties: the list option defaults to on and the
		// file option to off.
		listButton = new JRadioButton("Event List",PropertyUtilities.getBoolean(properties,useListKey,true));
		listButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
			 list.setEnabled(listButton.isSelected());
			 exampleListButton.setEnabled(listButton.isSelected());
			 doEnable();
			}
		});
		listBox.add("0 * [3 3 3 3] lw",listButton);
		group.add(listButton);
		
		exampleListButton = new JButton("Use Example List");
		exampleListButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runEvents = Arrays.asList(exampleList);
				setList(list,runEvents);
				doEnable();

			}
		});
		listBox.add("1 * [3 3 3 3] r",exampleListButton);
		
		list = new JTextArea(15,30);
		// A null default means a missing key yields null, which is then replaced by the empty list
		// so setList can iterate it.
		runEvents = (List) PropertyUtilities.getStringCollection(properties,listKey,null);
		if (runEvents == null) runEvents = Collections.EMPTY_LIST;
		setList(list,runEvents);
		
		list.addCaretListener(new CaretListener(){
			public void caretUpdate(CaretEvent e)
			{
				doEnable();
			}
		});
		list.setEnabled(listButton.isSelected());
		listBox.add("0 * 2 1 [3 3 3 3] wh",new JScrollPane(list));
		
		JPanel fileBox = new JPanel();
		fileBox.setLayout(new TableLayout());
		fileBox.setBorder(new EtchedBorder());
		
		box.add("0 * [5 5 5 5] w",fileBox);
		
		final JButton browse = new JButton("...");
		
		fileButton = new JRadioButton("Event List File",PropertyUtilities.getBoolean(properties,useFileKey,false));
		fileButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
			 file.setEnabled(fileButton.isSelected());
			 browse.setEnabled(fileButton.isSelected());
			 doEnable();
			}
		});
		fileBox.add("0 * [3 3 3 3] lw",fileButton);
		
		group.add(fileButton);
		
		files = new ArrayList();
		// Here the empty ArrayList is the default, so files is never null when a key is missing.
		files = (List) PropertyUtilities.getStringCollection(properties,fileKey,files);
		
		// Set before the combo is built, because validate changes it from then on.
		fileValid = files.size() > 0;
		
		file = new RecentComboBox(files)
		{
	        // An empty string is rejected: returning null keeps it out of the combo's list, and Next is
	        // disabled. Any other item, including a non-String, is accepted and marks the file
	        // valid.
	        protected Object validate(Object item)
	        {
	         if (item instanceof String)
	         {
	             String s = (String) item;
	             if (s.length() == 0)
	             {
	            	 fileValid = false;
	            	 doEnable();
	            	 return null;
	             }
	         }
	         fileValid = true;
	         doEnable();
	         return item;
	        }		
		};
		file.setEnabled(fileButton.isSelected());
		// Clicking the combo while the list option is active selects the file option, and the
		// ButtonGroup then clears the list option.
		file.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (!fileButton.isSelected())
				{
					fileButton.setSelected(true);
					file.requestFocusInWindow();
					doEnable();
				}
			}
		});
		
		fileBox.add("0 1 [3 3 3 3] lw",file);
		fileBox.add("1 1 [3 3 3 3] r",browse);
		browse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The chooser opens at the currently selected path; the cast expects the selected
				// item to be a String or null.
				JFileChooser chooser = new JFileChooser((String) file.getSelectedItem());
				int result = chooser.showDialog(RunEventWizardPage.this,"Select Event List File");
				if (result == JFileChooser.APPROVE_OPTION)
				{
					File eventListFile = chooser.getSelectedFile();
					// fileValid is set true here directly after the chosen path is added.
					file.addItem(eventListFile.getPath());
					fileValid = true;
					doEnable();
				}
			}
		});
		
		browse.setEnabled(fileButton.isSelected());

		JPanel statusBox = new JPanel();
		statusBox.setLayout(new TableLayout());
		statusBox.setBorder(new EtchedBorder());
		
		box.add("0 * [5 5 5 5] w",statusBox);
		
		status = new JLabel(" ");
		status.setForeground(Color.RED);
		
		statusBox.add("0 * [3 3 3 3] rw",status);
	}

	protected void beforeShowing()
	{
	}

	protected boolean getNextEnabled()
	{
		// Without the dataset list there is no folder to ask for, so Next stays disabled.
		if (folderModel == null)
		{
			status.setText("Problem reading dataset list");
			return false;
		}
		// Because of trim, a list with only whitespace counts as empty.
		if (listButton.isSelected() && list.getText().trim().length() == 0)
		{
			status.setText("Invalid Event List");
			return false;	
		}
		if (fileButton.isSelected() && !fileValid)
		{
			status.setText("Invalid Event List File");
			return false;			
		}
		// A plain split keeps blank lines, lines starting with '#' and untrimmed lines. These raw
		// lines are what get saved under listKey; eventList filters them only in getNext.
		runEvents = Arrays.asList(list.getText().split("\n"));
		status.setText(" ");
		return true;
	}

	public WizardPage getNext()
	{
		// If neither option is selected, this list stays empty and the source is added with no
		// events.
		List<String> eventList = new ArrayList();
		if (listButton.isSelected())
		{
			try
			{
				eventList = eventList(new StringReader(list.getText()));
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(this,"Cannot parse event list: "+list.getText(),"Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		else if (fileButton.isSelected())
		{
			try
			{
				// A missing file makes FileReader throw FileNotFoundException, an IOException, so
				// the dialog is shown and the page does not advance.
				eventList = eventList(new FileReader((String) file.getSelectedItem()));
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(this,"Cannot find event list: "+file.getSelectedItem(),"Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}			
		}
		
		GLASTHepRepPlugin plugin = GLASTHepRepPlugin.getPlugin();
		
		// This relies on getNextEnabled having confirmed folderModel is not null, and it assumes
		// the selected item is a Dataset.
		FolderModel.Dataset dataset = (FolderModel.Dataset) folderModel.getSelectedItem();
		Properties props = new Properties();
		props.setProperty("folder",dataset.getFolder());
		props.setProperty("components",dataset.getEventSelector());
		
		HepEventServer server = plugin.getGleam().getHepEventServer();
		GleamRecordSource source = new GleamRecordSource("GLEAM", server,plugin.getGleam().getServerProperties(),props);
		plugin.addSource(source,eventList);
		
		// Settings are saved only after the source has been added; an error return above leaves
		// the stored values unchanged.
		PropertyUtilities.setStringCollection(properties,listKey,runEvents);
		PropertyUtilities.setBoolean(properties,useListKey,listButton.isSelected());
		PropertyUtilities.setStringCollection(properties,fileKey,files);
		PropertyUtilities.setBoolean(properties,useFileKey,fileButton.isSelected());
		return browseEventsWizardPage;
	}
	
	public WizardPage[] getNextWizardPages()
	{
		return new WizardPage[] { browseEventsWizardPage };
	}
	
	/**
	 * Cancel and Previous both go through abort.
	 */
	protected void onCancel()
	{
		abort();
	}
	protected void onPrevious()
	{
		abort();
	}
	/**
	 * Clears the text area, then appends each element followed by a newline; the eight example
	 * entries give eight lines and a trailing newline.
	 */
	private void setList(JTextArea list, List runEvents)
	{
		list.setText(null);
		Iterator i = runEvents.iterator();
		while (i.hasNext()) list.append(i.next()+"\n");
	}
	private void abort()
	{
	}
	/**
	 * Trims each line and drops blank lines and lines starting with '#'; for example, "  # note",
	 * "", " 1 2 " gives ["1 2"].
	 */
	private List<String> eventList(Reader reader) throws IOException
	{
		List<String> eventList = new ArrayList<String>();
		BufferedReader br = new BufferedReader(reader);
		String line = br.readLine();
		while (line != null)
		{
			line = line.trim();
			if (line.length() > 0 && line.charAt(0) != '#') eventList.add(line);
			line = br.readLine();
		}
		br.close();
		return eventList;
	}
}
