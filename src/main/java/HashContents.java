/**
 * 詰将棋探索において，ハッシュを提供します
 */
public class HashContents {
	/** ハッシュのサイズ */
	static public int HASH_SIZE;

	/** ハッシュキーとしての盤面 */
	private BannData bann;

	/** ハッシュキー */
	public long[] hashcodebann;
	/**
	 * Second half of the key: an entry matches only when both hashcodebann and hashcodemoti equal
	 * the probed codes. Every array here is indexed by the same slot.
	 */
	public long[] hashcodemoti;
	/** 詰み、不詰み、手順 */
	public int[] flag;
	/** 詰み手順 */
	public int[] tumi;
	/** 最善手 */
	public int[] bestte;
	/** 玉の逃げ方の数. もしくは詰将棋パーツの優先順位 */
	public int[] enablenum;
	/** 合駒を出現させる駒 */
	public int[] koma;
	/** 局面の探索深さ */
	public int[] depth;
	/** 探索の指定深さ */
	public int[] maxlevel;
	/** 最善手を選んだ時の評価値 */
	public int[] evalvalue;

	/** ハッシュに格納されている要素数を示します */
	private int hashcount;

	/** ハッシュに格納されている要素数を返します */
	public int HashCount() {
		return hashcount;
	}

	/**
	 * コンストラクタ<br>ハッシュの各配列を確保します。
	 * 
	 * @param bann
	 *            ハッシュ作成元となる盤面
	 * @param hashsize
	 *            ハッシュのサイズ
	 */
	public HashContents(BannData bann, int hashsize) {
		this.bann = bann;
		HASH_SIZE = hashsize;

		hashcodebann = new long[HASH_SIZE];
		hashcodemoti = new long[HASH_SIZE];
		flag = new int[HASH_SIZE];
		tumi = new int[HASH_SIZE];
		bestte = new int[HASH_SIZE];
		enablenum = new int[HASH_SIZE];
		koma = new int[HASH_SIZE];
		depth = new int[HASH_SIZE];
		maxlevel = new int[HASH_SIZE];
		evalvalue = new int[HASH_SIZE];
	}

	/** ハッシュの内容を全て消去します */
	public void Reset() {
		// A zero hashcodebann marks a slot as empty for the setters and for GetHashContents, so
		// clearing it frees the slot.
		hashcount = 0;
		for (int i = 0; i < HASH_SIZE; i++) {
			hashcodebann[i] = 0;
			hashcodemoti[i] = 0;
			flag[i] = 0;
			tumi[i] = 0;
			bestte[i] = 0;
			enablenum[i] = 0;
			koma[i] = 0;
			depth[i] = 0;
			maxlevel[i] = 0;
			evalvalue[i] = 0;
		}
	}

