/*
 * Stand-in for the JScroll library's JScrollDesktopPane, which no package registry serves. Only
 * what gui.MainWindow calls: internal frames are added to a desktop pane inside a scroll pane, so a
 * layout larger than the window can be scrolled to.
 */
package org.jscroll;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JScrollDesktopPane extends JPanel {

    // The desktop asks for the room that its frames cover, so the scroll pane can reach them all.
    private final JDesktopPane desktop = new JDesktopPane() {
        @Override
        public Dimension getPreferredSize() {
            Dimension d = new Dimension();
            for (Component c : getComponents()) {
                d.width = Math.max(d.width, c.getX() + c.getWidth());
                d.height = Math.max(d.height, c.getY() + c.getHeight());
            }
            return d;
        }
    };

    public JScrollDesktopPane() {
        super(new BorderLayout());
        add(new JScrollPane(desktop), BorderLayout.CENTER);
    }

    /** Adds the frame on top of the desktop, each new one cascaded below the last. */
    public Component add(JInternalFrame frame) {
        int offset = 30 * desktop.getComponentCount();
        frame.setLocation(offset, offset);
        desktop.add(frame);
        desktop.moveToFront(frame);
        revalidate();
        return frame;
    }

    public void remove(JInternalFrame frame) {
        desktop.remove(frame);
        revalidate();
    }
}
