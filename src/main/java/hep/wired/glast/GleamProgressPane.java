package hep.wired.glast;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import hep.wired.hepeventserver.idl.HepEventServerStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Runs the GLEAM script on an open session and shows its output until the server is up.
 */
public class GleamProgressPane extends JPanel implements Runnable
{
    private Component parent;
    private Session session;
    private String script;
    private JTextArea output = new JTextArea(10, 50);
    private JDialog dialog;
    private ChannelExec channel;
    private BufferedReader in;
    private OutputStream out;
    /**
     * Set by the reader thread and read on the event thread once the dialog closes, hence
     * volatile.
     */
    private volatile Gleam gleam;
    private volatile String failure;

    public GleamProgressPane(Component parent, Session session, String script)
    {
        this.parent = parent;
        this.session = session;
        this.script = script;
        setLayout(new BorderLayout());
        output.setEditable(false);
        add(new JScrollPane(output), BorderLayout.CENTER);
    }

    /**
     * Returns the running Gleam, or null when the script fails, ends before the server is up, or
     * the user cancels; the session is then closed.
     */
    public Gleam showDialog()
    {
        try
        {
            channel = (ChannelExec) session.openChannel("exec");
            // Error output joins the progress lines, so that a failing script says why.
            channel.setCommand(script + " 2>&1");
            in = new BufferedReader(new InputStreamReader(channel.getInputStream()));
            out = channel.getOutputStream();
            channel.connect();
        }
        catch (Exception x)
        {
            // getMessage may be null, and close then shows no message.
            failure = x.getMessage();
            return close();
        }
        // Application-modal, so setVisible below blocks until the dialog is disposed, by Cancel or
        // by the reader thread.
        dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "Starting GLEAM",
                Dialog.ModalityType.APPLICATION_MODAL);
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only closes the dialog. showDialog then finds no Gleam and close disconnects the
                // channel, which ends the reader's readLine.
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(cancel, BorderLayout.SOUTH);
        dialog.addWindowListener(new WindowAdapter()
        {
            // The script is read only once the dialog is open, so that its end can close it.
            public void windowOpened(WindowEvent e)
            {
                new Thread(GleamProgressPane.this).start();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // A READY line that comes in just before a cancel still returns its Gleam.
        return gleam != null ? gleam : close();
    }

    private Gleam close()
    {
        // Read before the channel closes, as a cancelled script then ends too.
        String message = failure;
        if (channel != null)
            channel.disconnect();
        session.disconnect();
        if (message != null)
            JOptionPane.showMessageDialog(parent, message);
        return null;
    }

    public void run()
    {
        // A script that prints nothing and ends reports "GLEAM did not start: " with nothing after
        // it.
        String last = "";
        try
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                // The server's READY line says that it is up, and carries its properties.
                if (line.startsWith("READY "))
                {
                    // From here the server stream owns in and out, and this thread stops reading.
                    // 6 is the length of "READY ".
                    gleam = new Gleam(new HepEventServerStream(in, out),
                            HepEventServerStream.decodeProperties(line.substring(6)));
                    break;
                }
                output.append(line + "\n");
                last = line;
            }
        }
        catch (IOException x)
        {
            // A cancel that disconnects the channel mid-read also ends up here.
            last = x.getMessage();
        }
        if (gleam == null)
            failure = "GLEAM did not start: " + last;
        // The dialog must be disposed on the event thread. Disposing it is what returns
        // showDialog.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dialog.dispose();
            }
        });
    }
}
