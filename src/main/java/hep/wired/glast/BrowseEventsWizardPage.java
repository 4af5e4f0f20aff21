/*
 * Shows, as the last wizard step, the run/event lines held by the plug-in and the HepRep text of
 * whichever line is selected. Each time the page appears, beforeShowing takes the current source
 * and list from GLASTHepRepPlugin. Selecting a row then makes the listener ask that source for the
 * event. So addSource must have run before this page is shown.
 */
package hep.wired.glast;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.freehep.swing.wizard.WizardPage;

/**
 * The last page: lists the events of the source just added, and shows the HepRep of the one
 * selected. The text stands in for the host application's event display.
 */
public class BrowseEventsWizardPage extends WizardPage
{
    private JList events = new JList();
    private JTextArea heprep = new JTextArea(20, 50);
    private GleamRecordSource source;

    public BrowseEventsWizardPage()
    {
        setLayout(new BorderLayout());
        heprep.setEditable(false);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(events), new JScrollPane(heprep)),
                BorderLayout.CENTER);
        events.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                String runEvent = (String) events.getSelectedValue();
                // Intermediate events during a drag are skipped, as is a null value, which comes
                // when the selection is cleared, for example by setListData.
                if (e.getValueIsAdjusting() || runEvent == null)
                    return;
                try
                {
                    heprep.setText(source.getEvent(runEvent));
                }
                catch (IOException x)
                {
                    // A failed read is shown in place of the HepRep instead of leaving the
                    // listener with an exception.
                    heprep.setText("Cannot read event " + runEvent + ": " + x.getMessage());
                }
                // Moves the caret to the start so the scroll pane shows the top of the HepRep.
                heprep.setCaretPosition(0);
            }
        });
    }

    protected void beforeShowing()
    {
        GLASTHepRepPlugin plugin = GLASTHepRepPlugin.getPlugin();
        source = plugin.getSource();
        setBorder(new TitledBorder("Events from " + source.getName()));
        // Clears the old text so that an empty list doesn't leave the previous event on show.
        heprep.setText("");
        events.setListData(plugin.getEventList().toArray());
        // Selecting row 0 fires the listener, so the first event is fetched at once; on an empty
        // list JList ignores the index and nothing is fetched.
        events.setSelectedIndex(0);
    }
}
