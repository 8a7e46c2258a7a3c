/**
 * Searches for forced mates by iterative deepening over a proof bound, where even recursion depths
 * are the attacker's checking moves and odd depths are the defender's replies. Entry points such
 * as TumeSearchRoot, TumeSearchNonLog, TumeSearchMyKing and TumeSearchCom set time and proof
 * limits and call TumeSearchMain or TumeSearchRecursive. These play moves on the shared board,
 * undo them before returning, and cache proof numbers and best moves in tumehash. After a mate,
 * SetTumeLogRecursive records the attacker's moves of the mating tree into a troot slot. The
 * static flag helpers pack that slot number and status bits into BestData.tumi ints, so
 * TumeSearchUseLog can later replay the slot. Init must run before a fresh search because it
 * clears per-depth state, the hash and the slot counter.
 */
public class TumeSearch {
	public static final int MAX_PROOF = 100;
	public static final int TUMEMAX_DEPTH = 48;
	public static final int INT_MAX = Integer.MAX_VALUE;
	//定義
	public static final int TUME_MYKING = 0;
	public static final int TUME_NONLOG = 1;

	//ログ最大数
	public static int MAX_LOGSIZE = 1024;

	private BannData bann;
	private MakeDef makedef;
	private MakeOute makeatk;
	private TumeData tume;
	/**
	 * Cache of proof numbers and best moves keyed by board hash and side; only Init resets it, so
	 * searches with isinit false reuse entries from earlier calls.
	 */
	private TumeHashContents tumehash;
	private Debug debug;
	private Search search;
	//局面図配列
	public TumeLog [] troot;
    /**
     * Proof bound z at which the last TumeSearchMain found a mate, and the Debug.kyokumen count at
     * that moment.
     */
    public int ans_proof;
    public int ans_kyokumennum;

	/**
	 * One move list per recursion depth, reused by every node visited at that depth; attack nodes
	 * stop at depth 46, so depth+1 stays inside the 48 entries.
	 */
	private Sasite[] sasite;
	/**
	 * nanoTime taken at the start of the current search; every time check compares the elapsed
	 * value against limit.
	 */
	private long start_time;
	/**
	 * troot slot being written or replayed; -1 makes the next TumeSearchMain with logrec open
	 * tumeindex as a new slot.
	 */
	private int logindex;

	/**
	 * When true, a successful TumeSearchMain records the mating tree. When logsearch is true,
	 * attack nodes take their moves from the log and TumeSearchMain runs one pass at maxproof.
	 */
	private boolean logrec;
	private boolean logsearch;

	/**
	 * Next free troot slot; Init sets it to 1, so a slot number of 0 in the flag bits means no log
	 * is stored.
	 */
	public int tumeindex;
	public int tumekyokumen;
	/**
	 * Time budget, msec times mul; with mul 1000000 it is in nanoseconds, matching
	 * System.nanoTime.
	 */
	public long limit;
	public long mul;
	/**
	 * Time spent in TumeSearchMain since the last Init; once it exceeds twice maxsumtime,
	 * TumeSearchMain returns 0 without searching.
	 */
	public long sumtime;
	public long maxsumtime;
	private Sasite sasiter;

	/**
	 * Limits used by TumeSearchNonLog for depths below 10: maximum proof bound and milliseconds,
	 * both 0 at depth 0.
	 */
	private int limitdepth[] ={ 0,10,10,10,7,4,4,3,3,3,3,3};
	private int limittime[] = {0,6 ,4 ,3,3,1,1,1,1,1,1,1};
	//角度
	private int angle[] ={ 9,-1,-11,10,-10,11,1,-9};
	private int escape_angle[] = {1,2,4,8,16,32,64,128};

	//コンストラクタ
	TumeSearch(BannData bann,Debug debug,Search search,int hashsize,int logsize){
		// MAX_LOGSIZE is static, so the logsize from the latest constructed instance drives every
		// later log check, while this troot keeps the length allocated here.
		this.bann = bann;
		this.debug = debug;
		this.search = search;
		MAX_LOGSIZE =logsize;
		makedef = new MakeDef(bann);
		makeatk = new MakeOute(bann);
		tume = new TumeData();
		tumehash = new TumeHashContents(hashsize);
		troot = new TumeLog[MAX_LOGSIZE];
		sasite = new Sasite[TUMEMAX_DEPTH];
		sasiter  = new Sasite();
		int i;
		for(i = 0; i < TUMEMAX_DEPTH; i++){
			sasite[i] = new Sasite();
			tume.get_proof[i] = 0;
			tume.put_proof[i] = 0;
			tume.te[i] = 0;
		}
		for(i = 0; i < MAX_LOGSIZE; i++)
			troot[i] = new TumeLog();
	}

