package hep.wired.glast;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import stubs.SshHost;

/**
 * Starts the SSH host stand-in once for all tests, with a user who logs in by password or by a
 * passphrase-protected key, and answers every option or message dialog as a user would.
 */
class StandInHost
{
    static final String USER = "gleam";
    static final String PASSWORD = "secret";
    static final String PASSPHRASE = "key phrase";
    static final String SCRIPT = new File("stubs/ssh_gleam_server").getAbsolutePath();
    /**
     * A Vector, as it is filled on the event thread and read from the test thread.
     */
    static final List<String> messages = new Vector<String>();
    private static final Set<Window> seen = new HashSet<Window>();
    static String key;
    static int port;

    static synchronized void start() throws Exception
    {
        // key is set only after a successful start, so a second call returns at once.
        if (key != null)
            return;
        File dir = Files.createTempDirectory("gleam").toFile();
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        // The private key is encrypted with PASSPHRASE, so a key login needs it.
        pair.writePrivateKey(dir + "/id_rsa", PASSPHRASE.getBytes());
        pair.writePublicKey(dir + "/authorized_keys", "test");
        key = dir + "/id_rsa";
        // Port 0 lets the system pick a free port. The port actually used is read back.
        port = SshHost.start(0, USER, PASSWORD, dir + "/authorized_keys").getPort();
        Thread answerer = new Thread()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        // This still runs while a modal dialog is open, as a modal dialog keeps
                        // dispatching events.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                answer();
                            }
                        });
                        Thread.sleep(100);
                    }
                    catch (Exception x)
                    {
                        x.printStackTrace();
                    }
                }
            }
        };
        // A daemon, so the endless loop does not keep the JVM alive after the tests end.
        answerer.setDaemon(true);
        answerer.start();
    }

    // Says "yes" to the host key and OK to a message, and keeps the message. A dialog is answered
    // once it has been seen showing before, as its pane resets its value when it is shown.
    private static void answer()
    {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
            if (!windows[i].isShowing() || !(windows[i] instanceof JDialog) || seen.add(windows[i]))
                continue;
            Object c = ((JDialog) windows[i]).getContentPane().getComponent(0);
            // A pane that already has a value is not answered a second time.
            if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
            {
                JOptionPane pane = (JOptionPane) c;
                messages.add(String.valueOf(pane.getMessage()));
                // The first option (for example "yes") or OK. Setting a value closes the pane's
                // dialog.
                pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION));
            }
        }
    }

    static Object field(Object o, String name) throws Exception
    {
        // Finds fields declared in the object's own class only, not those of its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        // Opens private fields for the tests to read.
        f.setAccessible(true);
        return f.get(o);
    }

    // Types into a combo, then commits the text as the combo does when its editor loses the focus.
    static void type(RecentComboBox combo, String text)
    {
        Component editor = combo.getEditor().getEditorComponent();
        combo.getEditor().setItem(text);
        for (FocusListener l : editor.getFocusListeners())
            l.focusLost(new FocusEvent(editor, FocusEvent.FOCUS_LOST));
    }

    // Fills in the launch page as a user would for a password login.
    static GleamLaunchWizardPage launchPage(String password) throws Exception
    {
        GleamLaunchWizardPage page = new GleamLaunchWizardPage();
        type((RecentComboBox) field(page, "host"), "127.0.0.1");
        ((JTextField) field(page, "port")).setText(String.valueOf(port));
        ((RecentComboBox) field(page, "user")).setSelectedItem(USER);
        ((JTextField) field(page, "password")).setText(password);
        ((RecentComboBox) field(page, "script")).setSelectedItem(SCRIPT);
        return page;
    }

    // Attaches a Gleam the way the launch page does, for the pages after it.
    static void attach() throws Exception
    {
        start();
        // Logs in by password. The settings this saves are left for the caller to clear.
        GleamLaunchWizardPage page = launchPage(PASSWORD);
        page.getNextEnabled();
        page.getNext();
    }
}
