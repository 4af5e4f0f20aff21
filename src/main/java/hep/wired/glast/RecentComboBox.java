package hep.wired.glast;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * An editable combo of recent entries. It works on the list it is given, so the caller saves that
 * same list with the entries the user added, the latest first.
 */
public class RecentComboBox extends JComboBox
{
    private List items;

    public RecentComboBox(List items)
    {
        // The combo starts from a copy of the list's entries. Only setSelectedItem keeps the two
        // in step afterwards.
        super(items.toArray());
        this.items = items;
        setEditable(true);
    }

    // Subclasses check an item here; returning null rejects it.
    protected Object validate(Object item)
    {
        return item;
    }

    public void setSelectedItem(Object item)
    {
        // validate may return another object than it was given, and that object is the one kept
        // and shown.
        Object accepted = validate(item);
        // An accepted item moves to the front, in the list and in the combo alike. A rejected one
        // is shown but not kept, so that typing the last good one again is a change.
        if (accepted != null)
        {
            item = accepted;
            // Removing before inserting keeps a single copy, matched by equals, in the list and in
            // the combo.
            items.remove(item);
            items.add(0, item);
            // The array constructor gives a DefaultComboBoxModel, so this cast holds.
            DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
            model.removeElement(item);
            model.insertElementAt(item, 0);
        }
        super.setSelectedItem(item);
    }

    // Text typed in the editor is committed here when the editor loses the focus. JComboBox would
    // put it straight into the model, so it would be neither checked nor kept.
    public void actionPerformed(ActionEvent e)
    {
        setPopupVisible(false);
        setSelectedItem(getEditor().getItem());
    }

    /**
     * Adding means selecting, so a new entry is checked and goes first, never last.
     */
    public void addItem(Object item)
    {
        setSelectedItem(item);
    }
}
