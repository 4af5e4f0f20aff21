package hep.wired.glast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;

/**
 * The data catalog datasets, read from datasets.txt beside this class. The chosen one is kept in
 * the properties given, and chosen again on the next start.
 */
public class FolderModel extends DefaultComboBoxModel
{
    private static final String folderKey = "hep.wired.glast.runevent.folder";
    private Properties properties;

    /**
     * Throws IOException when datasets.txt is absent. The properties are then never kept or
     * written.
     */
    public FolderModel(Properties properties) throws IOException
    {
        InputStream in = FolderModel.class.getResourceAsStream("datasets.txt");
        if (in == null)
            throw new IOException("No datasets.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String saved = properties.getProperty(folderKey);
        Dataset chosen = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            // Each line is a folder, a tab, and its event selector.
            String[] parts = line.split("\t", 2);
            // split keeps any further tabs in the selector: "a\tb\tc" gives folder "a" and
            // selector "b\tc".
            if (line.startsWith("#") || parts.length < 2)
                continue;
            Dataset dataset = new Dataset(parts[0], parts[1]);
            addElement(dataset);
            // With no saved folder, nothing matches. If two lines share a folder, the later one is
            // chosen.
            if (dataset.getFolder().equals(saved))
                chosen = dataset;
        }
        reader.close();
        // Restores the saved choice. properties is still null here, so nothing is written back.
        if (chosen != null)
            super.setSelectedItem(chosen);
        // Set last, so that selections made while loading never overwrite the saved folder.
        this.properties = properties;
    }

    public void setSelectedItem(Object item)
    {
        super.setSelectedItem(item);
        // addElement selects the first dataset before the properties are set.
        if (properties != null)
            properties.setProperty(folderKey, ((Dataset) item).getFolder());
    }

    /**
     * Selects the first dataset and saves it as the choice for the next start.
     */
    public void setDefault()
    {
        setSelectedItem(getElementAt(0));
    }

    public static class Dataset
    {
        private String folder;
        private String eventSelector;

        public Dataset(String folder, String eventSelector)
        {
            this.folder = folder;
            this.eventSelector = eventSelector;
        }

        public String getFolder()
        {
            return folder;
        }

        public String getEventSelector()
        {
            return eventSelector;
        }

        // The combo shows the folder.
        public String toString()
        {
            return folder;
        }
    }
}
