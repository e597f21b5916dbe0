package com.sm.sweethome3d.utils.desktop;

import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class UiUtility {
    /**
     * Hides/shows menus.
     *
     * @param menuBar - the menu bar
     * @param visible - the value
     */
    public static void setMenusVisible(JMenuBar menuBar, boolean visible) {
        // Swing changes are queued on the event dispatch thread, so this can be called from any
        // thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                menuBar.setVisible(visible);
            }
        });
    }

    /**
     * Repeats the bring-to-front attempt at 500, 900, 1300 and 1700 ms after the call; the run at
     * 1700 ms sees at least 1500 ms elapsed and shuts the pool down, but still makes its own
     * attempt.
     */
    public static void bringToFront(Window window) {
        long t0 = (new Date()).getTime();
        int initialDelay = 500;
        final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
        pool.scheduleAtFixedRate(() -> {
            // The shutdown check comes before the attempt, so the run that stops the pool still
            // brings the window forward once more.
            if (!pool.isShutdown()) {
                long diff = (new Date()).getTime() - t0;
                if (diff >= 1500) pool.shutdown();
            }
            LogUtilityProvider.getInstance().logOffline("Bringing to front");
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            window.toFront(); // ensure the window is at front
                            window.setAlwaysOnTop(true); // move window to foreground briefly
                            window.toFront(); // again ensure the window is at front
                            window.requestFocus(); // ensure the window has focus

                            // Queued behind the block above, so always-on-top is cleared only
                            // after the window has been raised and focused.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100); // give OS some (small) time to finish any action it was doing
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    window.setAlwaysOnTop(false); // leave always on top mode
                                }
                            });
                        }
                    });
                }
            });
        }, initialDelay, 400, TimeUnit.MILLISECONDS);
    }
}
