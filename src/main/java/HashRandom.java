/**
 * Fills a table of 12800 longs by applying arand repeatedly from the fixed seed 123456789, so
 * every instance holds the same sequence; each value is the input to the next round of shifts and
 * xors.
 */
public class HashRandom {
  	/** ハッシュコード用の乱数を格納する。固定の種から生成するため、常に同じ値になる。 */
	public long[] random;

  	/** コンストラクタ */
	public HashRandom() {
		long r = 123456789;
		random = new long[12800];
		for (int i = 0; i < 12800; i++) {
			r = arand(r);
			random[i] = r;
		}
	}

  	/** あらかじめrandomを格納するために必要なrand関数 */
	private long arand(long r) {
		r ^= 1705808741 << (r & 3);
		r ^= (r >> 3) ^ (r >> 4) ^ (r << 3) ^ (r << 4);
		r ^= 1705808741 << (r & 3);
		r ^= (r >> 3) ^ (r >> 4) ^ (r << 3) ^ (r << 4);
		r ^= 1705808741 << (r & 3);
		r ^= (r >> 3) ^ (r >> 4) ^ (r << 3) ^ (r << 4);
		return r;
	}

}
