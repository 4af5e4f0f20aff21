package hep.wired.glast;

import static hep.wired.glast.StandInHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.freehep.application.Application;
import org.freehep.application.PropertyUtilities;
import org.junit.Before;
import org.junit.Test;

public class RunEventWizardPageTest
{
    private Properties properties = Application.getApplication().getUserProperties();

    @Before
    public void setUp() throws Exception
    {
        StandInHost.messages.clear();
        // The plug-in is shared, so the SSH launch runs only for the first test; attach also
        // starts the host.
        if (GLASTHepRepPlugin.getPlugin().getGleam() == null)
            StandInHost.attach();
        // Cleared after attaching, since the launch itself saves settings.
        properties.clear();
    }

    // Shows the browse page as the wizard does, and checks the HepRep of each event it lists.
    private void assertBrowses(Object next, String folder, String... runEvents) throws Exception
    {
        assertTrue(next instanceof BrowseEventsWizardPage);
        BrowseEventsWizardPage browse = (BrowseEventsWizardPage) next;
        // Loads the source and list from the plug-in as the wizard would, and selects row 0.
        browse.beforeShowing();
        JList events = (JList) field(browse, "events");
        assertEquals(runEvents.length, events.getModel().getSize());
        for (int i = 0; i < runEvents.length; i++)
        {
            // The selection listener runs at once, so the text area already holds this event's
            // HepRep.
            events.setSelectedIndex(i);
            String[] ids = runEvents[i].split(" ");
            String heprep = ((JTextArea) field(browse, "heprep")).getText();
            assertTrue(heprep, heprep.contains("name=\"Run\" value=\"" + ids[0] + "\"")
                    && heprep.contains("name=\"Event\" value=\"" + ids[1] + "\"")
                    && heprep.contains("name=\"Folder\" value=\"" + folder + "\""));
        }
    }

    @Test
    public void typedListIsBrowsedAndSaved() throws Exception
    {
        RunEventWizardPage page = new RunEventWizardPage();
        JComboBox folders = (JComboBox) field(page, "folderComboBox");
        folders.setSelectedIndex(2);
        ((JTextArea) field(page, "list")).setText("# two events\n249690314 666471\n\n 249690314 1234117");
        assertTrue(page.getNextEnabled());
        assertBrowses(page.getNext(), ((FolderModel.Dataset) folders.getSelectedItem()).getFolder(),
                "249690314 666471", "249690314 1234117");
        assertEquals(Arrays.asList("# two events", "249690314 666471", "", " 249690314 1234117"),
                PropertyUtilities.getStringCollection(properties, "hep.wired.glast.runevent.list", null));
    }

    @Test
    public void eventFileIsReadOrReported() throws Exception
    {
        RunEventWizardPage page = new RunEventWizardPage();
        ((JRadioButton) field(page, "fileButton")).setSelected(true);
        RecentComboBox file = (RecentComboBox) field(page, "file");
        file.setSelectedItem("/no/such/events.txt");
        // The path is well formed, so Next is enabled; reading fails only in getNext, which shows
        // a message and returns null.
        assertTrue(page.getNextEnabled());
        assertNull(page.getNext());
        assertEquals(Arrays.asList("Cannot find event list: /no/such/events.txt"), StandInHost.messages);
        File events = File.createTempFile("events", ".txt");
        FileWriter writer = new FileWriter(events);
        writer.write("1 2\n# skipped\n3 4\n");
        writer.close();
        // addItem selects the path just like typing it, and getNext reads the file again. With no
        // saved folder the first dataset stays selected, hence the folder expected below.
        file.addItem(events.getPath());
        assertBrowses(page.getNext(), "/Data/Flight/Level1/LPA", "1 2", "3 4");
    }

    @Test
    public void blankListKeepsNextDisabled() throws Exception
    {
        RunEventWizardPage page = new RunEventWizardPage();
        ((JTextArea) field(page, "list")).setText("  \n \n");
        assertFalse(page.getNextEnabled());
        assertEquals("Invalid Event List", ((JLabel) field(page, "status")).getText());
    }

    @Test
    public void chosenFolderComesBackAndDefaultResetsIt() throws Exception
    {
        ((JComboBox) field(new RunEventWizardPage(), "folderComboBox")).setSelectedIndex(1);
        RunEventWizardPage page = new RunEventWizardPage();
        FolderModel model = (FolderModel) field(page, "folderModel");
        assertSame(model.getElementAt(1), model.getSelectedItem());
        // setDefault selects index 0 and saves that too, so a third page opens at index 0.
        model.setDefault();
        assertSame(model.getElementAt(0), model.getSelectedItem());
        assertEquals(0, ((JComboBox) field(new RunEventWizardPage(), "folderComboBox")).getSelectedIndex());
    }

    @Test
    public void unreadableDatasetListKeepsNextDisabled() throws Exception
    {
        File datasets = new File(FolderModel.class.getResource("datasets.txt").toURI());
        File moved = new File(datasets.getPath() + ".moved");
        RunEventWizardPage page;
        // Hides datasets.txt so that FolderModel throws; the finally block restores it for later
        // tests. This needs the resource to be a plain file, not one inside a jar.
        datasets.renameTo(moved);
        try
        {
            page = new RunEventWizardPage();
        }
        finally
        {
            moved.renameTo(datasets);
        }
        JComboBox folders = (JComboBox) field(page, "folderComboBox");
        ((JButton) folders.getParent().getComponent(1)).doClick();
        ((JTextArea) field(page, "list")).setText("249690314 666471");
        // Even with a valid list typed and the button next to the folder combo pressed, Next stays
        // disabled and the status reports the dataset problem.
        assertFalse(page.getNextEnabled());
        assertEquals("Problem reading dataset list", ((JLabel) field(page, "status")).getText());
    }
}
