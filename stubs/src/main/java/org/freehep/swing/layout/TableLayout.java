// Stand-in for the host application's TableLayout: reads the constraint strings that the pages use,
// "col row [colspan rowspan] [top left bottom right] flags", into a GridBagLayout.
package org.freehep.swing.layout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TableLayout extends GridBagLayout
{
    private int row = -1;

    public void addLayoutComponent(Component comp, Object constraints)
    {
        String[] t = ((String) constraints).replace("[", " [ ").replace("]", " ] ").trim().split("\\s+");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = Integer.parseInt(t[0]);
        // '*' starts a new row in column 0 and stays on the same row in the other columns.
        if (!t[1].equals("*"))
            row = Integer.parseInt(t[1]);
        else if (c.gridx == 0)
            row++;
        c.gridy = row;
        int i = 2;
        if (i + 1 < t.length && Character.isDigit(t[i].charAt(0)))
        {
            c.gridwidth = Integer.parseInt(t[i]);
            c.gridheight = Integer.parseInt(t[i + 1]);
            i += 2;
        }
        if (i < t.length && t[i].equals("["))
        {
            c.insets = new Insets(Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2]),
                    Integer.parseInt(t[i + 3]), Integer.parseInt(t[i + 4]));
            i += 6;
        }
        String flags = i < t.length ? t[i] : "";
        boolean w = flags.indexOf('w') >= 0;
        boolean h = flags.indexOf('h') >= 0;
        c.weightx = w ? 1 : 0;
        c.weighty = h ? 1 : 0;
        c.fill = w && h ? GridBagConstraints.BOTH : w ? GridBagConstraints.HORIZONTAL
                : h ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
        c.anchor = flags.indexOf('l') >= 0 ? GridBagConstraints.WEST
                : flags.indexOf('r') >= 0 ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
        super.addLayoutComponent(comp, c);
    }
}
