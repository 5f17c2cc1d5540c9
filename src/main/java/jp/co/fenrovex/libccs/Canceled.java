/*
 * Checked exception with no fields; DownloadTask turns it, when thrown by callWithRetry, into a
 * canceled failure.
 */
package jp.co.fenrovex.libccs;

class Canceled extends Exception {

	public Canceled() {
	}
}
