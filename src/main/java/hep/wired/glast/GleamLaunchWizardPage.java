/*
 * Wizard page that gathers SSH settings (host, port, user, password or DSA key file, remote GLEAM
 * script), checks them as the user edits, and on Next opens a JSch session and starts the script.
 * Each combo box's validate override sets a validity flag and calls doEnable; getNextEnabled then
 * reads those flags, parses the port and writes the first problem into the status label. getNext
 * uses the port number that getNextEnabled stored, connects, runs the script through a progress
 * pane, and only if that yields a Gleam saves the settings to the user properties and hands the
 * Gleam to the plugin. GleamUserInfo answers the password, passphrase and host-key prompts that
 * JSch raises during connect.
 */
package hep.wired.glast;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.freehep.application.Application;
import org.freehep.application.PropertyUtilities;
import org.freehep.swing.layout.TableLayout;
import org.freehep.swing.wizard.HasNextPages;
import org.freehep.swing.wizard.WizardDialog;
import org.freehep.swing.wizard.WizardPage;

public class GleamLaunchWizardPage extends WizardPage implements HasNextPages
{
    /**
     * Built-in fallbacks for the Default buttons and the first list entries; the constructor
     * replaces each one with the matching default...Key user property when that property is set.
     */
    private static String    defaultHost   = "gleam-server.example";
    private static int       defaultPort   = 22;
    private static String    defaultDSA    = System.getProperty("user.home")
            + "/.ssh/id_dsa";
    private static String    defaultScript = "/u/gl/glast/heprepserver/4.1/ssh_gleam_server";
    /**
     * Property keys: the default...Key entries hold overridable defaults, the others hold the
     * recent-value lists and choices that getNext saves after a successful launch.
     */
    private static final String defaultHostKey = "hep.wired.glast.gleam.defaultHost";
    private static final String defaultPortKey = "hep.wired.glast.gleam.defaultPort";
    private static final String defaultDSAKey = "hep.wired.glast.gleam.defaultDSA";
    private static final String defaultScriptKey = "hep.wired.glast.gleam.defaultScript";
    private static final String hostKey       = "hep.wired.glast.gleam.host";
    private static final String portKey       = "hep.wired.glast.gleam.port";
    private static final String userKey       = "hep.wired.glast.gleam.user";
    private static final String usePlainPasswordKey = "hep.wired.glast.gleam.usePlainPassword";
    private static final String useDSAKey = "hep.wired.glast.gleam.useDSA";
    private static final String dsaKey = "hep.wired.glast.gleam.dsa";
    private static final String scriptKey     = "hep.wired.glast.gleam.script";
    private Properties properties;
    private RecentComboBox   host;
    /**
     * Recent host list given to the combo box; getNext writes this same list object back under
     * hostKey.
     */
    private List             hosts;
    /**
     * Flags set by the combo box validators and read by getNextEnabled; each starts true so the
     * initial, loaded values count as acceptable.
     */
    private boolean          hostValid;
    private JTextField       port;
    private int              portNumber;
    
    private RecentComboBox   user;
    private List users;
    private boolean          userValid;
    ButtonGroup passwordGroup;
    private JPasswordField password;
    private JRadioButton usePlainPassword;
    
    private JRadioButton  useDSA;
    private RecentComboBox   dsa;
    private List dsas;
    private boolean dsaValid;
    
    private RecentComboBox   script;
    private List scripts;
    private boolean scriptValid;
    
    private JLabel           status;
    private RunEventWizardPage runEventWizardPage = new RunEventWizardPage();

