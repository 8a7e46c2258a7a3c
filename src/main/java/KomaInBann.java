/** 盤上の駒の位置を駒の種類ごとに保持する. */
public class KomaInBann {
	/** 駒の種類ごとの位置 */
	public int[][] komapos;
	/** 駒の種類ごとの数 */
	public int[] komanum = new int[16];

	public KomaInBann() {
		// Sixteen piece kinds, each with room for 32 positions.
		komapos = new int[16][32];
		this.Init();
	}

	/** komanum, komaposのリセット */
	public void Init() {
		int len = komanum.length;
		int i, j;

		for (i = 0; i < len; i++) {
			komanum[i] = 0;
		}

		// Every row has the same length, so row 0's length serves for all.
		len = komapos[0].length;
		for (i = 0; i < 16; i++) {
			for (j = 0; j < len; j++) {
				komapos[i][j] = 0;
			}
		}
	}

}
