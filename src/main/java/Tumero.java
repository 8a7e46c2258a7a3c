
//10手の判定用クラス

public class Tumero
{
	/**
	 * Sentinel proof count meaning "no bound found". It starts every get_proof minimum and is
	 * stored for refuted lines.
	 */
	static private int MAX_PROOF = 100;

	private BannData bann;
	private Search   search;
	private Debug    debug;
	private HashCode h;
	private BestData tume, route;
	private Sasite[] sasite;

	private int m_proof;		/*詰めの手数*/
	private long start_time;
	private int max_limit;		/*限界算出時間*/
	private int max_proof;		/*限界詰の手数*/

	/**
	 * Offsets from the enemy king's square to its eight neighbours on the board's one-dimensional
	 * square numbering.
	 */
	private int angle[] = {-1, -11, 9, -10, 10, 1, -9, 11};    //周辺の喉元

	/**
	 * limit is compared against elapsed System.currentTimeMillis, so it is in milliseconds. proof
	 * caps the deepening loop in ThinkTumero.
	 */
	public void setParam(int limit, int proof)
	{
		//タイムアウトのパラメータを設定する。
		max_limit = limit;
		max_proof = proof;
	}

	public Tumero(BannData _bann, Search _search, Debug _debug)
	{
		bann = _bann;
		search = _search;
		debug = _debug;
		tume = new BestData();
		route = new BestData();
		h = new HashCode();

		max_limit = 0;
		max_proof = 0;

		// The move-list array is shared with the Search object rather than allocated here, so
		// depth-indexed lists are reused across both searches.
		sasite = _search.sasite;
	}

	public void ThinkTumero(BestData best, int teban)           //単独の王手を対象とする詰み探索。
	{

		boolean ret = false;

		// No threat search is done when the side to move is already in check.
		if(bann.IsOute(teban)) return;

		for(int i=0; i<16; i++)	{sasite[i].index = 1; sasite[i].Reset();}//初期化しておく
		search.tume.TumeSearchMyKing(best, teban, 0);
		tume.tumi[0] = best.tumi[0];
		start_time = System.currentTimeMillis();

		// Iterative deepening: each pass reruns the search with one more allowed proof step. It
		// stops on the first success or when the time budget is spent.
		for(m_proof = 1; m_proof<=max_proof; m_proof++)		//手数を増やす。
		{
			ret = TumeroRecursiveAttack(teban, 0);
			if(ret ||											//詰みが見つかったら終了。
			   System.currentTimeMillis() - start_time >= max_limit) break;		//時間を超えたら強制終了。
		}
	}


	private boolean TumeroRecursiveAttack(int teban, int depth)
	{
	  int  te=0;
	  boolean around=false, istumi=false;
	  Sasite lsasite = sasite[depth];
	  int bestte = 0;

		// Depth budget exhausted. put_proof is reported upward as the proof reached, so the
		// parent's minimum reflects the cutoff.
		if(tume.put_proof[depth] >= m_proof) {tume.get_proof[depth] = tume.put_proof[depth];return false;}	//限界の手数に達していたので終了
		if(depth > 10) {tume.get_proof[depth] = tume.put_proof[depth]; return false;}	//一旦10手以上でも強制的に終了

		lsasite.index++;
		bann.getkomap(BannData.RPOS(teban), BannData.OU, 0);	//玉の位置を取得
		tume.get_proof[depth] = MAX_PROOF;
		lsasite.num = 0;
		lsasite.allnum = 0;	//ここで初期化する

		search.make.MakeAllSasite(teban, lsasite);						//攻め方の全指し手を生成

		for(int i=0; i<lsasite.allnum; i++)
		{
			te = lsasite.te[i];
			route.te[depth] = te;
			h.code = bann.hashcodebann; h.codemoti = bann.hashcodemoti;
			// Builds the hash of the position after te without playing it, so known positions can
			// be skipped before the legality test.
			bann.ChangeHashCode(h, teban, te, bann.getbann(BannData.OXY(te)), bann.getbann(BannData.NXY(te)));
			// Looked up for -teban because the opponent is to move after te.
			int ihash = search.hash.GetHashContents(-teban, h.code, h.codemoti, false);
			if(ihash != -1)                                                //登録済みの局面を発見。
			{                                                              //無駄な手順を省略
				// Already explored to at least the current budget. Its bound is folded in, and the
				// move is skipped.
				if(search.hash.enablenum[ihash] >= m_proof)
				{
					tume.get_proof[depth] = Math.min(tume.get_proof[depth],search.hash.enablenum[ihash]);
					continue;
				}
				else if(TumeSearch.GetFlagIsTumi(BannData.POS(-teban), search.hash.tumi[ihash])) continue;
			}

			if(bann.IsEnable(teban, te, true))
			{
				// The update-kiki record must be cleared before Susumeru, so that IsAround sees
				// only squares whose attacks this move changed.
				bann.ResetUpdateKiki();
				bann.Susumeru(teban, te);
				around = IsAround(teban);
			  // Only moves that leave the attacker's own king out of check and reach the enemy
			  // king or its neighbours are tried as threats.
			  if(!bann.IsOute(teban) && around)
			  {
				debug.EditNaibu(0, lsasite.te[i], 0, 0, depth);
				// The child inherits the parent's flags with the per-search markers stripped, so
				// earlier searches are not treated as done in the new position.
				tume.tumi[depth+1] = tume.tumi[depth];    //前段階の情報を継承
				tume.tumi[depth+1] = TumeSearch.RemoveFlagSearched(tume.tumi[depth+1]);
				tume.tumi[depth+1] = TumeSearch.RemoveFlagSearchedMyKing(tume.tumi[depth+1]);
				tume.tumi[depth+1] = TumeSearch.RemoveFlagNonLogSearch(tume.tumi[depth+1]);
				tume.tumi[depth+1] = TumeSearch.RemoveFlagSearchMyKing(tume.tumi[depth+1]);
				tume.put_proof[depth+1] = tume.put_proof[depth];
				istumi = TumeroRecursiveDefense(-teban, depth+1);
			    bann.Modosu();
				debug.EditNaibu(5, lsasite.te[i], tume.get_proof[depth+1], 0, depth);
				tume.get_proof[depth] = Math.min(tume.get_proof[depth],tume.get_proof[depth+1]);
				tume.tumicount[depth] = tume.tumicount[depth+1];
				if(istumi) break;
			  }
			  else           //詰みでなかったので履歴を記録。
			  {
				// Runs before Modosu, while the rejected move is still on the board, and records
				// it as unproven with MAX_PROOF.
				search.hash.SetHashContentsTumero(-teban, 0, 0, MAX_PROOF);
				bann.Modosu();
			  }
			}
		}
		if(istumi)
		{
			// te still holds the move that caused the break. With no success, bestte stays 0.
			bestte = te;
			debug.EditNaibu(31, 0, 0, 0, depth);
		}

		search.hash.SetHashContentsTumero(teban, bestte, 0, tume.get_proof[depth]);
		return istumi;
	}

