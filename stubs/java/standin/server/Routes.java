package standin.server;

/**
 * Stand-in for the app's backend: one part of the stand-in server's routes (activation, config,
 * statistics, ...). Each part keeps its own data in memory and adds its routes in register.
 * Parts are listed in Parts.
 */
public interface Routes {
    void register(StandInServer server);
}
