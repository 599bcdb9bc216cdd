/*
 * An exception used in the TPCB benchmark.
 */
class TpcbException extends Exception {
    TpcbException() {
    }

    /**
     * The message is passed to Exception, so getMessage returns it.
     */
    TpcbException(String s) {
	super(s);
    }
}
