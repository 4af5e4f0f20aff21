// Stand-in for the host application's HasNextPages: a wizard page that leads to other pages.
package org.freehep.swing.wizard;

public interface HasNextPages
{
    WizardPage[] getNextWizardPages();
}
