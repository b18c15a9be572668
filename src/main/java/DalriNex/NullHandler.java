package DalriNex;

public class NullHandler {

    /**
     * Ignores the connection it is given, so calling it has no effect.
     */
    public void handle(Connection2 connection) {
    }

}
