package com.mathworks.toolbox.database.gui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A small window that shows a short message at a given place on the screen, then fades out. The
 * import shows the progress of its batches in it.
 */
public class FadingAcknowledgementWindow {

    // The timer ticks every TICK_MS. A message stays for HOLD_TICKS ticks, then fades out over
    // FADE_TICKS ticks.
    private static final int TICK_MS = 50;
    private static final int HOLD_TICKS = 40;
    private static final int FADE_TICKS = 20;

    private final Frame owner;
    private final Point location = new Point();
    private final Timer fadeTimer;
    private int ticksLeft;
    // The window is made when a message is first shown, and disposed once it has faded out.
    private JWindow window;
    private JLabel messageLabel;
    private boolean translucent;

    public FadingAcknowledgementWindow(Frame owner) {
        this.owner = owner;
        fadeTimer = new Timer(TICK_MS, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fade();
            }
        });
    }

    /**
     * Sets the top left corner of the window, in screen coordinates.
     */
    public void setLocation(Point location) {
        this.location.setLocation(location);
    }

    /**
     * Shows the message, replacing the one shown, and starts the fading again. Call it on the
     * event dispatch thread.
     */
    public void showMessage(String message) {
        if (window == null) {
            window = new JWindow(owner);
            window.setFocusableWindowState(false);
            messageLabel = new JLabel();
            messageLabel.setOpaque(true);
            messageLabel.setBackground(new Color(255, 255, 225));
            messageLabel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(6, 10, 6, 10)));
            window.getContentPane().add(messageLabel);
            // Only a device that supports translucent windows lets the window fade; elsewhere
            // it is hidden at the end.
            translucent = window.getGraphicsConfiguration().getDevice()
                    .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
        }
        messageLabel.setText(message);
        window.pack();
        window.setLocation(location);
        if (translucent) {
            window.setOpacity(1f);
        }
        window.setVisible(true);
        ticksLeft = HOLD_TICKS + FADE_TICKS;
        fadeTimer.restart();
    }

    private void fade() {
        ticksLeft--;
        if (ticksLeft <= 0) {
            fadeTimer.stop();
            window.dispose();
            window = null;
        } else if (translucent && ticksLeft < FADE_TICKS) {
            window.setOpacity((float) ticksLeft / FADE_TICKS);
        }
    }
}
