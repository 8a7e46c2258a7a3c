/**
 * 評価関数の学習（Bonanza Method）
 * 読み込んだ棋譜の各局面で全合法手をEvalStudyで評価し、棋譜の手より高く評価した手があれば
 * 棋譜の手が上になるように重みを動かす
 */
public class BonanzaMethod {
	private static final double RATE = 0.1;	//学習率
	private BannData bann;
	private KihuList kihu;
	private Search search;

	public BonanzaMethod(BannData bann, KihuList kihu, Search search) {
		this.bann = bann;
		this.kihu = kihu;
		this.search = search;
	}

	public void Study() {
		// Remembered so the displayed position can be restored after the pass; the Direct(now-1)
		// call at the end does that.
		int now = kihu.nowtesuu;
		int ok = 0, ng = 0;
		Sasite sa = new Sasite();
		kihu.First();
		while (kihu.nowtesuu < kihu.maxtesuu) {
			int teban = kihu.teban;
			// The record's next move; a 0 entry or a move that IsEnable rejects ends the pass at
			// that point.
			int kihute = kihu.kihu[kihu.nowtesuu + 1];
			if (kihute == 0 || !bann.IsEnable(teban, kihute, true)) break;
			bann.Susumeru(teban, kihute);
			// Features and score are taken after the record move, which is then undone;
			// multiplying by teban makes a larger value better for the side to move.
			int[] good = search.evalst.Feature();
			int value = search.evalst.Eval(teban) * teban;
			bann.Modosu();

			sa.num = 0;
			sa.allnum = 0;
			search.make.MakeAllSasite(teban, sa);
			int better = 0, legal = 0;
			for (int i = 0; i < sa.num; i++) {
				// The record move itself is not compared, and moves that leave the mover in check
				// are not counted as legal.
				if (sa.te[i] == kihute) continue;
				bann.Susumeru(teban, sa.te[i]);
				if (!bann.IsOute(teban)) {
					legal++;
					// 棋譜の手より高く評価した手
					if (search.evalst.Eval(teban) * teban > value) {
						better++;
						// Each better-scoring move pulls the weights toward the record move's
						// features; the teban factor flips the direction for the second player,
						// whose scores are negated.
						search.evalst.Learn(good, search.evalst.Feature(), RATE * teban);
					}
				}
				bann.Modosu();
			}
			if (better == 0) ok++;
			else ng++;
			// legal+1 adds the record move to the count of legal moves.
			System.out.printf("%3d: %s %d/%d\n", kihu.nowtesuu + 1, kihu.kihucsa[kihu.nowtesuu + 1], better, legal + 1);
			kihu.Next();
		}
		// ok counts positions where no move outscored the record move; the guard prints 0 % when
		// no position was processed.
		System.out.printf("%d/%d %d %%\n", ok, ng + ok, (ok + ng) == 0 ? 0 : 100 * ok / (ok + ng));
		kihu.Direct(now - 1);
	}
}
