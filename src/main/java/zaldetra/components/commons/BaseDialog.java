/*
 * Gives subclasses a single result flag: they call accept to close with a positive answer.
 * showDialog clears the flag, packs, centres on the parent and shows; for a modal dialog it blocks
 * until disposal, then returns the flag.
 */
package zaldetra.components.commons;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the program's dialogs: showDialog returns true when the user accepted.
 */
public abstract class BaseDialog extends JDialog {
    protected boolean accepted;

    public BaseDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public boolean showDialog(Component parent) {
        // Resetting first stops a reused dialog from returning an earlier true.
        accepted = false;
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
        return accepted;
    }

    protected void accept() {
        accepted = true;
        dispose();
    }
}
