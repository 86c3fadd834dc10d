/*
 * Stand-in for the JScroll library's JScrollInternalFrame, which no package registry serves.
 * gui.ConfigurationView calls only JInternalFrame members on it, so it is a plain internal frame.
 */
package org.jscroll.widgets;

import javax.swing.JInternalFrame;

public class JScrollInternalFrame extends JInternalFrame {
}
