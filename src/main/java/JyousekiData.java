/**
 * Holds parallel arrays s, m, t and c plus match, with three flags on distinct bits. Reverse
 * rewrites each s entry through KihuList.ReverseCSA and does nothing when s is null; getTotal sums
 * c; SortDown reorders all four arrays together so that c descends, using a shell sort with gaps
 * 1, 4, 13 and so on, so the arrays must share one length.
 */
public class JyousekiData {
	public static final int MAKE_BASEKIHU = 0b001;
	public static final int MAKE_TAIKAI = 0b010;
	public static final int TACTICS_TAIKAI = 0b100;

	public String[] s;
	public int[] m;
	public int[] t;
	public int[] c;
	public int match;

	/** 棋譜を先後反転させる */
	public void Reverse() {
		if (s == null) {
			return;
		}
		int len = s.length;
		for (int i = 0; i < len; i++) {
			s[i] = KihuList.ReverseCSA(s[i]);
		}
	}

	/** 総出現回数を返す */
	public int getTotal() {
		int sum = 0;
		int len = c.length;

		for (int i = 0; i < len; i++) {
			sum += c[i];
		}

		return sum;
	}

	/**
	 * 条件指定発生回数の多い順に並び替える <br>
	 * c[0]>c[1]...
	 */
	public void SortDown() {
		int nmem = this.c.length;
		int i, j, h;

		for (h = 0; h < nmem; h = 3 * h + 1)
			;
		while ((h /= 3) >= 1) {
			for (i = h; i < nmem; i++) {
				String temp_s = this.s[i];
				int temp_m = this.m[i];
				int temp_t = this.t[i];
				int temp_c = this.c[i];

				j = i - h;
				while (j >= 0 && this.c[j] < temp_c) {
					this.s[j + h] = this.s[j];
					this.m[j + h] = this.m[j];
					this.t[j + h] = this.t[j];
					this.c[j + h] = this.c[j];
					j -= h;
				}
				this.s[j + h] = temp_s;
				this.m[j + h] = temp_m;
				this.t[j + h] = temp_t;
				this.c[j + h] = temp_c;
			}
		}
	}

}