	public void setParam(long mul,long maxsumtime){
		// maxsumtime is stored already scaled: mul 1000000 and 3000 give 3000000000.
		this.mul = mul;
		this.maxsumtime = maxsumtime * mul;
	}
	//詰みまでの経過によって投了する
	private int EvalTumeRoute(){
		// Replays the cached line from tumehash for side 1 until mate, counting plies in tesuu
		// and, in noson, the attacker moves whose Atari flag has no 0xa bits. It then undoes all
		// count moves and grades the line; a missing entry or an illegal stored move yields -999.
		int teban = 1;
		int eval = 0;
		//手数カウント
		int count = 0,tesuu = 0;
		int ihash;
		int te;
		int noson = 0,i;
		int ret = -999;
		MakeAll make = new MakeAll(bann);
		int rd;
		int th;
		int flag;

		do{
			ihash = tumehash.GetHashContents(teban, bann.hashcodebann, bann.hashcodemoti);
			//エラー、局面が見つからない
			if(ihash == -1){
				eval = -1;break;
			}
			te = tumehash.te[ihash];
			if(bann.IsEnable(teban, te, true) == false){
				eval = -1;break;
			}
			if(teban == 1){
				make.Atari(teban, te);
				flag = make.tempflag;
				//タダ捨てや駒損の手でないとき
				if((flag & 0xa) == 0)
					noson += 1;
			}
			//前進する
			bann.Susumeru(teban, te);
			teban *= -1;
			count += 1;
			tesuu += 1;
		}while(bann.IsTumi(teban)==false);

		//前進したのを戻す
		for(i = 0; i < count; i++)
			bann.Modosu();
		//エラーチェック
		if(eval == -1)
			return -999;

		// Grading example: 7 plies with noson 3 give th = 7/2+1 = 4, and 3 < 4 returns 1; with
		// noson 4 no branch matches and -999 stays. Nine plies split between 2 and 1 on the random
		// rd, and 3 plies return 0 or -1.
		th = tesuu / 2+1;
		rd = (int)(Math.random()*100);

		//評価処理
		if(tesuu > 13)
			ret = -999;
		else if((tesuu == 11 || (tesuu == 9 && rd > 50)) && noson < th)
			ret = 2;
		else if((tesuu == 7 || (tesuu == 9 && rd <= 50)) && noson < th)
			ret = 1;
		else if((tesuu == 5 || (tesuu == 3 && rd > 50)) && noson < th)
			ret = 0;
		else if(tesuu == 1 || tesuu == 3)
			ret = -1;

		return ret;
	}
	//詰み初期化
	public void Init(){
		// Clears per-depth move counts and proof state, empties tumehash, resets the Debug
		// counters and restarts slot numbering at 1; troot contents stay until a slot is reopened.
		int i;
		for(i = 0; i < TUMEMAX_DEPTH; i++){
			sasite[i].allnum = 0;
			tume.get_proof[i] = 0;
			tume.put_proof[i] = 0;
			tume.te[i] = 0;
			tume.depth[i] = 0;
		}

		tumehash.Reset();
		Debug.kyokumen = 0;
		Debug.kyokumen2 = 0;
		tumeindex = 1;
		//ログ探索を解除
		logsearch = false;
		//初期化
		sumtime = 0;
	}