	/**
	 * 
	 * @param best
	 *            最善手データ
	 * @param teban
	 *            攻め方か受け方か
	 * @param ldepth
	 *            一人用の深さ
	 * @param value
	 *            評価値
	 * @return 登録できたか、より条件の厳しい局面が既に登録済みならtrue
	 */
	public boolean SetHashContents(BestData best, int teban, int ldepth,
			int value) {

		// The key is read from the board's current hash fields, so the board must already hold the
		// position being stored.
		long code = bann.hashcodebann;
		long codemoti = bann.hashcodemoti;

		// Stores stop once three quarters of the table is used: for HASH_SIZE 1024 the limit is
		// 512 + 256 = 768. Updates to existing keys are refused as well.
		if (hashcount >= (HASH_SIZE >> 1) + (HASH_SIZE >> 2))
			return false;

		// Flipping every bit for teban -1 gives the same position a different key for each side;
		// GetHashContents applies the same flip.
		if (teban == -1)
			code ^= 0xffffffffffffffffL;

		int point;
		for (int i = 0; i < 16; i++) {
			// Linear probing over up to 16 slots; abs is needed because % keeps the sign of a
			// negative code, e.g. code -5 with size 8 gives slot 5, then slot 4.
			point = (int) Math.abs((code + i) % HASH_SIZE);
			// An existing entry for this key with a larger maxlevel, or an equal maxlevel and a
			// smaller depth, is kept and reported as success; a best.maxdepth of 100 or more skips
			// this test.
			if (best.maxdepth < 100 && hashcodebann[point] == code && hashcodemoti[point] == codemoti
					&& (maxlevel[point] > best.maxdepth || (maxlevel[point] == best.maxdepth && depth[point] < ldepth)))
				return true; // すでに該当する局面があり、条件の方がきついため登録不要

			if (hashcodebann[point] == 0 || (hashcodebann[point] == code && hashcodemoti[point] == codemoti)) {
				if (hashcodebann[point] == 0) hashcount++;
				hashcodebann[point] = code;
				hashcodemoti[point] = codemoti;
				// Values come from index ldepth of the BestData arrays; enabnum holds two values
				// per depth, so ldepth * 2 + RPOS(teban) picks this side's one.
				bestte[point] = best.te[ldepth];
				koma[point] = best.koma[ldepth];
				flag[point] = best.flag[ldepth];
				maxlevel[point] = best.maxdepth;
				depth[point] = ldepth;
				tumi[point] = best.tumi[ldepth];
				enablenum[point] = best.enabnum[ldepth * 2 + BannData.RPOS(teban)];
				evalvalue[point] = value;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the matching slot or -1. Pass the unflipped code, since teban -1 is flipped here;
	 * with motiignore true only the board code must match. Only Reset empties a slot, so an empty
	 * slot ends the probe chain.
	 */
	public int GetHashContents(int teban, long code, long codemoti, boolean motiignore) {
		int point;
		if (teban == -1)
			code ^= 0xffffffffffffffffL;
		for (int i = 0; i < 16; i++) {
			point = (int) Math.abs((code + i) % HASH_SIZE);
			if (hashcodebann[point] == code && (hashcodemoti[point] == codemoti || motiignore)) {
				return point;
			} else if (hashcodebann[point] == 0)
				return -1;
		}
		return -1;
	}

	/**
	 * 詰め上がり詰将棋のハッシュを設定します
	 * 
	 * @param teban
	 *            攻め方か受け方の指定
	 * @param te
	 *            登録する手
	 * @param ltumi
	 *            詰みに関する情報
	 * @param lpriority
	 *            詰め上がり詰の優先度
	 * @return 正しくハッシュに登録できたか否か
	 */
	public boolean SetHashContentsTumero(int teban, int te, int ltumi, int lpriority) {

		long code = bann.hashcodebann;
		long codemoti = bann.hashcodemoti;

		if (hashcount >= (HASH_SIZE >> 1) + (HASH_SIZE >> 2))
			return false;

		if (teban == -1)
			code ^= 0xffffffffffffffffL;

		int point;
		for (int i = 0; i < 16; i++) {
			point = (int) Math.abs((code + i) % HASH_SIZE);
			if (hashcodebann[point] == 0 || (hashcodebann[point] == code && hashcodemoti[point] == codemoti)) {
				if (hashcodebann[point] == 0) hashcount++;
				hashcodebann[point] = code;
				hashcodemoti[point] = codemoti;
				bestte[point] = te;
				// maxlevel 0 marks this kind of entry; flag, depth, koma and evalvalue keep
				// whatever the slot held before.
				maxlevel[point] = 0;
				tumi[point] = ltumi;
				enablenum[point] = lpriority;
				return true;
			}
		}
		return false;
	}

	/**
	 * 早詰みに関するハッシュの設定
	 * 
	 * @param teban
	 *            攻め方か、受け方か
	 * @return	正しくハッシュに登録できたか否か
	 */
	public boolean SetHashContentsTumi(int teban, int te, int ltumi) {
		long code = bann.hashcodebann;
		long codemoti = bann.hashcodemoti;

		ltumi = TumeSearch.AddFlagTumi(BannData.POS(teban), ltumi); // 詰みに関するフラグ

		if (hashcount >= (HASH_SIZE >> 1) + (HASH_SIZE >> 2))
			return false;

		if (teban == -1)
			code ^= 0xffffffffffffffffL;

		int point;
		for (int i = 0; i < 16; i++) {
			point = (int) Math.abs((code + i) % HASH_SIZE);
			if (hashcodebann[point] == 0|| (hashcodebann[point] == code && hashcodemoti[point] == codemoti)) {
				if (hashcodebann[point] == 0) hashcount++;
				hashcodebann[point] = code;
				hashcodemoti[point] = codemoti;
				bestte[point] = te;
				maxlevel[point] = 100; // 早詰みの場合、最大ネストレベルは常に最大値をとる
				// tumi is OR-ed in, so bits from an earlier store at this key are kept, while the
				// other setters overwrite tumi.
				tumi[point] |= ltumi;
				return true;
			}
		}
		return false;
	}
}
