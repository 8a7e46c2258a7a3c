/**
 * 詰み用ハッシュデータクラス
 */
public class TumeHashContents {
	/**
	 * Because this field is static, each constructor call resets the size used by every instance.
	 */
	public static int HASH_SIZE = 100000;
	public static long random = 1705808741;
	public long[] hashcodebann;	//盤面のハッシュ値
	public long[] hashcodemoti;	//持ち駒のハッシュ値
	public int[] proof;	//証明数
	private int hashcount;
	//指し手
	public int[] te;
	public TumeHashContents(int hashsize)
	{
		HASH_SIZE = hashsize;
		hashcodebann = new long[HASH_SIZE];
		hashcodemoti = new long[HASH_SIZE];
		proof = new int[HASH_SIZE];
		te= new int[HASH_SIZE];
	}

	/**
	 * テーブルをすべてリセット
	 */
	public void Reset()
	{
		for(int t=0;t<HASH_SIZE;t++){
			hashcodebann[t] = 0;
			hashcodemoti[t] = 0;
			proof[t] = 0;
			te[t] = 0;
		}
		hashcount = 0;
	}

	/**
	 * ハッシュテーブルに値を設定する
	 * @param code 盤面のハッシュ値
	 * @param codemoti 持ち駒のハッシュ値
	 * @param teban 手番
	 * @param lproof 証明数
	 * @param lte 指し手
	 * @return 成功=true 失敗=false(ハッシュ登録数が多過ぎる、または空きが見つからない)
	 */
	public boolean SetHashContents(long code, long codemoti, int teban, int lproof, int lte){
		int i, point = 0;

		// Stores are refused once three quarters of the slots are filled: for HASH_SIZE 100000
		// that is 50000 + 25000 = 75000.
		if(hashcount >= (HASH_SIZE >> 1)+(HASH_SIZE >> 2)) return false;

		// For teban -1, every bit of code is flipped before the XOR with random; GetHashContents
		// repeats these steps so that both methods hit the same slots.
		if(teban == -1){
			code ^= 0xffffffffffffffffl;
		}
		code  ^= random;

		//空きか同じ局面の場所を探す
		for(i=0;i<16;i++){
			point = (int)Math.abs(((code) + i)%HASH_SIZE);
			if(hashcodebann[point] == 0 || (hashcodebann[point] == code && hashcodemoti[point] == codemoti) ) break;
		}

		if(i==16) return false;
		if(hashcodebann[point] == 0) hashcount++;

		hashcodebann[point] = code;
		hashcodemoti[point] = codemoti;
		proof[point] = lproof;
		te[point] = lte;

		return true;
	}

	public int GetHashContents(int teban,long code, long codemoti){
		int i,point = 0;

		if(teban == -1){
			code ^= 0xffffffffffffffffl;
		}
		code  ^= random;

		for(i=0;i<16;i++){
			point = (int)Math.abs(((code) + i)%HASH_SIZE);
			if(hashcodebann[point] == code && hashcodemoti[point] == codemoti) break;
			// An empty slot ends the search early; the result is the slot index, or -1 when
			// nothing matches.
			if(hashcodebann[point] == 0 ) return -1;
		}
		if(i==16) return -1;

		return point;
	}
}