	//詰みのための候補手を設定
	public int TumeSearchRoot(int teban,BestData best){
		// Returns 1 with the mating move in best.te[0] when teban, not in check, has a mate;
		// returns 2 with the move in best.te[0] when exactly one evasion avoids mate; otherwise 0.
		// thinklevel picks the proof bound 3, 7 or 30.
		int ret = 0;
		int maxproof = 0;
		int rest_time = 0;
		int alive_num = 0,alive_te = 0;
		boolean retlog = false;
		logrec = true;
		logsearch = false;

		//詰みの最大手数をセット
		//詰み探索時間をセット
		if(search.thinklevel == 0){
			maxproof = 3;
			rest_time = 500;
		}
		else if(search.thinklevel == 1){
			maxproof = 7;
			rest_time = 500;
		}
		else{
			maxproof = 30;
			rest_time = 500;
		}

		//自玉が王手されていない時
		if(bann.IsOute(teban)==false){
			// isinit true resets tumehash and slot numbering before this search.
			ret = TumeSearchMain(teban,rest_time,maxproof,true,false,null);
			//詰みがある場合は格納
			if (ret != 0) {
				best.te[0] = ret;
				return 1;
			}
		}
		else {
			// While in check, each generated defence is played; those still leaving teban in check
			// are undone at once, and each other one gets an opponent mate search with an equal
			// share of the 500 ms.
			sasiter.num = 0;
			sasiter.allnum = 0;
			makedef.Make(teban, sasiter);
			// num is zero only when makedef generated nothing; then the loop, and its division by
			// num, never run.
			int num = sasiter.num;
			for(int i = 0;i < num;i++){
				int te = sasiter.te[i];
				bann.Susumeru(teban, te);
				if(bann.IsOute(teban))
					bann.Modosu();
				else{
					//逃げた後の局面で相手側の詰み探索をかける
					teban *= -1;
					ret = TumeSearchMain(teban,rest_time/num,maxproof,true,false,null);
					teban *= -1;
					if(ret == 0){
						alive_num += 1;
						alive_te = te;
					}
				    //詰みが最初に見つかったログを保持
					//相手玉の詰みをここで詰む場合、フラグをつける
					logindex = -1;
					if(retlog == false){
						ret = TumeSearchMain(teban,500,maxproof,true,false,null);
						if(ret != 0){
							retlog = true;
							best.tumi[0] = AddFlagLogSearch(BannData.POS(teban), best.tumi[0]);
						    best.tumi[0] = AddFlagTumeIndex(BannData.POS(teban), best.tumi[0], tumeindex++);
						}
					}
					// The undo follows both searches, so both see the position after the evasion.
					bann.Modosu();
				}
			}
			//詰まされない手が1つしかなければ、その手を選択
			if (alive_num == 1) {
				best.te[0] = alive_te;
				return 2;
			}
		}
		return 0;
	}
	//詰み探索
	//局面は変化しない
	public int TumeSearchDebug(int teban,int msec,int mode){
		// Runs up to 31 deepening passes, recording tumicount per pass. A found mate is graded by
		// EvalTumeRoute; with no mate, all passes ran, and 10 is returned when pass 5 counted more
		// than 2 mates, else -999.
		boolean ret = false;
		int iret = -999;
		int z;
		int[] carray = new int[64];

		setParam(1000000,msec);
		limit = msec * mul;
		start_time = System.nanoTime();

		//初期化
		Init();
		tume.tumicount[0] = 0;
		//反復深化探索
		for(z = 0; z <= 30; z++){
			tume.limit_proof[0] = z;
			tume.te[0] = 0;

			tume.get_proof[0] = 0;
			tume.put_proof[0] = 0;
			//詰みの認識条件
			ret = TumeSearchRecursive(0,teban);
			carray[z] = tume.tumicount[0];
			//詰みが見つかったら終了
			if(ret == true)
				break;
		}
		//詰みが見つからなかった場合
		if(ret == false){
			if(carray[5] > 2)
				iret = 10;
		}
		else iret = EvalTumeRoute();

		return iret;
	}
	/**
	 * Returns the attacker's first mating move tume.te[0], or 0 for none. Pass z searches from
	 * depth 0 with bound z, so the first successful pass gives the smallest bound, kept in
	 * ans_proof; with logrec set the mating tree is then logged into troot[logindex].
	 */
	public int TumeSearchMain(int teban,int msec,int maxproof,boolean isinit,boolean don,int []ans){
		boolean ret = false;
		int z;

		//詰み探索の時間が二倍を超えたら終了
		if(sumtime > maxsumtime * 2)
			return 0;

		// Changes the static TumeHashContents.random before each search.
		TumeHashContents.random *= 27;
		// limit below is msec times mul, so with mul 1000000 a 500 ms request becomes 500000000 ns
		// counted from here.
		start_time = System.nanoTime();

		//設定
		limit = msec * mul;
		//引数から詰みを初期化するか
		if(isinit == true){
			Init();
			//デバッグするか
			if(don)
				debug.Init(false);
		}
		//ログ記録の開始位置を設定
		if(logrec == true && logindex == -1){
			// A slot opens only when logindex is -1; callers later compare logindex with tumeindex
			// to learn whether this call opened one.
			logindex = tumeindex;
			troot[logindex].num = 0;
		}

		tume.tumicount[0] = 0;
		//反復深化探索
		for(z = 0; z <= maxproof; z++){
			//ログ探索ではmaxproofだけ行う
			if(logsearch)z = maxproof;

			// Every pass starts the root with no stored move, zero proof counters and no forced
			// extension.
			tume.limit_proof[0] = z;
			tume.te[0] = 0;
			tume.get_proof[0] = 0;
			tume.put_proof[0] = 0;
			tume.is_extend_force[0] = false;

			//詰みの認識条件
			ret = TumeSearchRecursive(0,teban);

			//詰みが見つかったら終了
			if(ret == true || logsearch)
				break;
		}

		sumtime += System.nanoTime() - start_time;
		//デバッグする場合
		if(don)debug.Update(0);
		//詰み認識された場合
		if(ret == true){
			// z is the successful pass's bound; when logsearch ended the loop it equals maxproof.
			ans_proof = z;
			ans_kyokumennum = Debug.kyokumen;

			// ans receives the attacker's first move and the defender's chosen reply.
			if(ans != null){
				ans[0] = tume.te[0];
				ans[1] = tume.te[1];
			}

			int iret = tume.te[0];
			//ログレックをする場合
			if(logrec){
				// Zeroing the root codes makes logged codes path-relative: each child code is
				// built from its parent's by ChangeHashCode, the same way TumeSearchRecursive
				// fills tume.h, so FetchFromLog can match them.
				tume.h[0].code = 0;
				tume.h[0].codemoti = 0;
				//ログレック開始
				SetTumeLogRecursive(teban,0);
			}
			return iret;
		}
		else return 0;
	}

	//com用
	public boolean TumeSearchCom(int teban,Fetch fetch, int proof,boolean isjava) {
		// Starts at depth 1, an odd depth, so the root is a defending node for teban: true means
		// every legal reply of teban is mated within the bound. fetch.te gets tume.te[1] in either
		// case.
		boolean ret = false;
		int z;

		//設定
		if(isjava){
			// The Java path scales to nanoseconds with a 5000 ms limit; the other path uses mul 1,
			// so limit is 3000 raw units.
			setParam(1000000, 3000);
			limit = 5000 * mul;
		}
		else{
			setParam(1,3000);
			limit = 3000 * mul;
		}
		//comの時間はハードコード
		start_time = System.nanoTime();
		//初期化
		Init();
		//反復深化探索
		for (z = 0; z <= proof; z++) {
			// Unlike TumeSearchMain, tume.te[1] is not cleared between passes, and the loop also
			// stops once the time limit has passed.
			tume.limit_proof[1] = z;
			tume.get_proof[1] = 0;
			tume.put_proof[1] = 0;
			tume.is_extend_force[1] = false;
			//詰みの認識条件
			ret = TumeSearchRecursive(1, teban);
			//詰みが見つかったら終了
			if (ret == true)
				break;
			//時間切れで終了
			if (System.nanoTime() - start_time >= limit)
				break;
		}
		fetch.te = tume.te[1] ;
		return ret;
	}

