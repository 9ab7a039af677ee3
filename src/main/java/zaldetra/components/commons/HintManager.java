/*
 * Hints form a chain through next. showHint walks the chain, skipping any hint whose key is
 * already set in the user preferences or whose component is not showing. It shows the first
 * remaining hint in a borderless window beside its component and stores its key. Clicking that
 * window disposes it and continues with the next hint, so at most one hint from a chain is on
 * screen at a time.
 */
package zaldetra.components.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import zaldetra.db.Pref;
import zaldetra.lang.Lang;
import zaldetra.utils.Log;

/**
 * Muestra una sola vez por usuario una pista junto a un componente; un clic la cierra y muestra la
 * siguiente.
 */
public class HintManager {

    /**
     * A hint is an immutable node of the chain; a null next ends it.
     */
    public static class Hint {
        final String text;
        final Component component;
        /** Lado del componente: SwingConstants.TOP, LEFT, BOTTOM o RIGHT. */
        final int position;
        /** Clave en Pref.user() que recuerda que ya se mostro. */
        final String key;
        final Hint next;

        public Hint(String text, Component component, int position, String key, Hint next) {
            this.text = text;
            this.component = component;
            this.position = position;
            this.key = key;
            this.next = next;
        }
    }

    public static void showHint(Hint hint) {
        if (hint == null) {
            return;
        }
        Pref pref = Pref.user();
        // A hint skipped because its component is not showing is not marked, so a later call can
        // still show it.
        if (pref.getBool(hint.key, false) || !hint.component.isShowing()) {
            showHint(hint.next);
            return;
        }
        Log.d("HintManager.showHint: %s", hint.key);
        // The key is stored and committed before the window appears, so the hint counts as seen
        // even if it is never clicked.
        pref.put(hint.key, true);
        pref.commit();

        // The hint window is owned by the component's window.
        JWindow window = new JWindow(SwingUtilities.getWindowAncestor(hint.component));
        JLabel lblHint = new JLabel(hint.text);
        lblHint.setOpaque(true);
        lblHint.setBackground(new Color(255, 255, 225));
        lblHint.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));
        lblHint.setToolTipText(Lang.get("HintManager.close"));
        lblHint.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                window.dispose();
                showHint(hint.next);
            }
        });
        window.add(lblHint);
        window.pack();
        // The window is packed first, because the position depends on its size.
        window.setLocation(location(hint, window.getSize()));
        window.setVisible(true);
    }

    /**
     * Example: for a component at (100,200) sized 80x30 and a hint sized 120x40, TOP gives
     * (100,160), LEFT gives (-20,195), BOTTOM gives (100,230) and the default gives (180,195). The
     * division rounds toward zero.
     */
    private static Point location(Hint hint, Dimension size) {
        Point p = hint.component.getLocationOnScreen();
        int w = hint.component.getWidth(), h = hint.component.getHeight();
        switch (hint.position) {
            case SwingConstants.TOP:
                return new Point(p.x, p.y - size.height);
            case SwingConstants.LEFT:
                return new Point(p.x - size.width, p.y + (h - size.height) / 2);
            case SwingConstants.BOTTOM:
                return new Point(p.x, p.y + h);
            // RIGHT and any unrecognised position both place the hint to the right, vertically
            // centred.
            default:
                return new Point(p.x + w, p.y + (h - size.height) / 2);
        }
    }
}
