/**
 * Buffers rows as parallel arrays. Reset allocates each array with MAX (30000) entries; once rows
 * are filled, Adjust copies the first len of them into arrays of exactly len, so Reset must come
 * first and len must not exceed MAX. MAX is a mutable static, so changing it affects later Reset
 * calls.
 */
public class JyousekiDataSend {
	/** 格納可能な上限 */
	public static int MAX = 30000;

	/** ハッシュ文字列 */
	public String[] hashstr;
	/** 種別 */
	public int[] type;
	/** 次の手 */
	public String[] te;
	/** 手数 */
	public int[] m;
	/** トータル回数 */
	public int[] t;

	/** 初期化を実行する（MAX分土台を確保） */
	public void Reset() {
		hashstr = new String[MAX];
		type = new int[MAX];
		te = new String[MAX];
		m = new int[MAX];
		t = new int[MAX];
	}

	/**
	 * 必要分だけ調整する
	 * 
	 * @param len
	 *            データの件数
	 */
	public void Adjust(int len) {
		String[] resize_hashstr;
		String[] resize_te;
		int[] resize_type;
		int[] resize_m;
		int[] resize_t;

		resize_hashstr = new String[len];
		resize_te = new String[len];
		resize_type = new int[len];
		resize_m = new int[len];
		resize_t = new int[len];
		for (int i = 0; i < len; i++) {
			resize_hashstr[i] = hashstr[i];
			resize_type[i] = type[i];
			resize_te[i] = te[i];
			resize_m[i] = m[i];
			resize_t[i] = t[i];
		}
		hashstr = resize_hashstr;
		type = resize_type;
		te = resize_te;
		m = resize_m;
		t = resize_t;
	}
}