	//詰みを有無を判定
	public boolean TumeSearchRecursive(int depth,int teban){
		// Returns true when this position is proven mate within the current bound. An attack node
		// needs one mating check, while a defence node needs every legal reply mated, so istumi
		// starts true there. A defender with no legal reply is mated unless the last check was a
		// drop. For unproven nodes get_proof[depth] receives the estimated remaining proof.
		int te = 0;
		int prior = 0;
		//攻め手の対応
		boolean isattack = (depth % 2)== 0? true:false;
		Sasite lsasite = sasite[depth];

		boolean term = true;
		boolean istumi = !isattack;
		//詰み確定していない場合
		boolean isstop = true;
		//逃げ手と対応した証明深さ
		int escape_num = 0;
		//詰み認識しなかったときに使う
		int best_proof = MAX_PROOF;
		// Counts replies that pass the legality and check filter; from the second defence reply
		// on, the child's starting bound may be lowered.
		int ncount = 0;

		tumekyokumen += 1;

		//手をセット
		lsasite.index += 1;
		// Clearing counts is safe because each depth owns its list; index is bumped on every
		// visit.
		lsasite.allnum = 0;
		lsasite.num = 0;
		makeatk.sasite = lsasite;

		//王手を作るまで攻め続ける仕様
		if(isattack && !tume.is_extend_force[depth]){
			// When the spent proof reached the bound, MakeTumi runs with the king's blocked
			// squares. If it leaves moves in the list, the node extends one step: best_proof
			// becomes bound+1. The flag passes to all descendants, so the extension happens once
			// per path.
			tume.escape_angle[depth] = GetEscapeAngle(teban,depth);

			//指定した数になったら
			if(tume.put_proof[depth] >= tume.limit_proof[depth]){
				//設定
				makeatk.MakeTumi(teban,tume.escape_angle[depth]);

				// The return test just below then lets this node through because isstop is false.
				// Otherwise an attack node returns false when put_proof exceeds the bound or at
				// depth 46, while put_proof equal to the bound still searches.
				if(sasite[depth].num != 0){
					best_proof = tume.limit_proof[depth] + 1;
					isstop = false;
					tume.is_extend_force[depth] = true;
				}
			}
		}
		//詰み認識条件        攻め手で成功するか、ストップ
		if((isattack && depth >= TUMEMAX_DEPTH-2) || (isstop && isattack && tume.put_proof[depth] > tume.limit_proof[depth]))
			return istumi;
		//攻め側の処理
		if(isattack){
			//ログ探索の場合
			if(logsearch){
				// Log replay adds only legal moves whose recorded path code equals tume.h[depth],
				// at priority 50.
				FetchFromLog(teban,depth,lsasite);
				makeatk.MakeTumi(teban, tume.escape_angle[depth]);
			}
			else{
				// 手を生成
				makeatk.MakeTumi(teban, tume.escape_angle[depth]);
				// SasitePrioritySortAtk flags moves whose cached proof cannot fit in the bound and
				// returns the fallback proof used if no move mates.
				makeatk.Make(teban, lsasite);
				// 手の優先度を設定
				best_proof = SasitePrioritySortAtk(teban, depth);
			}
		}
		//防定側の処理
		else{
			//手を生成
			makedef.Make(teban, lsasite);
			//手の設定
			//手)逃げる手の手数証明数を返却
			escape_num = SasitePrioritySortDef(teban,depth);
		}
		//時間が切れた時、数を1下げる
		if((System.nanoTime() - start_time) >= limit){
			//証明数を1下げる
			tume.get_proof[depth] = tume.limit_proof[depth] -1;
			// Timing out reports a proof one below the bound without trying moves; every later
			// node also times out at once, so the deepening loops finish quickly.
			return false;
		}

		int num = lsasite.allnum;
		int flag;
		//各指し手について
		for(int i = 0; i < num; i++){
			te = lsasite.te[i];
			prior = lsasite.priority[i];
			//指し手フラグ
			flag = lsasite.flag[i];
			//打ち切りフラグの手は候補手としてのみ記録
			if((flag & 4)!= 0){
				// A flagged move is never played; it only becomes the stored move when none is
				// stored yet.
				if(tume.te[depth] == 0)tume.te[depth] = te;
			}
			//合法手のとき
			else if(bann.IsEnable(teban,te,true)){
				//指し手の局面のハッシュを作成
				tume.h[depth+1].code = tume.h[depth].code;
				tume.h[depth+1].codemoti=tume.h[depth].codemoti;
				//自駒の動きのとき
				if(BannData.OXY(te) < 11){
					// Child code: for OXY below 11 only the destination is hashed, otherwise the
					// low 15 bits of the move, on top of the parent code copied above.
					bann.ChangeHashCode(tume.h[depth+1],teban,BannData.NXY(te),0,0);
				}
				else{
					bann.ChangeHashCode(tume.h[depth+1],teban,te&0x7fff,0,0);
				}
				bann.Susumeru(teban,te);
				//攻め側で王手にならない手、または自玉が王手になる手は処理しない
				if((isattack == true && bann.IsOute(-teban) == false) || bann.IsOute(teban) == true){
					tumehash.SetHashContents(bann.hashcodebann,bann.hashcodemoti,-teban,0,0);
					//受け側は逃げ手の数を減らす
					if(!isattack)
						escape_num = Math.max(0,escape_num - prior -1);
					bann.Modosu();
					continue;
				}
				//逃げ手があるとき
				term = false;
				ncount += 1;
				//今の深さで逃げる手を格納
				tume.route[depth] = te;
				//次の深さで登場させる変数を初期化
				tume.get_proof[depth+1] = 0;
				//次の深さの証明数深さの最大値をここで初期化
				tume.limit_proof[depth+1] = tume.limit_proof[depth];
				//詰み数
				tume.tumicount[depth+1] = 0;
				//深さ
				tume.depth[depth+1] = 0;
				//初期値
				tume.te[depth+1] = 0;
				// The child inherits the bound and extension flag. After a defender's reply the
				// spent proof grows by the escape estimate minus this reply's priority: put 2,
				// escape_num 5 and prior 1 give 6.
				tume.is_extend_force[depth+1] = tume.is_extend_force[depth];
				//防定側の局面
				if(isattack)
					tume.put_proof[depth+1] = tume.put_proof[depth];
				else
					tume.put_proof[depth+1] = Math.max(0,tume.put_proof[depth]+escape_num - prior);
				// For later defence replies the child's bound restarts at the parent's spent
				// proof, when not below the child's; the do-while below then raises it by one per
				// failed try up to the parent's bound.
				if(ncount > 1 && !isattack && tume.limit_proof[depth+1] - tume.put_proof[depth+1] >= 0)
					tume.limit_proof[depth+1] = tume.put_proof[depth];
				//詰むか上限に達するまで再帰を繰り返す
				do{
					//次の深さへの上限を1インクリメント
					istumi = TumeSearchRecursive(depth+1,-teban);
					// The bump follows every call, so after a mate limit_proof[depth+1] is one
					// past the bound that proved it.
					tume.limit_proof[depth+1] += 1;
				}while(tume.limit_proof[depth+1] <= tume.limit_proof[depth] && istumi == false);
				//前に戻す
				bann.Modosu();
				//詰み数を更新
				tume.tumicount[depth] += tume.tumicount[depth+1];
				//詰みの場合
				if(istumi){
					// The attacker keeps the first mating move with its mate depth and stops.
					if(isattack){
						tume.te[depth] = te;
						tume.depth[depth] = tume.depth[depth+1];
						break;
					}
					//逃げ手と対応した証明手数
					escape_num = Math.max(0,escape_num - prior-1);
					//最も長い手順の手を選ぶ
					if(tume.depth[depth] < tume.depth[depth+1]){
						// For the defender the reply with the deepest mate is kept, so the stored
						// line is the longest resistance.
						tume.te[depth] = te;
						tume.depth[depth] = tume.depth[depth+1];
					}
				}
				//証明数による
				else
					tume.get_proof[depth] = tume.get_proof[depth+1];
				//詰み番での証明手数の最小値を求める
				best_proof = Math.min(best_proof, tume.get_proof[depth]);
				// One unmated defence reply refutes the attack; it is stored and the loop ends.
				if(isattack == false && istumi == false){
					tume.te[depth] = te;
					break;
				}
			}
		}

		//詰み、不詰処理
		//詰み数による
		if(istumi){
			//攻め側のときに王手の打ち駒が出現したときは詰み判定を打ち切る
			if(term && BannData.OXY(tume.route[depth-1]) == 0){
				// With no legal reply after a drop check (OXY 0 of the previous route move), the
				// node is scored as not mated with proof equal to the bound. depth is at least 1
				// here, since an attack node's istumi turns true only through a child.
				tume.get_proof[depth] = tume.limit_proof[depth];
				istumi = false;
			}
			else tume.get_proof[depth] = 0;

			//このノードにくると必ず詰み
			if(term && istumi){
				// A real leaf mate counts once and records its own depth as the mate length passed
				// back up.
				tume.tumicount[depth] += 1;
				tume.depth[depth] = depth;
			}
		}
		//詰み　不明
		else if(isattack){
			// Unproven attack nodes report the smallest child proof or the fallback; defence nodes
			// add the remaining escape estimate minus the last reply's priority, clamped to
			// 1..100.
			tume.get_proof[depth] = best_proof;
			if(depth==0)Debug.kyokumen2 += 1;
		}
		else
			tume.get_proof[depth] = Math.max(1, Math.min(100, tume.get_proof[depth] + escape_num - prior));

		//詰み時の最善手を通常の探索ルーチンに渡す
		if(istumi && isattack)
			search.hash.SetHashContentsTumi(teban, te, 0);
		//詰みか数が0のとき以外はハッシュ格納
		if (istumi || tume.get_proof[depth] != 0) {
			// Mates (proof 0) and any nonzero proof are cached; a non-mate with proof 0 is not.
			// Just before, a mating attack node hands its mating move to the main search hash.
			tumehash.SetHashContents(bann.hashcodebann,bann.hashcodemoti, teban, tume.get_proof[depth],tume.te[depth]);
		}
		return istumi;
	}
	//priority 次に進む局面の手の優先度
	private int SasitePrioritySortDef(int teban,int depth){
		// Sorts the replies by the priorities they already carry, then sets each priority from the
		// cached proof of the resulting position. Replies already proven mated (cached proof 0)
		// are flagged and skipped unless replaying a log. Returns the sum of priority+1 over the
		// remaining replies: priorities 0, 2, 0 give 5.
		int oxy,nxy,nxy2,ihash,proof = 0;
		int pos = BannData.POS(teban);
		int pos2 = BannData.RPOS(teban);
		int num = sasite[depth].allnum;
		Sasite lsasite = sasite[depth];
		long code = bann.hashcodebann,codemoti = bann.hashcodemoti;

		//王手がかかった状態で逃げる手を生成しているので受け側が逃げれるとき
		lsasite.PrioritySortDown();
		for(int i = 0;i < num;i++){
			int te = lsasite.te[i];
			oxy = BannData.OXY(te);
			nxy = BannData.NXY(te);
			//次の局面をハッシュ化
			bann.ChangeHashCodeOld(teban,te,bann.getbann(oxy),bann.getbann(nxy));
			//攻め側でこの局面を評価
			ihash = tumehash.GetHashContents(-teban,bann.hashcodebann, bann.hashcodemoti);
			// Restores the saved codes so the board hash matches the unchanged board again.
			bann.SetHashCode(code, codemoti);
			//ハッシュにみつかったとき
			if(ihash != -1){
				//逃げ手を作る時の証明数を評価
				lsasite.priority[i] = tumehash.proof[ihash];
				//詰み手を作る時の証明数を評価
				if(tumehash.proof[ihash] == 0 && !logsearch){
					lsasite.flag[i] |= 4;
					continue;
				}
			}
			else	lsasite.priority[i] = 0;

			//味方の平行な移動はなるべくしない
			if(oxy < 11){
				// For OXY below 11 a reply gets priority 0 and adds nothing to the sum when its
				// destination is covered by the attacker but not by the defender, or equals the
				// next reply's destination.
				nxy2 = BannData.NXY(lsasite.te[i+1]);
				//自分側のきかない場所にすでに向側の駒がいるようなとき
				if((bann.getallkikinum(pos,nxy)==0 && bann.getallkikinum(pos2,nxy) != 0) || nxy == nxy2){
					lsasite.priority[i] = 0;
					continue;
				}
			}
			proof += lsasite.priority[i];
			proof += 1;
		}
		return proof;
	}
	//priority  王手をする局面の候補手の優先度
	private int SasitePrioritySortAtk(int teban,int depth){
		// Priority is minus the cached proof, so cheaper positions sort first; moves whose cached
		// proof plus spent proof reaches the bound are flagged. With bound 5, spent 2 and cached
		// proof 4, the move is flagged and proof becomes min(100, 5) = 5, then max(5, 3) = 5.
		// Without cached hits the result is at least 100.
		int oxy,nxy,ihash,proof = MAX_PROOF;
		int num = sasite[depth].allnum;
		Sasite lsasite = sasite[depth];
		long code = bann.hashcodebann,codemoti = bann.hashcodemoti;

		for(int i = 0;i < num;i++){
			int te = lsasite.te[i];
			oxy = BannData.OXY(te);
			nxy = BannData.NXY(te);
			//次の局面をハッシュ化
			bann.ChangeHashCodeOld(teban,te,bann.getbann(oxy),bann.getbann(nxy));
			//攻め側でこの局面を評価
			ihash = tumehash.GetHashContents(-teban,bann.hashcodebann, bann.hashcodemoti);
			bann.SetHashCode(code, codemoti);
			if(ihash != -1){
				lsasite.priority[i] = -tumehash.proof[ihash];
				//詰み手を作る時の証明数を評価
				if(tumehash.proof[ihash] + tume.put_proof[depth] >= tume.limit_proof[depth]){
					lsasite.flag[i] |= 4;
					//次点手の設定
					proof = Math.min(proof, tumehash.proof[ihash] + 1);
				}
			}
			//次点手の設定
			proof = Math.max(proof, tume.limit_proof[depth] - tume.put_proof[depth]);
		}
		//優先度順に並び替え   最善手を洗い出す
		lsasite.PrioritySortDown();
		return proof;
	}

