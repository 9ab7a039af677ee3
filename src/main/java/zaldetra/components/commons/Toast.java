/*
 * makeToast builds an immutable toast. show posts the creation of a borderless, non-focusable
 * window whose label uses the style's colour with white text. The window is placed near the bottom
 * centre of the component, or at the screen centre, and a one-shot Timer disposes it after
 * MILLIS_VISIBLE. Each show creates its own window, so toasts shown close together can overlap.
 */
package zaldetra.components.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import zaldetra.config.AppConfigs;

/**
 * Mensaje breve en una ventana sin bordes sobre el componente; se cierra solo.
 */
public class Toast {

    /**
     * SUCCESS is the only style, and it uses AppConfigs.PRO_COLOR.
     */
    public enum Style {
        SUCCESS(AppConfigs.PRO_COLOR);

        final Color color;

        Style(Color color) {
            this.color = color;
        }
    }

    /**
     * The time, in milliseconds, that each toast stays visible before the timer disposes it.
     */
    static final int MILLIS_VISIBLE = 2500;

    private final Component component;
    private final String message;
    private final Style style;

    private Toast(Component component, String message, Style style) {
        this.component = component;
        this.message = message;
        this.style = style;
    }

    public static Toast makeToast(Component component, String message, Style style) {
        return new Toast(component, message, style);
    }

    /**
     * Puede llamarse desde cualquier hilo; la ventana se crea en el hilo de Swing.
     */
    public void show() {
        SwingUtilities.invokeLater(() -> {
            // A null component is allowed; the window then has no owner.
            Window owner = component == null ? null : SwingUtilities.getWindowAncestor(component);
            JWindow window = new JWindow(owner);
            JLabel lblMensaje = new JLabel(message);
            lblMensaje.setOpaque(true);
            lblMensaje.setBackground(style.color);
            lblMensaje.setForeground(Color.WHITE);
            lblMensaje.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
            window.add(lblMensaje);
            window.pack();
            // A non-focusable window does not take keyboard focus from the field the user is
            // working in.
            window.setFocusableWindowState(false);
            // getLocationOnScreen throws IllegalComponentStateException for a component that is
            // not showing, hence the screen-centre fallback.
            if (component != null && component.isShowing()) {
                // Centrado horizontalmente, cerca del borde inferior del componente.
                Point p = component.getLocationOnScreen();
                // Example: with the component at (100,100) sized 600x400 and the toast 200x40, x =
                // 100 + (600-200)/2 = 300 and y = 100 + 400 - 40 - 40 = 420.
                window.setLocation(p.x + (component.getWidth() - window.getWidth()) / 2,
                        p.y + component.getHeight() - window.getHeight() - 40);
            } else {
                window.setLocationRelativeTo(null);
            }
            window.setVisible(true);
            // A Swing Timer fires on the event thread, so dispose runs there; setRepeats(false)
            // makes it fire once.
            Timer timer = new Timer(MILLIS_VISIBLE, e -> window.dispose());
            timer.setRepeats(false);
            timer.start();
        });
    }
}
