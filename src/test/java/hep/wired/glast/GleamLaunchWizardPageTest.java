package hep.wired.glast;

import static hep.wired.glast.StandInHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.freehep.application.Application;
import org.freehep.application.PropertyUtilities;
import org.junit.Before;
import org.junit.Test;

public class GleamLaunchWizardPageTest
{
    private Properties properties = Application.getApplication().getUserProperties();

    @Before
    public void setUp() throws Exception
    {
        StandInHost.start();
        StandInHost.messages.clear();
        properties.clear();
        // Needed so that the tests expecting no Gleam after a failure aren't passed by an earlier
        // test's attachment.
        GLASTHepRepPlugin.getPlugin().setGleam(null);
    }

    private String status(GleamLaunchWizardPage page) throws Exception
    {
        // Called for its side effect of refreshing the status label; a single space there means
        // nothing is wrong.
        page.getNextEnabled();
        return ((JLabel) field(page, "status")).getText();
    }

    private void assertAttached(Object next) throws Exception
    {
        assertTrue(StandInHost.messages.toString(), next instanceof RunEventWizardPage);
        // A successful launch leaves a live server, so a round trip for "12 34" must return a
        // HepRep naming run 12 and event 34.
        String heprep = GLASTHepRepPlugin.getPlugin().getGleam().getHepEventServer().getEvent("12 34", new Properties());
        assertTrue(heprep, heprep.contains("name=\"Run\" value=\"12\"") && heprep.contains("name=\"Event\" value=\"34\""));
    }

    @Test
    public void hostComboKeepsInvalidNamesOutAndPutsNewOnesFirst() throws Exception
    {
        GleamLaunchWizardPage page = new GleamLaunchWizardPage();
        RecentComboBox host = (RecentComboBox) field(page, "host");
        StandInHost.type(host, "bad_host");
        assertEquals("Invalid Host Name", status(page));
        // The rejected name is shown but not kept, so the list still holds only the one entry it
        // started with.
        assertEquals(Arrays.asList("gleam-server.example"), field(page, "hosts"));
        StandInHost.type(host, "gleam-server.example");
        assertEquals(" ", status(page));
        StandInHost.type(host, "127.0.0.1");
        assertEquals(" ", status(page));
        // An accepted host moves to the front of both the saved list and the combo, as
        // RecentComboBox.setSelectedItem does.
        assertEquals(Arrays.asList("127.0.0.1", "gleam-server.example"), field(page, "hosts"));
        assertEquals("127.0.0.1", host.getItemAt(0));
    }

    @Test
    public void passwordLoginAttachesGleamAndSavesSettings() throws Exception
    {
        GleamLaunchWizardPage page = StandInHost.launchPage(StandInHost.PASSWORD);
        assertTrue(page.getNextEnabled());
        assertAttached(page.getNext());
        // Settings are saved only after the launch succeeds, with the newest host first.
        assertEquals(Arrays.asList("127.0.0.1", "gleam-server.example"),
                PropertyUtilities.getStringCollection(properties, "hep.wired.glast.gleam.host", null));
        assertEquals(StandInHost.USER, ((List) PropertyUtilities.getStringCollection(properties, "hep.wired.glast.gleam.user", null)).get(0));
        assertEquals(StandInHost.SCRIPT, ((List) PropertyUtilities.getStringCollection(properties, "hep.wired.glast.gleam.script", null)).get(0));
        // A fresh page reads the port back from the saved properties.
        assertEquals(String.valueOf(StandInHost.port), ((JTextField) field(new GleamLaunchWizardPage(), "port")).getText());
    }

    @Test
    public void keyLoginWithPassphraseAttachesGleam() throws Exception
    {
        GleamLaunchWizardPage page = StandInHost.launchPage(StandInHost.PASSPHRASE);
        ((JRadioButton) field(page, "useDSA")).setSelected(true);
        ((RecentComboBox) field(page, "dsa")).setSelectedItem(StandInHost.key);
        assertTrue(page.getNextEnabled());
        assertAttached(page.getNext());
        assertEquals("true", properties.getProperty("hep.wired.glast.gleam.useDSA"));
    }

    @Test
    public void wrongPasswordSaysSoAndSavesNothing() throws Exception
    {
        GleamLaunchWizardPage page = StandInHost.launchPage("wrong");
        page.getNextEnabled();
        // The rejected login gives a message dialog, which StandInHost answers, and no next page.
        assertNull(page.getNext());
        assertTrue(StandInHost.messages.toString(), StandInHost.messages.contains("Invalid Password or User Name"));
        assertTrue(properties.isEmpty());
    }

    @Test
    public void missingScriptAttachesNothing() throws Exception
    {
        GleamLaunchWizardPage page = StandInHost.launchPage(StandInHost.PASSWORD);
        ((RecentComboBox) field(page, "script")).setSelectedItem("/no/such/ssh_gleam_server");
        page.getNextEnabled();
        assertNull(page.getNext());
        assertNull(GLASTHepRepPlugin.getPlugin().getGleam());
        assertTrue(StandInHost.messages.toString(), StandInHost.messages.toString().contains("not found"));
        assertTrue(properties.isEmpty());
    }

    @Test
    public void nextEnabledReportsEachInvalidField() throws Exception
    {
        GleamLaunchWizardPage page = StandInHost.launchPage(StandInHost.PASSWORD);
        JTextField port = (JTextField) field(page, "port");
        // 70000 is above 65535, the largest TCP port.
        port.setText("70000");
        assertEquals("Illegal Port Number", status(page));
        // Each field is made valid again before the next one is broken, so the status names only
        // the field under test.
        port.setText("22");
        RecentComboBox user = (RecentComboBox) field(page, "user");
        user.setSelectedItem("");
        assertEquals("Invalid User Name", status(page));
        user.setSelectedItem(StandInHost.USER);
        RecentComboBox script = (RecentComboBox) field(page, "script");
        script.setSelectedItem("/a b");
        assertEquals("Invalid GLEAM Script", status(page));
        script.setSelectedItem(StandInHost.SCRIPT);
        ((ButtonGroup) field(page, "passwordGroup")).clearSelection();
        assertEquals("Select 'Use Plain Password' or 'Use DSA Key' to login", status(page));
        ((JRadioButton) field(page, "useDSA")).setSelected(true);
        ((RecentComboBox) field(page, "dsa")).setSelectedItem("");
        assertEquals("Invalid Private Key File", status(page));
        assertFalse(page.getNextEnabled());
    }
}