	//詰みログを作る
	private void SetTumeLogRecursive(int teban,int depth){
		// Walks the proven tree. Attack nodes follow only the move the main search hash marks as
		// mating for teban, and defence nodes try every generated reply. Each attack node with a
		// move appends its path code and move to troot[logindex], up to TumeLog.ROOT_MAX entries.
		// Recursion stops at depth 47.
		if(depth >= TUMEMAX_DEPTH-1)
			return;
		int te,i,ihash,k;
		Sasite lsasite = sasite[depth];
		lsasite.num = 0;
		lsasite.allnum = 0;
		lsasite.index += 1;

		//攻め手側
		if(depth % 2 == 0){
			//攻め手の既存指し手
			ihash = search.hash.GetHashContents(teban, bann.hashcodebann, bann.hashcodemoti,false);
			//詰めろの時にセット
			if(ihash != -1 && GetFlagIsTumi(BannData.POS(teban), search.hash.tumi[ihash]) && search.hash.bestte[ihash] != 0)
				lsasite.Add(search.hash.bestte[ihash],0,0);
		}
		else
			makedef.Make(teban, lsasite);

		//現在の指し手を各手について設定
		for(i = 0; i < lsasite.num;i++ ){
			te = lsasite.te[i];
			// An attack node has at most one move, so tume.te[depth] holds it when logging below;
			// entries are appended after their subtree, so deeper moves come first.
			tume.te[depth] = te;
			if(bann.IsEnable(teban,te,true)){
				tume.h[depth+1].code = tume.h[depth].code;
				tume.h[depth+1].codemoti=tume.h[depth].codemoti;
				if(BannData.OXY(te) < 11){
					bann.ChangeHashCode(tume.h[depth+1],teban,BannData.NXY(te),0,0);
				}
				else
					bann.ChangeHashCode(tume.h[depth+1],teban,te&0x7fff,0,0);
				//前進
				bann.Susumeru(teban,te);
				// Replies leaving the mover in check are skipped.
				if(bann.IsOute(teban)){
					bann.Modosu();
					continue;
				}

				SetTumeLogRecursive(-teban,depth+1);
				bann.Modosu();
			}
		}
		//攻め手のときのみログ格納
		if(depth % 2 == 0 && tume.te[depth] != 0 && troot[logindex].num < TumeLog.ROOT_MAX){
			k = troot[logindex].num;
			troot[logindex].code[k] = tume.h[depth].code;
			troot[logindex].te[k] = tume.te[depth];
			troot[logindex].num += 1;
		}
	}

