/**
 * 駒に関する情報を扱う。<br>
 * 当たりになっている駒の損得を求める。
 */
public class KomaInfo {

	/**
	 * Not set in the constructor; it must be assigned before any method here reads the board.
	 */
	protected BannData bann;

	/** コンストラクタ */
	KomaInfo() {
	}

	/** 当たりを調べる駒の順番 */
	private int[] AT_turn = { 12, 6, 11, 5, 10, 13, 4, 9, 8, 3, 2, 7, 1, 1 };
	/**
	 * Scratch buffers reused by every Atari2 call; each call fills up to 16 entries, counting the
	 * -1 end mark.
	 */
	private int[] AT2_ex = new int[16];
	private int[] AT2_ex2 = new int[16];

	/**
	 * 相手の利きがある自駒について取り合いの損得を求め、その最大値を返す
	 */
	public int GetAtariPoint(int teban, int[] toku) {
		int pos = BannData.POS(teban);
		int pos2 = BannData.RPOS(teban);
		int ret = 0;
		int best = 0;
		// i stops at 12 because the cut-off test reads AT_turn[i + 1], which is why AT_turn has a
		// 14th entry.
		for (int i = 0; i <= 12; i++) {
			int xx = bann.getkomanum(pos, AT_turn[i]);
			for (int j = 0; j < xx; j++) {
				int z = bann.getkomap(pos, AT_turn[i], j);
				// Only pieces the other side bears on are scored.
				if (bann.getallkikinum(pos2, z) != 0) {
					ret = Atari2(teban, z, toku);
					if (ret > best) {
						best = ret;
					}
				}
				// 残りの駒ではこれ以上の損にならないので打ち切る
				if (best >= toku[AT_turn[i + 1]]) {
					// Setting i past 12 ends the outer loop as well.
					i = 999;
					break;
				}
			}
		}
		return best;
	}

	/**
	 * 相手の利きがある自駒の取り合いの損得を大きい順にrecvへ格納し、その件数を返す
	 */
	public int GetAtariPoint2(int teban, int[] toku, int[] recv) {
		int pos = BannData.POS(teban);
		int pos2 = BannData.RPOS(teban);
		int ret = 0;
		int num = 0;
		for (int i = 0; i <= 12; i++) {
			int xx = bann.getkomanum(pos, AT_turn[i]);
			for (int j = 0; j < xx; j++) {
				int z = bann.getkomap(pos, AT_turn[i], j);
				if (bann.getallkikinum(pos2, z) != 0) {
					ret = Atari2(teban, z, toku);
					if (ret != 0) {
						recv[num++] = ret;
					}
				}
			}
		}
		if (num > 1) {
			// recv must hold one slot per scored piece; it is sorted largest first.
			IntSortDown(recv, 0, num);
		}
		return num;
	}

	/**
	 * 位置zの駒を取り合った場合の損得を求める
	 */
	private int Atari2(int teban, int z, int[] toku) {
		int pos = BannData.POS(-teban);
		int pos2 = BannData.RPOS(-teban);
		int num = 0;
		int now = 0;
		int min = 0;
		int max = 0;
		if (bann.getallkikinum(pos, z) == 0) {
			return toku[Math.abs(bann.getbann(z))];
		}
		num = 0;
		int xx = bann.getkikinum(pos, z);
		int i;
		for (i = 0; i < xx; i++) {
			// AT2_ex gathers the values of POS(-teban) pieces bearing on z, direct and then via
			// getkikiplace2, sorted ascending; AT2_ex2 starts with the piece on z, followed by the
			// RPOS(-teban) pieces sorted from index 1.
			AT2_ex[num++] = toku[Math.abs(bann.getbann(bann.getkikiplace(pos, z, i)))];
		}
		xx = bann.getkikinum2(pos, z);
		for (i = 0; i < xx; i++) {
			int p = bann.getkikiplace2(pos, z, i);
			// Positions above KANSETU are stored offset by KANSETU, so subtracting restores the
			// square.
			if (p > BannData.KANSETU) {
				p -= BannData.KANSETU;
			}
			AT2_ex[num++] = toku[Math.abs(bann.getbann(p))];
		}
		IntSortUp(AT2_ex, 0, num);
		AT2_ex[num++] = -1;
		num = 0;
		min = AT2_ex2[num++] = toku[Math.abs(bann.getbann(z))];
		xx = bann.getkikinum(pos2, z);
		for (i = 0; i < xx; i++) {
			AT2_ex2[num++] = toku[Math.abs(bann.getbann(bann.getkikiplace(pos2, z, i)))];
		}
		xx = bann.getkikinum2(pos2, z);
		for (i = 0; i < xx; i++) {
			int p = bann.getkikiplace2(pos2, z, i);
			if (p > BannData.KANSETU) {
				p -= BannData.KANSETU;
			}
			AT2_ex2[num++] = toku[Math.abs(bann.getbann(p))];
		}
		IntSortUp(AT2_ex2, 1, num);
		AT2_ex2[num++] = -1;
		// 安い駒から順に取り合い、各段階で取り合いを止める選択を考慮する
		for (num = 0; AT2_ex[num] != -1; num++) {
			// now is the running balance of the exchange, and min and max carry the result if it
			// stops at each step; e.g. AT2_ex2 = {5, 3, -1} and AT2_ex = {1, -1}: now becomes 5,
			// min 5, then now 4; the loop ends and max = min(5, max(0, 4)) = 4.
			max = Math.min(min, Math.max(max, now));
			now += AT2_ex2[num];
			if (AT2_ex2[num + 1] == -1) {
				break;
			}
			min = Math.max(max, Math.min(now, min));
			now -= AT2_ex[num];
		}
		max = Math.min(min, Math.max(max, now));
		return max;
	}

	/** e[index]からe[num-1]までを昇順に並べ替える */
	public static void IntSortUp(int[] e, int index, int num) {
		if (num == 1) {
			return;
		}
		// num is an exclusive end index, not a count, and the inner loop never moves below index.
		for (int i = index + 1; i < num; i++) {
			for (int j = i; j >= index + 1 && e[j - 1] > e[j]; j--) {
				int t = e[j];
				e[j] = e[j - 1];
				e[j - 1] = t;
			}
		}
	}

	/** e[index]からe[num-1]までを降順に並べ替える */
	public static void IntSortDown(int[] e, int index, int num) {
		if (num == 1) {
			return;
		}
		for (int i = index + 1; i < num; i++) {
			for (int j = i; j >= index + 1 && e[j - 1] < e[j]; j--) {
				int t = e[j];
				e[j] = e[j - 1];
				e[j - 1] = t;
			}
		}
	}

}
