/*
 * ServerInfo subclass whose constructor takes a string and ignores it.
 */
package DalriNex;

class ExceptionStub extends ServerInfo {
    public ExceptionStub(String innerEx) throws Exception {
        // do nothing
    }
}