	//ログから探索
	private int FetchFromLog(int teban,int depth,Sasite lsasite){
		// logindex must name a filled slot, as TumeSearchUseLog sets; the returned list size is
		// not used by TumeSearchRecursive.
		int i,num = troot[logindex].num;
		for(i = 0; i < num;i++){
			if(troot[logindex].code[i] == tume.h[depth].code && bann.IsEnable(teban,troot[logindex].te[i],true))
				lsasite.Add(troot[logindex].te[i],50,0);
		}
		return lsasite.num;
	}

	//詰みメイン
	public boolean TumeSyougiInside(BestData best,int teban,int depth,int type){
		// Runs at most one kind of search: TUME_NONLOG needs the 64 bit and TUME_MYKING the 128
		// bit, and each marks itself searched (4 or 8) first. Only a mate from the NONLOG branch
		// returns true.
		logindex = -1;
		if(GetFlagNonLogSearch(best.tumi[depth])){
			if(type == TUME_NONLOG){
				//探索済みフラグ
				best.tumi[depth] = AddFlagSearched(best.tumi[depth]);
				// 通常詰み探索
				if (TumeSearchNonLog(best, teban, depth) == true) {
					debug.EditNaibu(22, 0, 0, 0, depth);
					return true;
				}
				debug.EditNaibu(23,0, 0, 0,depth);
			}
		}
		if(GetFlagSearchMyKing(best.tumi[depth])){
			if(type == TUME_MYKING){
				//自玉探索済みフラグ
				best.tumi[depth] = AddFlagSearchedMyKing(best.tumi[depth]);
				//自玉の詰み探索を探索
				TumeSearchMyKing(best,teban,depth);
			}
		}
		return false;
	}

