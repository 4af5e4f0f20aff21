// Stand-in for the host application's WizardPage: a panel that a WizardDialog shows.
package org.freehep.swing.wizard;

import javax.swing.JPanel;

public class WizardPage extends JPanel
{
    WizardDialog dialog;

    protected void beforeShowing()
    {
    }

    protected boolean getNextEnabled()
    {
        return true;
    }

    public WizardPage getNext()
    {
        return null;
    }

    protected void onCancel()
    {
    }

    protected void onPrevious()
    {
    }

    // Listeners call this while the page is being built, before it is in a dialog.
    protected void doEnable()
    {
        if (dialog != null)
            dialog.enableButtons();
    }
}
