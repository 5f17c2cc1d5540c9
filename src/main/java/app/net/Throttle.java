package app.net;

/**
 * 시간 간격 함수에 사용
 */
public final class Throttle {
	public long lastTime = 0;
	public long intervalMillis = 4000;

	/**
	 * The clock starts at construction, so the first tryTick returns true only after a full
	 * interval.
	 */
	public Throttle(int intervalMillis) {
		lastTime = System.currentTimeMillis();
		this.intervalMillis = intervalMillis;
	}

	public final boolean isExpired() {
		final long currentTime = System.currentTimeMillis();
		// The comparison is strict: with interval 4000 and lastTime 1000, expiry starts at 5001.
		return lastTime + intervalMillis < currentTime;
	}

	/**
	 * 해당 혹은 그 이후부터 최초로 알 수 있는 경우만 true
	 */
	public final boolean tryTick() {
		boolean result = false;
		final long currentTimeMillis = System.currentTimeMillis();
		if (lastTime + intervalMillis < currentTimeMillis) {
			lastTime = currentTimeMillis;
			result = true;
		}
		return result;
	}
}
