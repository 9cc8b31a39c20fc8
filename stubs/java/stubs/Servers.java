// Starts the stand-in servers of stubs/ on this machine, once per process, at the addresses that
// the app's settings point at by default.
package stubs;

public class Servers {
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            try {
                RewardsServer.start();
                TorbetiaServer.start();
                SeldaraServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            started = true;
        }
    }
}