	//ログを使わない詰み探索
	//best 中に詰みフラグを格納
	public boolean TumeSearchNonLog(BestData best,int teban,int depth){
		// Depth 0 gets bound 0 and 0 ms, so one pass at bound 0 runs; depth 3 gives 3 ms and bound
		// 10; from depth 10 on, 1 ms and bound 3. isinit false keeps earlier tumehash entries.
		int msec,maxproof;
		//制限時間、制限手数
		if(depth < 10){
			msec = limittime[depth];
			maxproof = limitdepth[depth];
		}
		else{
			msec = 1; maxproof = 3;
		}
		logsearch = false;
		logrec = true;
		// The slot is flagged only when this call opened it (logindex equals tumeindex) and a slot
		// remains; the mate bit is set either way.
		if(TumeSearchMain(teban,msec,maxproof,false,false,null) != 0){
			//ログ発見
			if(logindex == tumeindex && tumeindex < MAX_LOGSIZE-1){
				best.tumi[depth] = AddFlagLogSearch(BannData.POS(teban),best.tumi[depth]);
				best.tumi[depth] = AddFlagTumeIndex(BannData.POS(teban),best.tumi[depth],tumeindex++);
			}
			//詰み
			best.tumi[depth] = AddFlagTumi(BannData.POS(teban),best.tumi[depth]);
			return true;
		}
		return false;
	}
	//ログをもとにした詰み探索
	public boolean TumeSearchUseLog(BestData best,int teban,int depth){
		// Replays the slot packed in the flags with one pass at bound 100 and 5 ms; this local
		// limit hides the field. The log bit cleared here is set again by TumeSearchInTumero.
		int limit = 5,proof = 100;
		logrec = false;
		//詰み探索フラグをonに
		logsearch = true;
		logindex = GetFlagTumeIndex(BannData.POS(teban),best.tumi[depth]);
		best.tumi[depth] = RemoveFlagLogSearch(BannData.POS(teban),best.tumi[depth]);
		if(TumeSearchMain(teban,limit,proof,false,false,null) != 0)
			return true;
		return false;
	}
	//自玉の詰み探索
	public void TumeSearchMyKing(BestData best,int teban,int depth){
		// Skipped when the RPOS(teban) slot field is nonzero; otherwise it searches mate for the
		// flipped side, unless that side is in check. The root gets 200 ms and bound 40, deeper
		// nodes 1 ms and bound 5. A mate in a newly opened slot sets flags under the flipped side
		// and, at the root, tells the main search through tumerare.
		int maxlimit,maxproof;
		int ret;
		logsearch = false;
		logrec = true;
		//上（teban*-1）が挑戦済みのときには行わない
		if(GetFlagTumeIndex(BannData.RPOS(teban), best.tumi[depth]) != 0)return;
		logindex = -1;
		if(depth == 0){ maxlimit = 200; maxproof = 40;}
		else{ maxlimit = 1; maxproof = 5;}
		//自玉が王手されていたら詰み探索しない
		teban *= -1;
		if(bann.IsOute(teban) == false){
			ret = TumeSearchMain(teban,maxlimit,maxproof,false,false,null);
			//詰みのときはログのフラグをつける
			if(ret != 0){
				debug.EditNaibu(24, logindex, tumeindex, 0, depth);
				//ログ
				if(logindex == tumeindex && tumeindex < MAX_LOGSIZE-1){
					//自玉詰みがルートのとき
					if(depth == 0){
						search.tumerare = true;
						search.tumerare_te = ret;
					}
					best.tumi[depth] = AddFlagLogSearch(BannData.POS(teban),best.tumi[depth]);
					best.tumi[depth] = AddFlagTumeIndex(BannData.POS(teban),best.tumi[depth],tumeindex);
					tumeindex += 1;
				}
			}
			else{
				//不詰の場合
				debug.EditNaibu(25,0, 0,0,depth);
			}
		}
	}
	//詰み探索の制限範囲内で個々の局面について詰み探索を行う
	public boolean TumeSearchInTumero(BestData tume,int teban,int depth){
		// Tries log replay first when teban's log bit is set, then a fresh NONLOG search; either
		// mate stores the flags in the main search hash with move 0.
		boolean ret = false;
		//初回ログ有り   多段詰み
		if(GetFlagLogSearch(BannData.POS(teban), tume.tumi[depth])){
			ret = TumeSearchUseLog(tume,teban,depth);
			tume.tumi[depth] = AddFlagLogSearch(BannData.POS(teban), tume.tumi[depth]);
			//詰みの時は正解箱に入れて確定
			if(ret){
				search.hash.SetHashContentsTumi(teban, 0, tume.tumi[depth]);
				return true;
			}
		}
		logindex = -1;
		tume.tumi[depth] = AddFlagNonLogSearch(tume.tumi[depth]);
		//詰み手順がないとき、不詰か未定
		if(TumeSearchNonLog(tume, teban, depth)){
			search.hash.SetHashContentsTumi(teban,  0, tume.tumi[depth]);
			return true;
		}
		return false;
	}

