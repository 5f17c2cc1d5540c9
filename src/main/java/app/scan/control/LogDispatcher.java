package app.scan.control;

/**
 * Holds the logger object that AppModule hands over (the Application).
 */
public final class LogDispatcher {

    public Object logger;
}
