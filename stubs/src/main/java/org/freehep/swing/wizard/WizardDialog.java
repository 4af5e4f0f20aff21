// Stand-in for the host application's WizardDialog: a modal dialog that steps through wizard pages.
package org.freehep.swing.wizard;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class WizardDialog extends JDialog implements ActionListener
{
    private JButton previous = new JButton("Previous");
    private JButton next = new JButton("Next");
    private JButton finish = new JButton("Finish");
    private JButton cancel = new JButton("Cancel");
    private Stack pages = new Stack();
    private WizardPage page;

    public WizardDialog(Frame owner, String title, WizardPage first)
    {
        super(owner, title, true);
        JPanel buttons = new JPanel();
        JButton[] all = { previous, next, finish, cancel };
        for (int i = 0; i < all.length; i++)
        {
            all[i].addActionListener(this);
            buttons.add(all[i]);
        }
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showPage(first);
    }

    private void showPage(WizardPage newPage)
    {
        if (page != null)
            getContentPane().remove(page);
        page = newPage;
        page.dialog = this;
        page.beforeShowing();
        getContentPane().add(page, BorderLayout.CENTER);
        enableButtons();
        pack();
        repaint();
    }

    void enableButtons()
    {
        boolean hasNext = page instanceof HasNextPages
                && ((HasNextPages) page).getNextWizardPages().length > 0;
        previous.setEnabled(!pages.isEmpty());
        next.setEnabled(hasNext && page.getNextEnabled());
        finish.setEnabled(!hasNext);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == next)
        {
            WizardPage nextPage = page.getNext();
            if (nextPage != null)
            {
                pages.push(page);
                showPage(nextPage);
            }
        }
        else if (e.getSource() == previous)
        {
            page.onPrevious();
            showPage((WizardPage) pages.pop());
        }
        else
        {
            if (e.getSource() == cancel)
                page.onCancel();
            dispose();
        }
    }
}
