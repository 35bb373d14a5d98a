/*
 * Defines the launch modes that vReaderApp.Launch switches on.
 */
package pelsaTra.vReader_7.iface.vReader;

public class common {

    public static enum LaunchModes {
        lmNormalLaunch,
        lmNavigateToADocument,
        lmNavigateFromAnotherBook
    }
}