	//最初に取得したPVと一致する局面に対し改めて詰み探索を行う
	public boolean TumeReSearch(int teban,BestData best,BestData route,int depth){
		// Runs only from depth 2, when bit 0x10000 of route.flag two plies up is clear; a failed
		// search removes teban's mate bit.
		if(depth >= 2 && (route.flag[depth-2] & 0x10000) == 0){
			//非ログ詰み探索フラグだけをたてる
			best.tumi[depth] = AddFlagNonLogSearch(best.tumi[depth]);
			if(TumeSyougiInside(best,teban,depth,TUME_NONLOG))
				return true;
			//詰まなければtumiを消す
			best.tumi[depth] = RemoveFlagTumi(BannData.POS(teban),best.tumi[depth]);
		}
		return false;
	}
	//詰みログを整理する
	public void AdjustTumeLog(int teban,BestData best,int depth){
		// Sets the opponent's log bit and, only when the RPOS(teban) slot field is 0, copies the
		// opponent's slot from depth+1: slot 7 there becomes slot 7 here.
		best.tumi[depth] =  AddFlagLogSearch(BannData.POS(-teban),best.tumi[depth]);
		//詰めろをかけられているときに
		if(GetFlagTumeIndex(BannData.RPOS(teban),best.tumi[depth]) == 0)
			best.tumi[depth] = AddFlagTumeIndex(BannData.POS(-teban),best.tumi[depth],GetFlagTumeIndex(BannData.POS(-teban),best.tumi[depth+1]));
	}
	//相手玉の逃げ道を調べる
	//8方位のチェックをする
	//条件に当たる方向のビットが1になる
	public int GetEscapeAngle(int teban,int depth){
		// Bit i is set when the opponent king's neighbour at angle[i]*teban is covered by teban's
		// pieces, holds a piece whose sign is opposite to teban, or makes isbangai return false;
		// MakeTumi receives this mask.
		int tpos,oupos,ret = 0;
		oupos = bann.getkomap(BannData.RPOS(teban),BannData.OU,0);

		for(int i = 0; i < 8; i++){
			tpos = oupos + (angle[i] * teban);
			//自駒の利きがあるとき、相手側の駒があるとき、または盤外判定に当たるとき
			if(bann.getallkikinum(BannData.POS(teban), tpos) != 0 || bann.getbann(tpos) * teban < 0 || bann.isbangai(tpos) == false)
				ret |= escape_angle[i];
		}
		return ret;
	}
	//フラグを追加

    public static int AddFlagTumi(int pos,int tumi) { return tumi |= pos+1;}
	/**
	 * Flag word: pos+1 in the low bits for mate, values 4 and 8 for searched marks, (pos+1)<<4 for
	 * log search, 64 and 128 for requests, and a 10-bit slot number at bit 8+pos*10.
	 */
	public static int AddFlagSearched(int tumi){ return tumi |= 4; }
	public static int AddFlagSearchedMyKing(int tumi){ return tumi |= 8; }
	public static int AddFlagLogSearch(int pos,int tumi){ return tumi |= (pos+1) << 4; }
	public static int AddFlagNonLogSearch(int tumi){ return tumi |= 64; }
	public static int AddFlagSearchMyKing(int tumi){ return tumi |= 128; }
	/**
	 * Sets the 10 field bits, toggles them off, then ORs the index: pos 0 and index 5 put 5<<8 =
	 * 1280 in that field. Only the low 10 bits of the index fit inside the field.
	 */
	public static int AddFlagTumeIndex(int pos,int tumi,int tumeindex)
			{ tumi |= 1023<<(8+pos*10); tumi ^= 1023<<(8+pos*10);tumi |= tumeindex<<(8+pos*10);   return tumi; }
	//フラグを取得
	public static boolean GetFlagIsTumi(int pos,int tumi){ if( (tumi&(pos+1)) != 0 )return true; return false; }
	public static boolean GetFlagSearched(int tumi){	if( (tumi & 4) == 4 )return true; return false; }
	public static boolean GetFlagSearchedMyKing(int tumi){ if( (tumi & 8) == 8)return true; return false; }
	public static boolean GetFlagLogSearch(int pos,int tumi){ if( (tumi&((pos+1) << 4)) != 0)return true; return false; }
	public static boolean GetFlagNonLogSearch(int tumi){ if( (tumi&64) == 64 )return true; return false; }
	public static boolean GetFlagSearchMyKing(int tumi){  if( (tumi&128) == 128 )return true; return false; }
	/**
	 * Reads the same field back: (1280 >> 8) & 1023 = 5.
	 */
	public static int GetFlagTumeIndex(int pos,int tumi){ return ((tumi >> (8+pos*10)) & 1023); }
	//フラグを解除
	public static int RemoveFlagTumi(int pos,int tumi){ return tumi &= Integer.MAX_VALUE-(pos+1); }
	/**
	 * Integer.MAX_VALUE minus the mask clears those bits and also the sign bit.
	 */
	public static int RemoveFlagLogSearch(int pos,int tumi){ return tumi &= Integer.MAX_VALUE-((pos+1) << 4); }
	public static int RemoveFlagSearched(int tumi){ return tumi &= Integer.MAX_VALUE-4; }
	public static int RemoveFlagSearchedMyKing(int tumi){ return tumi &= Integer.MAX_VALUE-8; }
	public static int RemoveFlagNonLogSearch(int tumi){ return tumi &= Integer.MAX_VALUE-64; }
	public static int RemoveFlagSearchMyKing(int tumi){ return tumi &= Integer.MAX_VALUE-128; }

}
