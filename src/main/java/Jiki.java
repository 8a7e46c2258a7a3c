/**
 * その局面に時駒が存在するかどうかを保持する。
 */
public class Jiki {

	/***** クラス変数 */
	/** 盤 */
	public BannData bann;

	/** 時駒が存在するかどうか (0:存在しない、1:存在する) */
	public int		jiki;

	/** 飛角の存在数 */
	public int		exist;

	/**
	 * 持ち駒の種類。
	 */
	private int[]	data	= { BannData.FU, BannData.KY, BannData.KE, BannData.GI, BannData.KI, BannData.KA, BannData.HI };

	/** 初期化を行う */
	Jiki(BannData bann) {
		jiki = 0;
		exist = 0;
		this.bann = bann;
	}

	/** 状態のリセットを行う */
	public void Reset() {
		// JikiHantei only ever sets jiki to 1, so Reset is needed before judging a new position.
		jiki = 0;
		exist = 0;
	}

	/**
	 * 時駒が存在するかを取得する。<br>
	 * ０：存在しない、１なら存在する
	 * 
	 * @return 時駒の有無
	 */
	public int GetJiki() {
		return jiki;
	}

	/** 時駒を判定する */
	public void JikiHantei() {
		// motinum counts kinds held, not pieces, and is not reset between the two sides, so the
		// second side's count adds to the first's.
		int motinum = 0;
		int j, i;

		// 攻め方・受け方の持ち駒の判定を行う。その枚数が3枚以上か、飛角が2枚の場合時駒が存在する可能性を持つ。
		for (j = 0; j <= 1; j++) {
			// Starting at 1 skips data[0], so pawns are never counted.
			for (i = 1; i < 7; i++) {
				if (bann.getmotidata(j, data[i]) > 0)
					motinum++;
			}
			if (motinum >= 3)
				jiki = 1;
		}

		// 飛角の存在チェック
		exist = 0;
		// abs folds both sides together, so bishops and rooks of either side, promoted or not, add
		// to exist.
		for (i = 11; i <= 99; i++) {
			int koma = Math.abs(bann.getbann(i));
			if (koma == BannData.KA || koma == BannData.HI || koma == BannData.UM || koma == BannData.RY) {
				exist++;
			}
		}

		// 飛角が２枚の場合、時駒が存在する可能性を持つ。
		if (exist == 2)
			jiki = 1;
	}

}
