/*
 * Gathers small Swing helpers: an error dialog, bringing a frame forward, copying between lists
 * and list models, and enabling a whole component tree.
 */
package zaldetra.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

public final class SwingUtil {
    private SwingUtil() {
    }

    public static void showError(Component parent, Throwable e) {
        Log.e(e);
        // Falls back to toString when there is no message, so for example a bare
        // NullPointerException still shows its class name.
        String msg = e.getMessage() == null ? e.toString() : e.getMessage();
        JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /** Brings the frame to the front, restoring it when minimized. */
    public static void frameFocus(Frame frame) {
        // Clearing only the ICONIFIED bit keeps a maximized state the frame had before it was
        // minimized.
        frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        frame.toFront();
        frame.requestFocus();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void fill(List<?> list, DefaultListModel model) {
        // Elements are appended; what the model already holds stays.
        for (Object o : list) {
            model.addElement(o);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> List<T> asList(DefaultListModel model) {
        // The result is a new list, so later changes to the model do not show in it.
        return new ArrayList<>((List<T>) Collections.list(model.elements()));
    }

    /** Enables or disables the component and everything inside it. */
    public static void setEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                // Recursion reaches nested containers at any depth, such as panels inside panels.
                setEnabled(child, enabled);
            }
        }
    }
}