    public GleamLaunchWizardPage()
    {
        // All defaults and recent lists are read from the application's user properties, and
        // getNext writes to this same Properties object.
        properties = Application.getApplication().getUserProperties();
    
        // Host name, Port number
        defaultPort = PropertyUtilities.getInteger(properties, defaultPortKey,
               defaultPort);
        portNumber = PropertyUtilities.getInteger(properties, portKey, defaultPort);
        setLayout(new BorderLayout());
        
        JPanel box = new JPanel();
        box.setLayout(new TableLayout());
        add(box, BorderLayout.CENTER);
        hosts = new ArrayList();
        defaultHost = PropertyUtilities.getString(properties,
                defaultHostKey, defaultHost);
        // The list is seeded with the default host and passed as the fallback, so when no saved
        // host list exists the combo box starts with just the default.
        hosts.add(defaultHost);
        hosts = (List) PropertyUtilities.getStringCollection(properties,
                hostKey, hosts);
        hostValid = true;
        host = new RecentComboBox(hosts)
        {
            // Returns null to reject an entry and the item itself to accept it, and updates
            // hostValid either way. Only letters, digits, '.' and '-' are allowed, so "node-1.lab"
            // is accepted while "my host" fails at the space and an empty string fails at once.
            // Items that are not Strings are accepted without checks.
            protected Object validate(Object item)
            {
                if (item instanceof String)
                {
                    String s = (String) item;
                    if (s.length() == 0)
                    {
                        hostValid = false;
                        doEnable();
                        return null;
                    }
                    for (int i = 0; i < s.length(); i++)
                    {
                        char ch = s.charAt(i);
                        if (!(Character.isLetterOrDigit(ch) || ch == '.' || ch == '-'))
                        {
                            hostValid = false;
                            doEnable();
                            return null;
                        }
                    }
                }
                hostValid = true;
                doEnable();
                return item;
            }
        };
        port = new JTextField(String.valueOf(portNumber), 5);
        // The port is not parsed here; any caret move, including typing, triggers doEnable so
        // getNextEnabled re-parses the text.
        port.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                doEnable();
            }
        });
        JButton hostDefault = new JButton("Default");
        hostDefault.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Resets to the defaults as possibly overridden from the user properties, not only
                // the built-in values.
                host.setSelectedItem(defaultHost);
                port.setText(String.valueOf(defaultPort));
                doEnable();
            }
        });
        JPanel hostBox = new JPanel();
        hostBox.setLayout(new TableLayout());
        hostBox.setBorder(new TitledBorder("Remote GLEAM Host"));
        box.add("0 * [3 3 3 3] wh", hostBox);
        hostBox.add("0 * [3 3 3 3] r", new JLabel("Host Name:"));
        hostBox.add("1 * [3 3 3 3] lw", host);
        hostBox.add("2 * [3 3 3 3] l", port);
        hostBox.add("3 * [3 3 3 3] l", hostDefault);
        
        //User name, Password
        users = new ArrayList();
        users.add(System.getProperty("user.name"));
        users = (List) PropertyUtilities.getStringCollection(properties, userKey, users);
        userValid = true;
        user = new RecentComboBox(users)
        {
            // Rejects an empty user name or one with a space, e.g. "a b"; anything else, including
            // non-String items, is accepted.
            protected Object validate(Object item)
            {
                if (item instanceof String)
                {
                    String s = (String) item;
                    if (s.length() == 0 || s.indexOf(' ') >= 0)
                    {
                        userValid = false;
                        doEnable();
                        return null;
                    }
                }
                userValid = true;
                doEnable();
                return item;
            }
        };
        password = new JPasswordField();
        passwordGroup = new ButtonGroup();
        // The two radio buttons share passwordGroup, so at most one is selected; their initial
        // states come from the saved properties (plain password defaults to on, DSA to off).
        usePlainPassword = new JRadioButton("Use plain password to login",PropertyUtilities.getBoolean(properties, usePlainPasswordKey,true));
        usePlainPassword.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                doEnable();
            }
        });
        passwordGroup.add(usePlainPassword);
        
        JButton browseDSA = new JButton("...");
        JButton dsaDefault = new JButton("Default");
        useDSA = new JRadioButton("Use DSA key to login", PropertyUtilities.getBoolean(properties, useDSAKey, false));
        passwordGroup.add(useDSA);
        useDSA.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
            	// The key-file combo box and both of its buttons are usable only while DSA login
            	// is selected.
            	dsa.setEnabled(useDSA.isSelected());
            	browseDSA.setEnabled(useDSA.isSelected());
            	dsaDefault.setEnabled(useDSA.isSelected());
                doEnable();
            }
        });

        //DSA file
        dsas = new ArrayList();
        // Same pattern as the host list: the default key path seeds the fallback list, and a saved
        // dsaKey list replaces it.
        defaultDSA = PropertyUtilities.getString(properties, defaultDSAKey, defaultDSA);
        dsas.add(defaultDSA);
        dsas = (List) PropertyUtilities.getStringCollection(properties, dsaKey, dsas);
        dsa = new RecentComboBox(dsas)
        {
            @Override
			protected Object validate(Object item)
            {
                if (item instanceof String)
                {
                    String s = (String) item;
                    if (s.length() == 0 )
                    {
                        dsaValid = false;
                        doEnable();
                        return null;
                    }
                }
                dsaValid = true;
                doEnable();
                return item;
            }
        };
        dsaValid = true;
        browseDSA.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser opens at the currently selected key path, and hidden files are shown
                // because key files usually live in a hidden directory.
                JFileChooser chooser = new JFileChooser((String) dsa.getSelectedItem());
                chooser.setFileHidingEnabled(false);
                int result = chooser.showDialog(GleamLaunchWizardPage.this, "Select DSA File");
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    File file = chooser.getSelectedFile();
                    // The chosen path is added to the combo box and marked valid without going
                    // through the text validation above.
                    dsa.addItem(file.getPath());
                    dsaValid = true;
                    doEnable();
                }
            }
        });
        dsaDefault.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent e)
            {
                // Re-adds the default key path rather than just selecting it, and marks it valid.
                dsa.addItem(defaultDSA);
                dsaValid = true;
                doEnable();
            }
        });
        // Sets the initial enabled state to match the loaded DSA choice, because the change
        // listener only fires on later changes.
        dsa.setEnabled(useDSA.isSelected());
    	browseDSA.setEnabled(useDSA.isSelected());
    	dsaDefault.setEnabled(useDSA.isSelected());
        JPanel userBox = new JPanel();
        userBox.setLayout(new TableLayout());
        userBox.setBorder(new TitledBorder("Authorization"));
        box.add("0 * [3 3 3 3] wh", userBox);
        userBox.add("0 * [3 3 3 3] r", new JLabel("User Name:"));
        userBox.add("1 * 4 1 [3 3 3 3] lw", user);
        userBox.add("0 * [3 3 3 3] r", new JLabel("Passphrase:"));
        userBox.add("1 * 4 1 [3 3 3 3] lw", password);
        userBox.add("0 * 5 1 [3 3 3 3] lw", usePlainPassword);
        userBox.add("0 * 2 1 [3 3 3 3] l", useDSA);
        userBox.add("2 * [3 3 3 3] rw", dsa);
        userBox.add("3 * [3 3 3 3] l", browseDSA);
        userBox.add("4 * [3 3 3 3] l", dsaDefault);
        
        //GLEAM scripts
        scripts = new ArrayList();
        defaultScript = PropertyUtilities.getString(properties, defaultScriptKey,
                defaultScript);
        scripts.add(defaultScript);
        scripts = (List) PropertyUtilities.getStringCollection(properties,
                scriptKey, scripts);
        scriptValid = true;
        
        script = new RecentComboBox(scripts)
        {
            // Rejects an empty script path or one containing a space, so a path with arguments
            // such as "run.sh -v" is refused.
            protected Object validate(Object item)
            {
                if (item instanceof String)
                {
                    String s = (String) item;
                    if (s.length() == 0 || s.indexOf(' ') >= 0)
                    {
                    	scriptValid = false;
                        doEnable();
                        return null;
                    }
                }
                scriptValid = true;
                doEnable();
                return item;
            }
        };
        JButton scriptDefault = new JButton("Default");
        scriptDefault.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                script.setSelectedItem(defaultScript);
                doEnable();
            }
        });
        JPanel optionBox = new JPanel();
        optionBox.setLayout(new TableLayout());
        optionBox.setBorder(new TitledBorder("Other Options"));
        box.add("0 * [3 3 3 3] wh", optionBox);
        optionBox.add("0 * [3 3 3 3] r", new JLabel("GLEAM Script:"));
        optionBox.add("1 * [3 3 3 3] lw", script);
        optionBox.add("3 * [3 3 3 3] l", scriptDefault);
        
       //Blank filler
        box.add("0 * [3 3 3 3] wh", new JLabel());

        JPanel statusBox = new JPanel();
        statusBox.setLayout(new TableLayout());
        statusBox.setBorder(new EtchedBorder());
        box.add("0 * [3 3 3 3] w", statusBox);
        
        // A single space instead of an empty string gives the label its height from the start, so
        // the layout does not shift when a message appears; getNextEnabled resets it to " " when
        // all checks pass.
        status = new JLabel(" ");
        status.setForeground(Color.RED);
        statusBox.add("0 * [3 3 3 3] rw", status);
    }
    
   

	@Override
	protected void beforeShowing() {
		
		
	}



	@Override
	protected boolean getNextEnabled() {
		if (!hostValid)
        {
            status.setText("Invalid Host Name");
            return false;
        }
        try
        {
            portNumber = Integer.parseInt(port.getText());
            if (portNumber < 0 || portNumber > 65535)
                portNumber = -1;
        }
        catch (NumberFormatException nfe)
        {
            portNumber = -1;
        }
        if (portNumber < 0)
        {
            status.setText("Illegal Port Number");
            return false;
        }
        if (!userValid)
        {
            status.setText("Invalid User Name");
            return false;
        }
        if (!scriptValid)
        {
            status.setText("Invalid GLEAM Script");
            return false;
        }
        if(passwordGroup.getSelection()==null){
        	status.setText("Select 'Use Plain Password' or 'Use DSA Key' to login");
        	return false;
        }
        if (useDSA.isSelected() && !dsaValid) //Use DSA key
        {
            status.setText((dsaValid) ? " " : "Invalid Private Key File");
            return false;
        }
        status.setText(" ");
        return true;
	}



	/**
	 * Connects to the remote host and starts GLEAM; on success stores the
	 * settings and advances to the RunEventWizardPage.
	 */
	@Override
	public WizardPage getNext() {
		Session session;
        try
        {	
            JSch ssh = new JSch();
            // The key file is added only for DSA login; the passphrase field is passed to
            // GleamUserInfo in both modes, where it serves as either the password or the key
            // passphrase.
            if (useDSA.isSelected())
                ssh.addIdentity((String) dsa.getSelectedItem());
            
            String nodeName =(String) host.getSelectedItem();
            String userName = (String) user.getSelectedItem();
            session = ssh.getSession(userName, nodeName, portNumber);
            // Unknown host keys are confirmed by the user via promptYesNo
            Properties config = new Properties();
            config.setProperty("StrictHostKeyChecking", "ask");
            session.setConfig(config);
            session.setUserInfo(new GleamUserInfo(this,password.getPassword()));
            session.connect();
            
        }
        catch (Exception e)
        {
            // "Auth fail" is shown as a friendlier message, while "Auth cancel" (the user declined
            // a prompt) is set to null so no dialog appears; in every failure case null is
            // returned instead of the next page.
            String msg = e.getMessage();
            if (e instanceof JSchException)
            {
                if (msg.equals("Auth fail"))
                    msg = "Invalid Password or User Name";
                else if (msg.equals("Auth cancel"))
                    msg = null;
            }
            if (msg != null)
                JOptionPane.showMessageDialog(this, msg);
            return null;
        }
        
        // The progress pane runs the selected script over the open session and returns null if no
        // Gleam was produced, in which case nothing is saved.
        GleamProgressPane pane = new GleamProgressPane(this, session, (String) script.getSelectedItem());
        Gleam gleam = pane.showDialog();
        if (gleam == null)
            return null;
        // Settings are stored only after a successful launch, so failed attempts leave the saved
        // values unchanged.
        PropertyUtilities.setStringCollection(properties, hostKey, hosts);
        PropertyUtilities.setString(properties, portKey, port.getText());
        PropertyUtilities.setStringCollection(properties, userKey, users);
        PropertyUtilities.setBoolean(properties, usePlainPasswordKey, usePlainPassword.isSelected());
        PropertyUtilities.setBoolean(properties, useDSAKey, useDSA.isSelected());
        PropertyUtilities.setStringCollection(properties, dsaKey, dsas);
        PropertyUtilities.setStringCollection(properties, scriptKey, scripts);
        GLASTHepRepPlugin.getPlugin().setGleam(gleam);
        
		// The same RunEventWizardPage instance that getNextWizardPages reports is returned, so
		// both describe one page.
		return runEventWizardPage;
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	protected void onPrevious() {
		
	}

	@Override
	public WizardPage[] getNextWizardPages() {
		
		return new WizardPage[] {runEventWizardPage};
	}

    /**
     * JSch callback object for one connect attempt. It holds the text typed on the page and asks
     * the user through Swing dialogs only when that text is empty or a host key needs confirming.
     */
    public static class GleamUserInfo implements UserInfo
    {

    	
        private Component parent;
        private String passwd;
        private JTextField passwordField = new JPasswordField(20);

        public GleamUserInfo(JComponent parent, char[] password)
        {
            this.parent = parent;
            // The char array is turned into a String once, and that String is returned both as the
            // password and as the key passphrase.
            this.passwd = String.valueOf(password);
           
           
        }
       
        public String getPassword()
        {
            return passwd;
        }

        public boolean promptYesNo(String message)
        {
        	Object[] options = { "yes", "no" };
            
            // The result is true only when the first button ("yes") is chosen; "no" gives 1 and
            // closing the dialog gives -1, both of which mean false.
            int choice=JOptionPane.showOptionDialog(parent,
                    message,
                    "Warning",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);
             return choice==0;
        	
        }

        public String getPassphrase()
        {
            return getPassword();
        }

        public boolean promptPassphrase(String message)
        {
            // Passphrase prompts use the same logic as password prompts, so a key passphrase is
            // read from the same field.
            return promptPassword(message);
        }

        public boolean promptPassword(String message)
        {
            // A non-empty password from the page is accepted without showing a dialog; the dialog
            // is shown only when the page field was left empty.
            if (passwd != null && !passwd.equals(""))
                return true;

            final JOptionPane pane = new JOptionPane(passwordField,
                    JOptionPane.INFORMATION_MESSAGE);
            
            
            // With no parent the shared root frame supplies the orientation, so the dialog matches
            // its owner's text direction either way.
            pane.setComponentOrientation((parent == null ? JOptionPane.getRootFrame() : parent)
                    .getComponentOrientation());
            final JDialog dialog = pane.createDialog(parent, message);
            passwordField.requestFocus();
            dialog.setVisible(true);
            dialog.dispose();

            // The value is an Integer only when a button was pressed. Closing the window leaves a
            // non-Integer value here, which counts as a cancel.
            int result = (pane.getValue() instanceof Integer) ? (Integer) pane.getValue() : JOptionPane.CLOSED_OPTION;
            if (result == JOptionPane.OK_OPTION)
            {
                // The typed value replaces passwd, so JSch reads it through getPassword or
                // getPassphrase once this returns true.
                passwd = passwordField.getText();
                return true;
            }
            return false;
        }

        public void showMessage(String message)
        {
        	
            JOptionPane.showMessageDialog(parent, message);
        }
    }
    /**
     * Standalone launcher that shows this page in a wizard dialog and ends the JVM once setVisible
     * returns.
     */
    public static void main(String[] args){
		JFrame frame = new JFrame();
		WizardDialog dialog = new WizardDialog(frame, "Attach to Gleam",
		new GleamLaunchWizardPage());
		
		dialog.pack();
		dialog.setVisible(true);
		System.exit(0);
	}

   	
}
