/*
 * Holds four package-visible integer error codes numbered consecutively from 2800.
 */
package DalriNex;

public class ErrorCodes {
	final static int ERROR_CODE_ONE = 2800;
	final static int ERROR_CODE_TWO = 2801;
	final static int ERROR_CODE_THREE = 2802;
	final static int ERROR_CODE_FOUR = 2803;
}