	private boolean TumeroRecursiveDefense(int teban, int depth)
	{
	  boolean istumi=true;
	  int  	  te=0, ncount=0;
	  Sasite  lsasite = sasite[depth];

		// A timed-out defence returns false, so an unfinished line is never reported as a forced
		// mate.
		if(System.currentTimeMillis() - start_time >= max_limit) return false;	//時間を超えたら強制終了。
		lsasite.num = 0;
		lsasite.allnum = 0;
		lsasite.index++;
		MakeSasite(lsasite, teban);

		// If the defender can itself mate the attacker, there is no threat. Clearing the list
		// makes the loop below try nothing.
		if(!bann.IsOute(teban) && IsTumiAttackKing(teban, depth))
		{
			istumi = false;
			lsasite.num = 0;
			lsasite.allnum = 0;
			tume.te[depth] = 0;
			tume.get_proof[depth] = MAX_PROOF;
		}

		// route.te[depth-1] is the attacking move just played, so its destination is the square a
		// capture would hit.
		int plus_proof = GetEscapeNum(lsasite, teban, depth);
		for(int i=0; i<lsasite.num; i++)
		{
			te = lsasite.te[i];
			route.te[depth] = te;
			if(bann.IsEnable(teban, te, true))
			{
				debug.EditNaibu(0, lsasite.te[i], 0, 0, depth);
				bann.Susumeru(teban, te);
				if(!bann.IsOute(teban) && !bann.IsOute(-teban))	//双方王手していないことを確認
				{
					ncount++;
					tume.tumi[depth+1] = tume.tumi[depth];    //前段階の情報を継承
					tume.tumi[depth+1] = TumeSearch.RemoveFlagSearched(tume.tumi[depth+1]);
					tume.tumi[depth+1] = TumeSearch.RemoveFlagSearchedMyKing(tume.tumi[depth+1]);
					tume.tumi[depth+1] = TumeSearch.RemoveFlagNonLogSearch(tume.tumi[depth+1]);
					tume.tumi[depth+1] = TumeSearch.RemoveFlagSearchMyKing(tume.tumi[depth+1]);
					tume.put_proof[depth+1] = tume.put_proof[depth] + plus_proof;
					if(!IsTumi(-teban, depth))
					{
						// Te 0 is the pass added by MakeSasite. If passing still leaves no mate
						// for the attacker, the threat is not real.
						if(te==0) {istumi = false;tume.get_proof[depth] = MAX_PROOF;}	//パスの手
						else
						{
							istumi = TumeroRecursiveAttack(-teban, depth+1);
							tume.get_proof[depth] = tume.get_proof[depth+1];
						}
					}
					tume.tumicount[depth] = tume.tumicount[depth+1];
					bann.Modosu();
				 	debug.EditNaibu(5, lsasite.te[i], tume.get_proof[depth+1], 0, depth);

					if(!istumi) break;
					// Each refuted escape lowers later increments. Three escapes give 3, then 2,
					// then 1, never below 1.
					if((lsasite.flag[i] & 0x10) != 0) plus_proof = Math.max(plus_proof-1, 1);		//逃げ手ならプルーフ加算を減らす。
				}
				else bann.Modosu();
			}
		}
		// A defence with no quiet legal reply is not counted as proved.
		if(ncount == 0 && istumi) istumi = false;

		search.hash.SetHashContentsTumero(teban, te, tume.tumi[depth],  tume.get_proof[depth]);
		return istumi;
	}


