package standin.server;

/**
 * Stand-in for the app's backend: the one list of the stand-in server's parts. A part adds its
 * line here; its routes and data live in its own class.
 */
final class Parts {
    private Parts() {
    }

    static Routes[] all() {
        return new Routes[]{
                new FileRoutes(),
                new ActivationRoutes(),
                new ConfigRoutes(),
                new StatisticsRoutes(),
                new NetLogRoutes(),
                new AccountRoutes(),
                new CommentRoutes(),
                new AdRoutes(),
                new ImRoutes(),
                new SaveRoutes(),
                new PostRoutes(),
                new TopicRoutes(),
                new HomeRoutes(),
                new AppRoutes(),
                new UserRoutes(),
                new DetailRoutes(),
        };
    }
}
