/*
 * Checked exception with no message or fields, so its type alone is the signal.
 */
package jp.co.fenrovex.libccs;

class CCBAuthRequired extends Exception {

	public CCBAuthRequired() {
	}
}