	/**
	 * When not in check, a pass is offered along with all moves. Captures are ranked 9999 and king
	 * moves 9998; a capturing king move gets 9998 because it is assigned second. The list is
	 * sorted in descending order.
	 */
	private void MakeSasite(Sasite lsasite, int teban)
	{
	  int te;

		if(!bann.IsOute(teban))
		{
			lsasite.Add(0, 0, Sasite.MAX_PRIOR);
			search.make.MakeAllSasite(teban, lsasite);
			for(int i=0; i<lsasite.num; i++)
			{
				te = lsasite.te[i];
				if(bann.getbann(BannData.NXY(te))!=0) lsasite.priority[i] = 9999;
				if(Math.abs(bann.getbann(BannData.OXY(te))) == BannData.OU) lsasite.priority[i] = 9998;
			}
			lsasite.PrioritySortDown();
			return;
		}
		// In check, only the defence generator's replies are used.
		search.makedef.Make(teban, lsasite);
	}


	private boolean IsAround(int teban)                     //相手玉の周囲に利きが及ぶ手か判定する。
	{
	int opos;

		opos = bann.getkomap(BannData.POS(-teban), BannData.OU, 0);
		// Giving check already counts as reaching the king.
		if(bann.IsOute(-teban)) return true;
		for(int j=0; j<8; j++)
		{
			if(bann.isbangai(opos + angle[j]) &&
			   bann.GetUpdateKiki(opos + angle[j]) != 0) return true;
		}

		return false;
	}

	//詰の判定
	private boolean IsTumi(int teban, int depth)
	{
		// A hashed position is trusted as stored. Only positions not in the hash run the mate
		// search, and a hit without the mate flag returns false.
		int ihash = search.hash.GetHashContents(teban, bann.hashcodebann, bann.hashcodemoti, false);

		if(ihash != -1)                                                //登録済みの局面を発見。
		{
			if(TumeSearch.GetFlagIsTumi(BannData.POS(teban), search.hash.tumi[ihash]))
			{
				tume.tumicount[depth]++;
				return true;
			}
		}
		else if(search.tume.TumeSearchInTumero(tume, teban, depth)) 	//局面情報を記憶しながら保つためにインデックスで渡し
		{                                                               //ルーチン内部で参照させる。
			tume.tumicount[depth]++;
			return true;
		}
		return false;
	}
	//逆に相手玉を詰ませられるかの判定
	private boolean IsTumiAttackKing(int teban, int depth)
	{
		int ihash = search.hash.GetHashContents(teban, bann.hashcodebann, bann.hashcodemoti, false);

		if(ihash != -1)                                                //登録済みの局面を発見。
		{
			if(TumeSearch.GetFlagIsTumi(BannData.POS(teban), search.hash.tumi[ihash]))
				return true;
		}
		else if(search.tume.TumeSearchInTumero(tume, teban, depth)) //局面情報を記憶しながら保つためにインデックスで渡し
	    {                                                               //ルーチン内部で参照させる。
			// Marks the position as searched and writes the mate-index field back into the same
			// flag word.
			tume.tumi[depth] = TumeSearch.AddFlagLogSearch(BannData.POS(teban), tume.tumi[depth]);    //フラグを記録
			tume.tumi[depth] = TumeSearch.AddFlagTumeIndex(BannData.POS(teban), tume.tumi[depth], TumeSearch.GetFlagTumeIndex(BannData.POS(teban), tume.tumi[depth]));
			return true;
		}
		return false;
	}

	private int GetEscapeNum(Sasite lsasite, int teban, int depth)
	{
	int ret=0, te;

		// King moves and captures of the last attacking piece are flagged 0x10. The count is at
		// least 1, so plus_proof never drops to zero.
		for(int i=0; i<lsasite.num; i++)
		{
			te = lsasite.te[i];
			if(Math.abs(bann.getbann(BannData.OXY(te))) == BannData.OU ||
			   BannData.NXY(route.te[depth-1]) == BannData.NXY(te))
			{ ret++; lsasite.flag[i] |= 0x10;}
		}
		return Math.max(1, ret);
	}



}
